package com.ralnoro.svcs.content.framework.client;

import java.io.Serializable;

/**
 * A content object as the content services describe it: its id, name and object type.
 */
public class ContentComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private long objectType;
    private String objectTypeName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the id of the object type
     */
    public long getObjectType() {
        return objectType;
    }

    public void setObjectType(long objectType) {
        this.objectType = objectType;
    }

    public String getObjectTypeName() {
        return objectTypeName;
    }

    public void setObjectTypeName(String objectTypeName) {
        this.objectTypeName = objectTypeName;
    }
}
