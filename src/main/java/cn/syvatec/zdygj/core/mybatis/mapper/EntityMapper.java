/*
 * Generic CRUD for entity classes over Spring's JdbcTemplate, with EntityHelper supplying table
 * names, fields and row mapping. Each public method builds one statement by reflection: columns
 * are backquoted field names, the key is the first @Id field, and field and criterion values are
 * bound as ? parameters in the same order they enter the params list. Example property names,
 * operators and order-by text are placed into the SQL as given.
 */
package cn.syvatec.zdygj.core.mybatis.mapper;

import cn.syvatec.zdygj.core.ex.AppException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.persistence.Id;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 通用实体读写：表取 @Table，主键取 @Id，列名即字段名，值一律作为参数绑定
 */
@Repository
public class EntityMapper {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 有该主键的记录则更新，否则新增
     */
    public <T> void saveOrUpdate(T entity, Object id) {
        // A null id or no matching row inserts the non-null fields only; otherwise update runs
        // non-selective and writes every field, nulls included. The row is found by the id
        // argument but updated by the entity's own @Id value.
        if (id != null && selectByPrimaryKey(entity.getClass(), id) != null) {
            update(entity, false);
        } else {
            insertSelective(entity);
        }
    }

    public <T> T selectByPrimaryKey(Class<T> entityClass, Object id) {
        List<T> list = query(entityClass, "SELECT * FROM " + table(entityClass) + " WHERE " + quote(idField(entityClass).getName()) + " = ?", new Object[]{id});
        // Returns the first row, or null when none matches.
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> selectByExample(Example example) {
        List<Object> params = new ArrayList<>();
        String sql = "SELECT * FROM " + table(example.getEntityClass()) + where(example, params);
        if (StringUtils.isNotBlank(example.getOrderByClause())) {
            // The order clause is appended as text, not as a parameter.
            sql += " ORDER BY " + example.getOrderByClause();
        }
        return (List<T>) query(example.getEntityClass(), sql, params.toArray());
    }

    public int deleteByExample(Example example) {
        List<Object> params = new ArrayList<>();
        // No valid criteria means no WHERE clause, so every row of the table is deleted.
        return jdbcTemplate.update("DELETE FROM " + table(example.getEntityClass()) + where(example, params), params.toArray());
    }

    public int deleteByPrimaryKey(Class entityClass, Object id) {
        return jdbcTemplate.update("DELETE FROM " + table(entityClass) + " WHERE " + quote(idField(entityClass).getName()) + " = ?", id);
    }

    /**
     * 只写入非空字段
     */
    public int insertSelective(Object entity) {
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Field field : EntityHelper.getFields(entity.getClass())) {
            Object value = value(field, entity);
            // Null fields are left out so column defaults apply; with all fields null the column
            // list is empty, giving () VALUES ().
            if (value != null) {
                columns.add(quote(field.getName()));
                params.add(value);
            }
        }
        return jdbcTemplate.update("INSERT INTO " + table(entity.getClass()) + " (" + StringUtils.join(columns, ", ")
                + ") VALUES (" + StringUtils.repeat("?", ", ", columns.size()) + ")", params.toArray());
    }

    public int insertBatchSelective(List list) {
        int count = 0;
        // Uses one statement per entity, not a JDBC batch; the count sums affected rows, and an
        // exception stops the loop without undoing earlier inserts unless a surrounding
        // transaction does.
        if (CollectionUtils.isNotEmpty(list)) {
            for (Object entity : list) {
                count += insertSelective(entity);
            }
        }
        return count;
    }

    /**
     * 按主键只更新非空字段
     */
    public int updateByPrimaryKeySelective(Object entity) {
        return update(entity, true);
    }

    public <T> List<T> selectByObj(T entity) {
        return select(entity);
    }

    /**
     * 查询与实体非空字段都相等的记录
     */
    public <T> List<T> select(T entity) {
        List<String> conditions = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Field field : EntityHelper.getFields(entity.getClass())) {
            Object value = value(field, entity);
            // Null fields add no condition, so an entity with every field null selects the whole
            // table.
            if (value != null) {
                conditions.add(quote(field.getName()) + " = ?");
                params.add(value);
            }
        }
        String sql = "SELECT * FROM " + table(entity.getClass()) + (conditions.isEmpty() ? "" : " WHERE " + StringUtils.join(conditions, " AND "));
        return (List<T>) query(entity.getClass(), sql, params.toArray());
    }

    /**
     * With selective true, null fields are skipped; with false, null fields are written too.
     */
    private int update(Object entity, boolean selective) {
        Field idField = idField(entity.getClass());
        List<String> sets = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Field field : EntityHelper.getFields(entity.getClass())) {
            Object value = value(field, entity);
            if (field != idField && (value != null || !selective)) {
                sets.add(quote(field.getName()) + " = ?");
                params.add(value);
            }
        }
        // When there is nothing to set, no statement runs and 0 is returned.
        if (sets.isEmpty()) {
            return 0;
        }
        // Bound last, matching the WHERE placeholder that follows all SET placeholders.
        params.add(value(idField, entity));
        return jdbcTemplate.update("UPDATE " + table(entity.getClass()) + " SET " + StringUtils.join(sets, ", ")
                + " WHERE " + quote(idField.getName()) + " = ?", params.toArray());
    }

    private String where(Example example, List<Object> params) {
        List<String> ors = new ArrayList<>();
        for (Example.Criteria criteria : example.getOredCriteria()) {
            // Invalid groups are skipped, not emitted as empty parentheses.
            if (!criteria.isValid()) {
                continue;
            }
            List<String> ands = new ArrayList<>();
            for (Example.Criterion criterion : criteria.getCriteria()) {
                // A collection gets one placeholder per element: operator in with [a, b, c] gives
                // `jkid` in (?, ?, ?) and three params.
                if (criterion.getValue() instanceof Collection) {
                    Collection values = (Collection) criterion.getValue();
                    ands.add(quote(criterion.getProperty()) + " " + criterion.getOperator() + " (" + StringUtils.repeat("?", ", ", values.size()) + ")");
                    params.addAll(values);
                } else {
                    ands.add(quote(criterion.getProperty()) + " " + criterion.getOperator() + " ?");
                    params.add(criterion.getValue());
                }
            }
            // Conditions are ANDed inside parentheses and groups are ORed: two groups give WHERE
            // (a = ?) OR (b = ? AND c = ?).
            ors.add("(" + StringUtils.join(ands, " AND ") + ")");
        }
        return ors.isEmpty() ? "" : " WHERE " + StringUtils.join(ors, " OR ");
    }

    private <T> List<T> query(Class<T> entityClass, String sql, Object[] params) {
        // Rows come back as column-name maps, which EntityHelper matches to fields ignoring case.
        List rows = jdbcTemplate.queryForList(sql, params);
        return EntityHelper.maplist2BeanList((List<Map>) rows, entityClass);
    }

    private static Field idField(Class<?> entityClass) {
        for (Field field : EntityHelper.getFields(entityClass)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        // A class without an @Id field cannot be read or written by key.
        throw new AppException(entityClass.getSimpleName() + "未定义主键");
    }

    private static Object value(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String table(Class<?> entityClass) {
        return quote(EntityHelper.getTableName(entityClass));
    }

    /**
     * MySQL-style backquotes keep names that are reserved words usable as identifiers.
     */
    private static String quote(String identifier) {
        return "`" + identifier + "`";
    }
}
