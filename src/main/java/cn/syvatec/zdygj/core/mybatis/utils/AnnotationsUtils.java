/*
 * Finds fields that carry a given annotation by reflection, and resolves the getter or setter of
 * the JPA @Id field of an object's class. Every lookup scans the class's own declared fields, and
 * some then scan its direct superclass; deeper ancestors are never examined. The two @Id helpers
 * build a JavaBean accessor name by uppercasing the first letter of the field name. They fetch
 * that accessor as a public method, log and return null when it is absent, and keep no state
 * between calls.
 */
package cn.syvatec.zdygj.core.mybatis.utils;

import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Id;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AnnotationsUtils {
    /**
     * Messages go out under EntityMapper's logger name, not this class's.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EntityMapper.class);

    private AnnotationsUtils() {
    }

    public static Method getIdGetter(Object vo) {
        Method method = null;
        String name = null;
        Class entity = vo.getClass();
        if (entity != null) {
            Field[] fields = entity.getDeclaredFields();

            for (Field f : fields) {
                if (f.isAnnotationPresent(Id.class)) {
                    name = f.getName();
                    break;
                }
            }
            // The superclass is searched only when the class itself declares no @Id field, so an
            // @Id field in the subclass takes precedence.
            if (StringUtils.isEmpty(name)) {
                if (entity.getSuperclass() != null) {
                    Field[] fieldsSuper = entity.getSuperclass().getDeclaredFields();
                    for (Field f : fieldsSuper) {
                        if (f.isAnnotationPresent(Id.class)) {
                            name = f.getName();
                            break;
                        }
                    }
                }
            }
        }
        try {
            if (name != null && StringUtils.isNoneBlank(name)) {
                // Only the first character is uppercased, so field userId gives getUserId.
                name = "get" + StringUtils.substring(name, 0, 1).toUpperCase() + StringUtils.substring(name, 1, name.length());
                // getMethod sees only public methods, including inherited ones.
                method = entity.getMethod(name);
            }
        } catch (NoSuchMethodException e) {
            // A missing accessor is logged and null is returned instead of an exception.
            LOGGER.error(e.getMessage(), e);
        }
        return method;
    }

    public static Method getIdSetter(Object vo) {
        Method method = null;
        String name = null;
        Class type = null;
        Class entity = vo.getClass();
        if (entity != null) {
            Field[] fields = entity.getDeclaredFields();

            for (Field f : fields) {
                if (f.isAnnotationPresent(Id.class)) {
                    name = f.getName();
                    type = f.getType();
                    break;
                }
            }
            if (StringUtils.isEmpty(name)) {
                if (entity.getSuperclass() != null) {
                    Field[] fieldsSuper = entity.getSuperclass().getDeclaredFields();
                    for (Field f : fieldsSuper) {
                        if (f.isAnnotationPresent(Id.class)) {
                            name = f.getName();
                            type = f.getType();
                            break;
                        }
                    }
                }
            }
        }
        try {
            if (name != null && StringUtils.isNoneBlank(name)) {
                name = "set" + StringUtils.substring(name, 0, 1).toUpperCase() + StringUtils.substring(name, 1, name.length());
                // The setter takes one argument of the @Id field's type.
                method = entity.getMethod(name, type);
            }
        } catch (NoSuchMethodException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return method;
    }

    /**
     * Returns the name of the first declared field carrying annotationClass, or an empty string
     * when none does. Unlike the other lookups it never looks at the superclass. "First" follows
     * getDeclaredFields order, which the JVM does not specify.
     */
    public static String getAnnotationFieldName(Object obj, Class annotationClass) {
        String name = "";
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field f : fields) {
            if (f.isAnnotationPresent(annotationClass)) {
                name = f.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Collects every matching field of the class, then of its direct superclass, in that order.
     * When nothing matches the result is an empty list, not null.
     */
    public static List<Field> getAnnotationField(Object obj, Class annotationClass) {
        List<Field> annotatedFieldList = new ArrayList<>();
        List<Field> fieldList = new ArrayList<>();
        Field[] fields = obj.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                fieldList.add(field);
            }
        }
        if (obj.getClass().getSuperclass() != null) {
            fields = obj.getClass().getSuperclass().getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    fieldList.add(field);
                }
            }
        }
        if (!fieldList.isEmpty()) {
            for (Field f : fieldList) {
                if (f.isAnnotationPresent(annotationClass)) {
                    annotatedFieldList.add(f);
                }
            }
        }
        return annotatedFieldList;
    }
}
