/*
 * Encrypts or decrypts each element of an object array into a new array of the same length. It
 * asks CryptHandlerFactory for a handler per element, so nested strings, lists, arrays and beans
 * are each handled by their own type. A null input returns null.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.handler;

import cn.syvatec.zdygj.core.annotations.Crypt;

public class ArrayCryptHandler implements CryptHandler<Object>{

    @Override
    public Object encrypt(Object object, Crypt crypt) {
        if (object == null) {
            return null;
        }
        Object[] arrs = (Object[]) object;
        Object[] result = new Object[arrs.length];
        for (int i=0; i<arrs.length; i++){
            result[i] = CryptHandlerFactory.getCryptHandler(arrs[i],crypt).encrypt(arrs[i],crypt);
        }
        return result;
    }

    @Override
    public Object decrypt(Object param, Crypt crypt) {
        if (param == null) {
            return null;
        }
        Object[] arrs = (Object[]) param;
        Object[] result = new Object[arrs.length];
        for (int i=0; i<arrs.length; i++){
            result[i] = CryptHandlerFactory.getCryptHandler(arrs[i],crypt).decrypt(arrs[i],crypt);
        }
        return result;
    }
}
