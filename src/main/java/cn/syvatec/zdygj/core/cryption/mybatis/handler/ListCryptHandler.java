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
        try {
            // Encryption keeps the caller's list class, which needs a public no-arg constructor;
            // if that or any element fails, the stack trace is printed and the original list is
            // returned.
            List result = list.getClass().newInstance();
            for (Object object : list) {
                result.add(CryptHandlerFactory.getCryptHandler(object, crypt).encrypt(object, crypt));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public Object decrypt(Object param, Crypt crypt) {
        List<Object> list = (List) param;
        if (!needCrypt(list)) {
            return param;
        }
        try {
            // Decryption always yields an ArrayList whatever the input list class; on any failure
            // the original parameter comes back.
            List result = new ArrayList(list.size());
            for (Object object : list) {
                result.add(CryptHandlerFactory.getCryptHandler(object, crypt).decrypt(object, crypt));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    private boolean needCrypt(List<Object> list) {
        return CollectionUtils.isNotEmpty(list);
    }
}
