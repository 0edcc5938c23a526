package com.ralnoro.svcs.common.client;

import java.io.Serializable;

/**
 * Identifies an object by its path (its folders and its name, e.g. "/Shared Data/Jobs/Load orders")
 * and the name of its object type (e.g. "Job").
 */
public class PathIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String path;
    private final String typeName;

    public PathIdentifier(String path, String typeName) {
        this.path = path;
        this.typeName = typeName;
    }

    public String getPath() {
        return path;
    }

    public String getTypeName() {
        return typeName;
    }
}
