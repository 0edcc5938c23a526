package com.ralnoro.svcs.content.objecttype.client;

import java.io.Serializable;

/**
 * A type of content object: its numeric id and its name (e.g. 164, "Job").
 */
public class ObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String name;

    public ObjectType(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
