/*
 * Holds one stored relationship as store keys: the owning and dependent resources by their int
 * resourceId, the type key, and a list of RelationshipAttribute records. The list can be set as
 * given or rebuilt from a name/value map. When rebuilt, each record is stamped with the
 * relationship's current id, so setRelationshipId must come first.
 */
package com.ralnoro.svcs.content.relationship.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A relationship record of the store: the owning resource depends on the dependent resource with a
 * relationship type, and carries attributes.
 */
public class RelationshipT implements Serializable {

    private static final long serialVersionUID = 1L;

    private int relationshipId;
    private int resourceId;
    private int dependentResourceId;
    private String relationshipType;
    /**
     * Starts empty; getAttributeMap returns this list itself, so changes to it change the record.
     */
    private List<RelationshipAttribute> attributeMap = new ArrayList<RelationshipAttribute>();

    public int getRelationshipId() {
        return relationshipId;
    }

    public void setRelationshipId(int relationshipId) {
        this.relationshipId = relationshipId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getDependentResourceId() {
        return dependentResourceId;
    }

    public void setDependentResourceId(int dependentResourceId) {
        this.dependentResourceId = dependentResourceId;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public List<RelationshipAttribute> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(List<RelationshipAttribute> attributeMap) {
        this.attributeMap = attributeMap;
    }

    /**
     * Replaces the attributes with the given name/value pairs.
     */
    public void setAttributes(Map<String, String> attributes) {
        // A fresh list replaces the old one, so earlier records are dropped; a null map throws
        // NullPointerException at entrySet.
        attributeMap = new ArrayList<RelationshipAttribute>();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            RelationshipAttribute attribute = new RelationshipAttribute();
            // Copies the id at this moment; a later setRelationshipId does not update records made
            // here, and they keep 0 if no id was set yet.
            attribute.setRelationshipId(relationshipId);
            attribute.setName(entry.getKey());
            attribute.setValue(entry.getValue());
            attributeMap.add(attribute);
        }
    }

    @Override
    public String toString() {
        // With id 7, resource 3, type "D" and dependent 5 this gives "[7] 3 -D-> 5".
        return "[" + relationshipId + "] " + resourceId + " -" + relationshipType + "-> " + dependentResourceId;
    }
}
