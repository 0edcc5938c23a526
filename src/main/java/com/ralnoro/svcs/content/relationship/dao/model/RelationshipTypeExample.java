/*
 * Builds the WHERE criteria for the relationship type statements from rel_type and name
 * equalities, which are joined by AND within one Criteria.
 */
package com.ralnoro.svcs.content.relationship.dao.model;

/**
 * WHERE criteria of the relationship type statements.
 */
public class RelationshipTypeExample extends AbstractExample<RelationshipTypeExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }

    public static class Criteria extends AbstractExample.AbstractCriteria<Criteria> {

        /**
         * A null value throws, so this method cannot be used to match a missing type.
         */
        public Criteria andRelTypeEqualTo(String value) {
            return addCriterion("rel_type =", value, "relType");
        }

        public Criteria andNameEqualTo(String value) {
            return addCriterion("name =", value, "name");
        }
    }
}
