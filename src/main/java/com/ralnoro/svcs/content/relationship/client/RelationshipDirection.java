package com.ralnoro.svcs.content.relationship.client;

/**
 * Which way relationships are followed from a resource: TO the resources it depends on, FROM the
 * resources that depend on it, or BOTH.
 */
public enum RelationshipDirection {
    TO, FROM, BOTH;

    /**
     * @return the name of the direction as the store and the API carry it ("TO", "FROM", "BOTH")
     */
    public String getStringValue() {
        return name();
    }
}
