/*
 * Builds the WHERE criteria for the relationship attribute statements from relationship_id and
 * name equalities, which are joined by AND within one Criteria.
 */
package com.ralnoro.svcs.content.relationship.dao.model;

/**
 * WHERE criteria of the relationship attribute statements.
 */
public class RelationshipAttributeExample extends AbstractExample<RelationshipAttributeExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }

    public static class Criteria extends AbstractExample.AbstractCriteria<Criteria> {

        /**
         * The Integer becomes a statement parameter, and null throws a RuntimeException instead of
         * adding a condition.
         */
        public Criteria andRelationshipIdEqualTo(Integer value) {
            return addCriterion("relationship_id =", value, "relationshipId");
        }

        public Criteria andNameEqualTo(String value) {
            return addCriterion("name =", value, "name");
        }
    }
}
