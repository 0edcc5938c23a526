package com.ralnoro.svcs.content.relationship.dao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the MyBatis Example classes: the WHERE clause of a statement as criteria joined by OR, each a
 * list of conditions joined by AND. An Example without criteria (or a null Example) matches every row.
 *
 * @param <C> the criteria class of the Example
 */
public abstract class AbstractExample<C extends AbstractExample.AbstractCriteria<C>> {

    private final List<C> oredCriteria = new ArrayList<C>();

    public List<C> getOredCriteria() {
        return oredCriteria;
    }

    /**
     * @return new criteria, which the Example uses when it has none yet
     */
    public C createCriteria() {
        C criteria = newCriteria();
        if (oredCriteria.isEmpty()) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    protected abstract C newCriteria();

    /**
     * Conditions joined by AND.
     */
    public abstract static class AbstractCriteria<C extends AbstractCriteria<C>> {

        private final List<Criterion> criteria = new ArrayList<Criterion>();

        public boolean isValid() {
            return !criteria.isEmpty();
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        /**
         * @param condition the column and its operator, e.g. "resource_id ="
         * @param value the value compared with, passed to the statement as a parameter
         */
        @SuppressWarnings("unchecked")
        protected C addCriterion(String condition, Object value, String property) {
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value));
            return (C) this;
        }
    }

    /**
     * One condition: a column with its operator, and the value.
     */
    public static class Criterion {

        private final String condition;
        private final Object value;

        Criterion(String condition, Object value) {
            this.condition = condition;
            this.value = value;
        }

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }
    }
}
