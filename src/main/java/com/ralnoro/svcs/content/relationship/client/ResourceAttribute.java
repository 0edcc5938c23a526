/*
 * A name/value record tied to a resource by its int store key; Resource.getAttributeMap builds
 * these from its map using its own resourceId, and Resource.setAttributeMap reads back only the
 * name and value.
 */
package com.ralnoro.svcs.content.relationship.client;

import java.io.Serializable;

/**
 * A named value of a resource.
 */
public class ResourceAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private int resourceId;
    private String name;
    private String value;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
