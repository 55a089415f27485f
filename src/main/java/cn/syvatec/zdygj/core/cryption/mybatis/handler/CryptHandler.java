package cn.syvatec.zdygj.core.cryption.mybatis.handler;

import cn.syvatec.zdygj.core.annotations.Crypt;

/**
 * Contract shared by all handlers: return the transformed value rather than changing the input in
 * place; a null crypt means no transformation is requested.
 */
public interface CryptHandler<T> {

    /**
     * encrypt
     * @param object 加密对象
     * @param crypt 加密参数注解
     */
    Object encrypt(T object,Crypt crypt);

    /**
     * decrypt
     * @param param 解密对象
     * @param crypt 解密参数注解
     */
    Object decrypt(T param,Crypt crypt);
}
