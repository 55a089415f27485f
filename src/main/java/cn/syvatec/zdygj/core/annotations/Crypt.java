package cn.syvatec.zdygj.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 加解密注解：标注在字段或方法参数上，由 CryptHandlerFactory 选出的处理器读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Crypt {

    /**
     * 是否加密
     */
    boolean encrypt() default true;

    /**
     * 是否解密
     */
    boolean decrypt() default true;
}
