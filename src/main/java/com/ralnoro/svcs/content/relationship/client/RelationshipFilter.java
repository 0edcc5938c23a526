package com.ralnoro.svcs.content.relationship.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects relationships by type, direction (TO unless set), relationship attributes and a filter on the
 * related resources.
 */
public class RelationshipFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> relationshipTypes;
    private RelationshipDirection direction = RelationshipDirection.TO;
    private Map<String, String> attributes = new HashMap<String, String>();
    private ResourceFilter resourceFilter;

    public List<String> getRelationshipTypes() {
        return relationshipTypes;
    }

    public void setRelationshipTypes(List<String> relationshipTypes) {
        this.relationshipTypes = relationshipTypes;
    }

    public RelationshipDirection getDirection() {
        return direction;
    }

    public void setDirection(RelationshipDirection direction) {
        this.direction = direction;
    }

    /**
     * @return the attribute values a relationship must have, by name (never null)
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public ResourceFilter getResourceFilter() {
        return resourceFilter;
    }

    public void setResourceFilter(ResourceFilter resourceFilter) {
        this.resourceFilter = resourceFilter;
    }
}
