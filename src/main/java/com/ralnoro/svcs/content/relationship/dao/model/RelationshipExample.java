/*
 * Builds the WHERE criteria for the relationship statements, matching on resource, dependent
 * resource, relationship type or relationship id; the conditions of one Criteria are joined by
 * AND.
 */
package com.ralnoro.svcs.content.relationship.dao.model;

/**
 * WHERE criteria of the relationship statements.
 */
public class RelationshipExample extends AbstractExample<RelationshipExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }

    public static class Criteria extends AbstractExample.AbstractCriteria<Criteria> {

        /**
         * Each method returns the same Criteria so that calls chain;
         * andResourceIdEqualTo(5).andRelTypeEqualTo(type) adds "resource_id =" and then "rel_type
         * =", and a null value throws.
         */
        public Criteria andResourceIdEqualTo(Integer value) {
            return addCriterion("resource_id =", value, "resourceId");
        }

        public Criteria andDependentResourceIdEqualTo(Integer value) {
            return addCriterion("dependent_resource_id =", value, "dependentResourceId");
        }

        public Criteria andRelTypeEqualTo(String value) {
            return addCriterion("rel_type =", value, "relType");
        }

        public Criteria andRelationshipIdEqualTo(Integer value) {
            return addCriterion("relationship_id =", value, "relationshipId");
        }
    }
}
