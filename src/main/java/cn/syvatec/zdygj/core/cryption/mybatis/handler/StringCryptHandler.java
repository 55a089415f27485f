/*
 * Encrypts or decrypts a string through AESUtils, but only when a Crypt annotation is present with
 * the matching flag set and the string is not blank.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.handler;

import cn.syvatec.zdygj.core.annotations.Crypt;
import cn.syvatec.zdygj.core.utils.AESUtils;

import org.apache.commons.lang3.StringUtils;

public class StringCryptHandler implements CryptHandler<String> {

    @Override
    public Object encrypt(String object, Crypt crypt) {
        if (needEncrypt(object,crypt)) {
            return AESUtils.encrypt(object);
        }
        return object;
    }

    private boolean needEncrypt(String param, Crypt crypt) {
        // Blank input, such as "  " or an empty string, is returned as given even when encrypt is
        // set.
        return crypt != null && crypt.encrypt() && StringUtils.isNotBlank(param);
    }
    private boolean needDecrypt(String param, Crypt crypt) {
        return crypt != null && crypt.decrypt() && StringUtils.isNotBlank(param);
    }

    @Override
    public Object decrypt(String param, Crypt crypt) {
        if (needDecrypt(param,crypt)) {
            return AESUtils.decrypt(param);
        }
        return param;
    }
}
