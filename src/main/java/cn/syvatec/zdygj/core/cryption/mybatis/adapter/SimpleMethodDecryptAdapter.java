/*
 * Decrypts a whole method result with one @Crypt setting, leaving the choice of handler for the
 * result's type to CryptHandlerFactory. When called through MethodCryptMetadata, a null result
 * never reaches it.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

import cn.syvatec.zdygj.core.annotations.Crypt;
import cn.syvatec.zdygj.core.cryption.mybatis.handler.CryptHandlerFactory;

/**
 * 简单的方法解密适配器
 *
 */
public class SimpleMethodDecryptAdapter implements MethodDecryptAdapter {
    private Crypt crypt;

    public Crypt getCrypt() {
        return crypt;
    }

    public SimpleMethodDecryptAdapter(Crypt crypt) {
        this.crypt = crypt;
    }

    @Override
    public Object doDecrypt(Object param) throws Exception {
        return CryptHandlerFactory.getCryptHandler(param, crypt).decrypt(param, crypt);
    }
}
