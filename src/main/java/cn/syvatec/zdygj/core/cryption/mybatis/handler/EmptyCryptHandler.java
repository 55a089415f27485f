/*
 * Returns its input unchanged in both directions. The factory uses it for null values, ignored
 * classes, unannotated strings and maps.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.handler;

import cn.syvatec.zdygj.core.annotations.Crypt;

public class EmptyCryptHandler implements CryptHandler<Object>{

    @Override
    public Object encrypt(Object param, Crypt crypt) {
        return param;
    }

    @Override
    public Object decrypt(Object param, Crypt crypt) {
        return param;
    }
}
