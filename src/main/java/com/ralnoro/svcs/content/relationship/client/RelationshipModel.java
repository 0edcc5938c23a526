package com.ralnoro.svcs.content.relationship.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A resource with its relationships. A model that does not contain its primary resource adds to the
 * resource's stored relationships instead of replacing them.
 */
public class RelationshipModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Resource resource;
    private List<Relationship> relationships = new ArrayList<Relationship>();
    private boolean containsPrimaryResource = true;

    public RelationshipModel() {
    }

    public RelationshipModel(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * @return the model's own list of relationships, never null
     */
    public List<Relationship> getRelationships() {
        return relationships;
    }

    public void addRelationship(Relationship relationship) {
        relationships.add(relationship);
    }

    public boolean containsPrimaryResource() {
        return containsPrimaryResource;
    }

    public void setContainsPrimaryResource(boolean containsPrimaryResource) {
        this.containsPrimaryResource = containsPrimaryResource;
    }

    /**
     * @return the store's key of the model's resource
     */
    public int getResourceId() {
        return resource.getResourceId();
    }
}
