/*
 * Builds the WHERE criteria for the resource attribute statements from resource_id and name
 * equalities, which are joined by AND within one Criteria.
 */
package com.ralnoro.svcs.content.relationship.dao.model;

/**
 * WHERE criteria of the resource attribute statements.
 */
public class ResourceAttributeExample extends AbstractExample<ResourceAttributeExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }

    public static class Criteria extends AbstractExample.AbstractCriteria<Criteria> {

        /**
         * The Integer value becomes a statement parameter, and null throws a RuntimeException.
         */
        public Criteria andResourceIdEqualTo(Integer value) {
            return addCriterion("resource_id =", value, "resourceId");
        }

        public Criteria andNameEqualTo(String value) {
            return addCriterion("name =", value, "name");
        }
    }
}
