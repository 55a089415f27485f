/*
 * Builds a query description for one entity class. Each createCriteria call appends a new Criteria
 * group to the or-list, and each and* call on that group appends a Criterion holding a property,
 * an operator and a value. Whatever reads getOredCriteria joins the groups with or and the
 * conditions inside a group with and, using property names as column names. The order clause is
 * kept as a plain string.
 */
package cn.syvatec.zdygj.core.mybatis.mapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体查询条件：多组 Criteria 之间为 or，组内条件为 and；属性名即列名
 */
public class Example {

    private final Class<?> entityClass;

    /**
     * Groups are kept in creation order, and the getter returns this same list, so a caller that
     * adds to it changes the example.
     */
    private final List<Criteria> oredCriteria = new ArrayList<>();

    private String orderByClause;

    public Example(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * Registers the group before returning it, so conditions added later through the returned
     * object still belong to this example.
     */
    public Criteria createCriteria() {
        Criteria criteria = new Criteria();
        oredCriteria.add(criteria);
        return criteria;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public List<Criteria> getOredCriteria() {
        return oredCriteria;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public static class Criteria {

        private final List<Criterion> criteria = new ArrayList<>();

        public Criteria andEqualTo(String property, Object value) {
            criteria.add(new Criterion(property, "=", value));
            return this;
        }

        public Criteria andNotEqualTo(String property, Object value) {
            criteria.add(new Criterion(property, "<>", value));
            return this;
        }

        public Criteria andIn(String property, List<?> values) {
            // The whole list is stored as a single value, with "in" as the operator.
            criteria.add(new Criterion(property, "in", values));
            return this;
        }

        /**
         * True once at least one condition has been added; a group fresh from createCriteria stays
         * invalid until then.
         */
        public boolean isValid() {
            return !criteria.isEmpty();
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }
    }

    public static class Criterion {

        private final String property;

        private final String operator;

        private final Object value;

        Criterion(String property, String operator, Object value) {
            this.property = property;
            this.operator = operator;
            this.value = value;
        }

        /**
         * 形如 "userid ="、"sign in"
         */
        public String getCondition() {
            // For example, property "userid" with operator "=" gives "userid ="; the value is not
            // part of the text.
            return property + " " + operator;
        }

        public String getProperty() {
            return property;
        }

        public String getOperator() {
            return operator;
        }

        public Object getValue() {
            return value;
        }
    }
}
