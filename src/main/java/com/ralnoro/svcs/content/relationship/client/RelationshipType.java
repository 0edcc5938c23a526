package com.ralnoro.svcs.content.relationship.client;

import java.io.Serializable;

/**
 * A kind of relationship: its type key (e.g. "D"), name, label and whether it has a direction.
 */
public class RelationshipType implements Serializable {

    private static final long serialVersionUID = 1L;

    private int typeId;
    private String relationshipType;
    private String name;
    private String label;
    private boolean directional;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * @return the type key that relationships carry
     */
    public String getRelationshipType() {
        return relationshipType;
    }

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isDirectional() {
        return directional;
    }

    public void setDirectional(boolean directional) {
        this.directional = directional;
    }
}
