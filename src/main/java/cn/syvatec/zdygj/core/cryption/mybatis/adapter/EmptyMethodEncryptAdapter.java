/*
 * Encrypt adapter that returns the parameter unchanged, for methods with nothing to encrypt.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

/**
 * 空的加密适配器
 *
 */
public class EmptyMethodEncryptAdapter implements MethodEncryptAdapter {
    @Override
    public Object doEncrypt(Object param) {
        return param;
    }
}
