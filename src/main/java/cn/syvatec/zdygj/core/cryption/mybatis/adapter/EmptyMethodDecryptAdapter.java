/*
 * Decrypt adapter that returns the result unchanged, for methods with nothing to decrypt.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

/**
 * 空的解密适配器
 *
 */
public class EmptyMethodDecryptAdapter implements MethodDecryptAdapter {

    @Override
    public Object doDecrypt(Object param) {
        return param;
    }
}
