/*
 * Reflection helpers shared with EntityMapper: they take the table name from the class, list
 * persistent fields for building SQL, and turn row maps back into new entity instances. map2Bean
 * matches each field to a row key ignoring case and converts the value to the field's type.
 */
package cn.syvatec.zdygj.core.mybatis.mapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.Table;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * 实体与表的对应：表名取 @Table，列名即字段名；查询行（Map）转回实体
 */
public final class EntityHelper {

    private static final ClobConvert CLOB_CONVERT = new ClobConvert();

    private EntityHelper() {
    }

    public static String getTableName(Class<?> entityClass) {
        Table table = entityClass.getAnnotation(Table.class);
        return table != null ? table.name() : entityClass.getSimpleName();
    }

    /**
     * 本类及父类的持久字段
     */
    public static List<Field> getFields(Class<?> entityClass) {
        List<Field> fields = new ArrayList<>();
        // Subclass fields come before inherited ones; order within one class follows
        // getDeclaredFields, which the JDK does not fix.
        for (Class<?> clazz = entityClass; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                // Static and transient fields are skipped; final fields are kept.
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static <T> T map2Bean(Map map, Class<T> entityClass) {
        if (map == null) {
            return null;
        }
        try {
            // Needs an accessible no-arg constructor; failure is rethrown as
            // IllegalStateException.
            T bean = entityClass.newInstance();
            for (Field field : getFields(entityClass)) {
                Object value = getIgnoreCase(map, field.getName());
                // A missing key or null value leaves the field at its initial value.
                if (value != null) {
                    field.set(bean, convert(value, field.getType()));
                }
            }
            return bean;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> List<T> maplist2BeanList(List<Map> mapList, Class<T> entityClass) {
        List<T> beanList = new ArrayList<>();
        if (mapList != null) {
            for (Map map : mapList) {
                beanList.add(map2Bean(map, entityClass));
            }
        }
        return beanList;
    }

    /**
     * The exact key is tried first, then the first key equal ignoring case, e.g. field userid
     * finds USERID; among keys differing only by case, map iteration order decides.
     */
    private static Object getIgnoreCase(Map map, String key) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        for (Object entryKey : map.keySet()) {
            if (entryKey != null && key.equalsIgnoreCase(entryKey.toString())) {
                return map.get(entryKey);
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Clob) {
            value = CLOB_CONVERT.convert(String.class, value);
        }
        // int.class.isInstance(Integer) is false, so primitive fields always go through string
        // conversion, e.g. a BigDecimal 12 becomes "12" and then 12.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        return ConvertUtils.convert(value.toString(), type);
    }
}
