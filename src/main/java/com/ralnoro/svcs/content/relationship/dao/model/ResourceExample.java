/*
 * Builds the WHERE criteria for the resource statements; its Criteria adds no conditions of its
 * own, so isValid stays false.
 */
package com.ralnoro.svcs.content.relationship.dao.model;

/**
 * WHERE criteria of the resource statements.
 */
public class ResourceExample extends AbstractExample<ResourceExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }

    public static class Criteria extends AbstractExample.AbstractCriteria<Criteria> {
    }
}
