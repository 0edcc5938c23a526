package com.ralnoro.svcs.content.relationship.client;

import java.io.Serializable;
import java.util.List;

/**
 * One relationship of a model's resource: the related resource, the relationship type, the direction
 * in which it was followed, and its attributes.
 */
public class Relationship implements Serializable {

    private static final long serialVersionUID = 1L;

    private Resource resource;
    private String relationshipType;
    private RelationshipDirection direction;
    private List<RelationshipAttribute> attributeMap;

    /** For MyBatis, which fills the fields. */
    private Relationship() {
    }

    public Relationship(Resource resource, String relationshipType, List<RelationshipAttribute> attributeMap) {
        this.resource = resource;
        this.relationshipType = relationshipType;
        this.attributeMap = attributeMap;
    }

    /**
     * @return the related resource
     */
    public Resource getResource() {
        return resource;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public RelationshipDirection getDirection() {
        return direction;
    }

    public void setDirection(RelationshipDirection direction) {
        this.direction = direction;
    }

    /**
     * @return the attributes of the relationship; may be null
     */
    public List<RelationshipAttribute> getAttributeMap() {
        return attributeMap;
    }
}
