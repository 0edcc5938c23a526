package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.client.RelationshipAttribute;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides filtering criteria for relationship queries
 *
 *
 */
public class MyBatisRelationshipFilter implements Serializable {

    /**
     * serialVersion UID
     */
    private static final long serialVersionUID = 1L;

    private List<String> relationshipTypes;
    private RelationshipDirection direction;
    /**
     * Zero unless set.
     */
    private int depth;
    private List<RelationshipAttribute> attributes;
    private MyBatisResourceFilter resourceFilter;


    /**
     * @return the relationship types
     */
    public List<String> getRelationshipTypes() {
        return relationshipTypes;
    }


    /**
     * @param relationshipTypes
     *            the relationship types to set
     */
    public void setRelationshipTypes(List<String> relationshipTypes) {
        // Duplicates are dropped by passing through a HashSet, so the stored list no longer keeps
        // the caller's order. For example, [a, b, a] becomes a two-element list of a and b in any
        // order. Null is stored as null.
        if(relationshipTypes!=null){
            Set<String> tempSet = new HashSet<String>(relationshipTypes);
            // convert set back to list as a list that only has unique values
            relationshipTypes = new ArrayList<String>(tempSet);
        }

        this.relationshipTypes = relationshipTypes;
    }

    /**
     * @return the direction
     */
    public RelationshipDirection getDirection() {
        return direction;
    }

    /**
     * @return the string value of the direction
     */
    public String getDirectionValue() {
        // Falls back to TO when no direction is set, so this never returns null.
        return direction != null ? direction.getStringValue() : RelationshipDirection.TO.getStringValue();
    }

    /**
     * @param direction
     *            the direction to set
     */
    public void setDirection(RelationshipDirection direction) {
        this.direction = direction;
    }

    /**
     * @return the depth
     */
    public int getDepth() {
        return depth;
    }

    /**
     * @param depth
     *            the depth to set
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * @return the resource filter
     */
    public MyBatisResourceFilter getResourceFilter() {
        return resourceFilter;
    }

    /**
     * @param resourceFilter
     *            the resource filter to set
     */
    public void setResourceFilter(MyBatisResourceFilter resourceFilter) {
        this.resourceFilter = resourceFilter;
    }


    /**
     * @return the attributes
     */
    public List<RelationshipAttribute> getAttributes() {
        return attributes;
    }

    /**
     * Add the new attribute.
     *
     * @param attribute
     */
    public void addAttribute(RelationshipAttribute attribute) {
        // The list stays null until the first add, so getAttributes returns null for a filter with
        // no attributes.
        if (this.attributes == null)
            attributes = new ArrayList<RelationshipAttribute>();
        this.attributes.add(attribute);
    }
}
