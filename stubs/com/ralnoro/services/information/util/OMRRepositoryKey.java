package com.ralnoro.services.information.util;

/**
 * Stand-in for the metadata server's information-service client API: the parts of an object
 * identity's id "&lt;objectId&gt;/&lt;MetadataType&gt;", e.g. "A5.B2/Job" (type null when there
 * is no "/").
 */
public class OMRRepositoryKey {

    private final String id;
    private final String type;

    public OMRRepositoryKey(String key) {
        int slash = key.lastIndexOf('/');
        id = slash < 0 ? key : key.substring(0, slash);
        type = slash < 0 ? null : key.substring(slash + 1);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type == null ? id : id + "/" + type;
    }
}
