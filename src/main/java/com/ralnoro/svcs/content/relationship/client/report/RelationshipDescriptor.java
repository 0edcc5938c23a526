/*
 * Joins two ResourceDescriptor nodes of a report with a direction and a type string, and copies a
 * stored relationship's attribute records into a name/value map.
 * ResourceDescriptor.addRelationship skips repeats by comparing related resources by reference,
 * along with direction and type. A descriptor's fields should therefore be set before it is added.
 */
package com.ralnoro.svcs.content.relationship.client.report;

import com.ralnoro.svcs.content.relationship.client.RelationshipAttribute;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A relationship of a report: its resource, the related resource, the direction in which it was
 * followed, its type and its attributes.
 */
public class RelationshipDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResourceDescriptor resource;
    private ResourceDescriptor relatedResource;
    private RelationshipDirection direction;
    private String relationshipType;
    /**
     * Final, so getAttributes always hands back this same map and setAttributeMap refills it in
     * place.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();

    public ResourceDescriptor getResource() {
        return resource;
    }

    public void setResource(ResourceDescriptor resource) {
        this.resource = resource;
    }

    public ResourceDescriptor getRelatedResource() {
        return relatedResource;
    }

    public void setRelatedResource(ResourceDescriptor relatedResource) {
        this.relatedResource = relatedResource;
    }

    public RelationshipDirection getDirection() {
        return direction;
    }

    public void setDirection(RelationshipDirection direction) {
        this.direction = direction;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    /**
     * @return the attributes by name (never null)
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Takes the attributes of a stored relationship (none for {@code null}).
     */
    public void setAttributeMap(List<RelationshipAttribute> attributeList) {
        // Clearing first makes each call replace the previous attributes instead of merging with
        // them.
        attributes.clear();
        if (attributeList != null) {
            for (RelationshipAttribute attribute : attributeList) {
                // A name that occurs twice keeps the later value.
                attributes.put(attribute.getName(), attribute.getValue());
            }
        }
    }

    @Override
    public String toString() {
        // Joins the ResourceDescriptor forms, for example "a (1) D b (2)"; an unset resource
        // prints as null.
        return resource + " " + relationshipType + " " + relatedResource;
    }
}
