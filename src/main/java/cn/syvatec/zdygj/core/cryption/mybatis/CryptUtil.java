/*
 * Decides which value types count as leaves that the crypt handlers need not walk into.
 */
package cn.syvatec.zdygj.core.cryption.mybatis;

import java.time.temporal.TemporalAccessor;
import java.util.Date;

/**
 * 加解密工具
 */
public class CryptUtil {

    private CryptUtil() {
    }

    /**
     * 不需遍历的值类型：基本类型及其包装类、数字、日期、枚举、基本类型数组
     * @param cls 值的类型
     * @return 是否忽略
     */
    public static boolean inIgnoreClass(Class cls) {
        // A null class counts as ignored, so callers need not check for it.
        if (cls == null) {
            return true;
        }
        if (cls.isPrimitive() || Enum.class.isAssignableFrom(cls)) {
            return true;
        }
        // Only primitive arrays are ignored; an Object[] or String[] still gets walked.
        if (cls.isArray()) {
            return cls.getComponentType().isPrimitive();
        }
        return Number.class.isAssignableFrom(cls)
                || Boolean.class == cls
                || Character.class == cls
                || Class.class == cls
                || Date.class.isAssignableFrom(cls)
                || TemporalAccessor.class.isAssignableFrom(cls);
    }
}
