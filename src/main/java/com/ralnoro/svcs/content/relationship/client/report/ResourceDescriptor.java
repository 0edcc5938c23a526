package com.ralnoro.svcs.content.relationship.client.report;

import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of a relationship report: its content object, the attributes of its stored resource,
 * and its relationships in the report.
 */
public class ResourceDescriptor extends ContentObjectDescriptor {

    private static final long serialVersionUID = 1L;

    private Map<String, String> attributes = new HashMap<String, String>();
    private final List<RelationshipDescriptor> relationships = new ArrayList<RelationshipDescriptor>();

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * @return the descriptor's own list of relationships
     */
    public List<RelationshipDescriptor> getRelationships() {
        return relationships;
    }

    /**
     * Adds the relationship unless the descriptor holds one of the same type and direction to the
     * same related resource already (a resource that the walks of several subjects reach).
     */
    public void addRelationship(RelationshipDescriptor relationship) {
        for (RelationshipDescriptor held : relationships) {
            if (held.getRelatedResource() == relationship.getRelatedResource() && held.getDirection() == relationship.getDirection()
                && String.valueOf(held.getRelationshipType()).equals(relationship.getRelationshipType())) {
                return;
            }
        }
        relationships.add(relationship);
    }

    public void removeRelationship(RelationshipDescriptor relationship) {
        relationships.remove(relationship);
    }

    @Override
    public String toString() {
        return (getContentObject() == null) ? "?" : getContentObject().getName() + " (" + getContentObject().getId() + ")";
    }
}
