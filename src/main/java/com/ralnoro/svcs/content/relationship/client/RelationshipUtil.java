package com.ralnoro.svcs.content.relationship.client;

import com.ralnoro.services.information.metadata.MetadataInterface;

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

    /**
     * Adds to the model a relationship of the given type to the metadata object, as a resource of
     * this type with the object's name and its identity id "&lt;objectId&gt;/&lt;MetadataType&gt;".
     *
     * @return the added relationship
     */
    public Relationship addRelationship(RelationshipModel model, MetadataInterface object, long objectType, String relationshipType) {
        return addRelationship(model, object.getId() + "/" + object.getType(), object.getName(), objectType, relationshipType);
    }
}
