/*
 * Plain serializable bean for one name/value attribute of a relationship, linked to it by the
 * numeric relationshipId; Relationship holds a list of these.
 */
package com.ralnoro.svcs.content.relationship.client;

import java.io.Serializable;

/**
 * A named value of a relationship.
 */
public class RelationshipAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Int key of the owning relationship; it is 0 until set.
     */
    private int relationshipId;
    private String name;
    private String value;

    public int getRelationshipId() {
        return relationshipId;
    }

    public void setRelationshipId(int relationshipId) {
        this.relationshipId = relationshipId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
