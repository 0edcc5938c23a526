package com.ralnoro.svcs.content.relationship.client;

/**
 * Helpers of the relationship support services that build relationship models.
 */
public class RelationshipUtil {

    /** Resource attribute that marks a resource embedded in another object. */
    public static final String RESOURCE_ATTRIBUTE_EMBEDDED = "embedded";

    public static final String ATTRIBUTE_VALUE_TRUE = "true";

    /**
     * Adds to the model a relationship of the given type to the resource with this id, name and type.
     *
     * @return the added relationship
     */
    public Relationship addRelationship(RelationshipModel model, String id, String name, long objectType, String relationshipType) {
        Relationship relationship = new Relationship(new Resource(name, objectType, id), relationshipType, null);
        model.addRelationship(relationship);
        return relationship;
    }
}
