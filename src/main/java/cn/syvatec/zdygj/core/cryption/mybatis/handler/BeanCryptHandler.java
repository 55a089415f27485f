package cn.syvatec.zdygj.core.cryption.mybatis.handler;

import cn.syvatec.zdygj.core.annotations.Crypt;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Rebuilds a bean field by field: each field value goes back through the factory with the field's
 * own Crypt annotation, so @Crypt strings are transformed and nested beans, lists and arrays are
 * walked. The input bean is never changed; a new instance of its class (public no-arg constructor)
 * holds the results.
 */
public class BeanCryptHandler implements CryptHandler<Object> {

    @Override
    public Object encrypt(Object object, Crypt crypt) {
        return copy(object, true);
    }

    @Override
    public Object decrypt(Object param, Crypt crypt) {
        return copy(param, false);
    }

    /**
     * On any failure the stack trace is printed and the original bean is returned.
     */
    private Object copy(Object bean, boolean encrypt) {
        if (bean == null) {
            return null;
        }
        try {
            Object result = bean.getClass().newInstance();
            for (Class clazz = bean.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
                for (Field field : clazz.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    Crypt fieldCrypt = field.getAnnotation(Crypt.class);
                    CryptHandler handler = CryptHandlerFactory.getCryptHandler(value, fieldCrypt);
                    Object newValue = encrypt ? handler.encrypt(value, fieldCrypt) : handler.decrypt(value, fieldCrypt);
                    field.set(result, toFieldType(newValue, field.getType()));
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * ArrayCryptHandler returns an Object[]; a field of a narrower array type gets the elements in
     * an array of its own type.
     */
    private Object toFieldType(Object value, Class type) {
        if (value instanceof Object[] && type.isArray() && !type.isInstance(value)) {
            Object[] arrs = (Object[]) value;
            Object typed = Array.newInstance(type.getComponentType(), arrs.length);
            System.arraycopy(arrs, 0, typed, 0, arrs.length);
            return typed;
        }
        return value;
    }
}
