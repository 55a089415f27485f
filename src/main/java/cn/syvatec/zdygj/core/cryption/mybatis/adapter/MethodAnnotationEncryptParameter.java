/*
 * Describes one method parameter to encrypt: its name as a key of the argument map, the @Crypt
 * annotation that configures the handler, and a class, all fixed at construction.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

import cn.syvatec.zdygj.core.annotations.Crypt;

class MethodAnnotationEncryptParameter {
    /**
     * Must equal the argument map key exactly, otherwise MethodAnnotationEncryptAdapter skips this
     * entry.
     */
    private String paramName;
    private Crypt crypt;
    private Class cls;

    public String getParamName() {
        return paramName;
    }

    public Crypt getCrypt() {
        return crypt;
    }

    public Class getCls() {
        return cls;
    }

    public MethodAnnotationEncryptParameter(String paramName, Crypt crypt, Class cls) {
        this.paramName = paramName;
        this.crypt = crypt;
        this.cls = cls;
    }
}
