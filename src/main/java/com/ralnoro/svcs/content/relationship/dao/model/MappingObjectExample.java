/*
 * Builds the WHERE criteria for the id mapping statements. createCriteria in AbstractExample gets
 * a Criteria through newCriteria and keeps only the first one made, and each andXxxEqualTo call
 * appends one equality condition to that Criteria.
 */
package com.ralnoro.svcs.content.relationship.dao.model;

/**
 * WHERE criteria of the id mapping statements.
 */
public class MappingObjectExample extends AbstractExample<MappingObjectExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }

    /**
     * Conditions chain and are joined by AND, and a null value throws, so andIdEqualTo(null) fails
     * with "Value for id cannot be null" and adds nothing.
     */
    public static class Criteria extends AbstractExample.AbstractCriteria<Criteria> {

        public Criteria andIdEqualTo(String value) {
            return addCriterion("id =", value, "id");
        }

        public Criteria andExternalIdEqualTo(String value) {
            return addCriterion("external_id =", value, "externalId");
        }

        public Criteria andObjectTypeEqualTo(Long value) {
            return addCriterion("object_type =", value, "objectType");
        }

        public Criteria andNamespaceEqualTo(String value) {
            return addCriterion("namespace =", value, "namespace");
        }

        public Criteria andOwningIdEqualTo(String value) {
            return addCriterion("owning_id =", value, "owningId");
        }

        public Criteria andOwningObjectTypeEqualTo(Long value) {
            return addCriterion("owning_object_type =", value, "owningObjectType");
        }
    }
}
