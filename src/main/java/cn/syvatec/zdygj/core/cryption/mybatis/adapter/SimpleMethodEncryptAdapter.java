/*
 * Encrypts a whole method parameter with one @Crypt setting, leaving the choice of handler for the
 * parameter's type to CryptHandlerFactory. Unlike the decrypt side, doEncrypt declares no checked
 * exception.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

import cn.syvatec.zdygj.core.annotations.Crypt;
import cn.syvatec.zdygj.core.cryption.mybatis.handler.CryptHandlerFactory;

/**
 * 简单的方法加密适配器
 *
 */
public class SimpleMethodEncryptAdapter implements MethodEncryptAdapter {
    private Crypt crypt;

    public SimpleMethodEncryptAdapter(Crypt crypt) {
        this.crypt = crypt;
    }

    public Crypt getCrypt() {
        return crypt;
    }

    @Override
    public Object doEncrypt(Object param) {
        return CryptHandlerFactory.getCryptHandler(param, crypt).encrypt(param, crypt);
    }
}
