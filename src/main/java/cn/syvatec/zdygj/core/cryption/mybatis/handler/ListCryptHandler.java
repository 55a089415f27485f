package cn.syvatec.zdygj.core.cryption.mybatis.handler;

import cn.syvatec.zdygj.core.annotations.Crypt;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Rebuilds a list element by element through the factory; empty or null lists are returned as they
 * are.
 */
public class ListCryptHandler implements CryptHandler<Object> {

    @Override
    public Object encrypt(Object param, Crypt crypt) {
        List<Object> list = (List) param;
        if (CollectionUtils.isEmpty(list)) {
            return list;
        }
        if (!needCrypt(list)) {
            return list;
        }
        List result;
        try {
            // Encryption keeps the caller's list class when it has a public no-arg constructor;
            // any other list (fixed-size, unmodifiable) is rebuilt as an ArrayList.
            result = list.getClass().newInstance();
        } catch (Exception e) {
            result = new ArrayList(list.size());
        }
        // An element that fails to encrypt throws; the plaintext list is never returned.
        for (Object object : list) {
            result.add(CryptHandlerFactory.getCryptHandler(object, crypt).encrypt(object, crypt));
        }
        return result;
    }

    @Override
    public Object decrypt(Object param, Crypt crypt) {
        List<Object> list = (List) param;
        if (!needCrypt(list)) {
            return param;
        }
        // Decryption always yields an ArrayList whatever the input list class; an element that
        // fails to decrypt throws rather than handing back the still-encrypted list.
        List result = new ArrayList(list.size());
        for (Object object : list) {
            result.add(CryptHandlerFactory.getCryptHandler(object, crypt).decrypt(object, crypt));
        }
        return result;
    }

    private boolean needCrypt(List<Object> list) {
        return CollectionUtils.isNotEmpty(list);
    }
}
