package com.ralnoro.svcs.content.relationship.dao;

/**
 * An id mapping record: in a namespace, the external id of an object type maps to the internal id, and
 * may name the object that owns it.
 */
public class MyBatisMappingObject {

    private String id;
    private String externalId;
    private Long objectType;
    private String namespace;
    private String owningId;
    private Long owningObjectType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Long getObjectType() {
        return objectType;
    }

    public void setObjectType(Long objectType) {
        this.objectType = objectType;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getOwningId() {
        return owningId;
    }

    public void setOwningId(String owningId) {
        this.owningId = owningId;
    }

    public Long getOwningObjectType() {
        return owningObjectType;
    }

    public void setOwningObjectType(Long owningObjectType) {
        this.owningObjectType = owningObjectType;
    }
}
