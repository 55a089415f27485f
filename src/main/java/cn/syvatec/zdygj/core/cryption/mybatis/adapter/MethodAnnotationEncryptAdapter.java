/*
 * Encrypts selected named arguments of a mapper call, using descriptors that each pair a parameter
 * name with its @Crypt settings. The argument map is changed in place and the same object is
 * returned. Names not found in the map are skipped, so a descriptor list larger than the call's
 * arguments is harmless.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

import cn.syvatec.zdygj.core.cryption.mybatis.handler.CryptHandlerFactory;

import java.util.List;
import java.util.Map;

/**
 * 方法注解加密适配器
 *
 */
public class MethodAnnotationEncryptAdapter implements MethodEncryptAdapter {
    private List<MethodAnnotationEncryptParameter> methodAnnotationEncryptParameterList;

    public MethodAnnotationEncryptAdapter(List<MethodAnnotationEncryptParameter> methodAnnotationEncryptParameterList) {
        this.methodAnnotationEncryptParameterList = methodAnnotationEncryptParameterList;
    }

    @Override
    public Object doEncrypt(Object param) throws Exception {
        // Only a map argument is processed; any other parameter object is returned as it came in,
        // without encryption.
        if (param instanceof Map) {
            Map map = (Map) param;
            for (MethodAnnotationEncryptParameter item : methodAnnotationEncryptParameterList) {
                if (map.containsKey(item.getParamName())) {
                    Object oldValue = map.get(item.getParamName());
                    map.put(item.getParamName(), CryptHandlerFactory.getCryptHandler(oldValue, item.getCrypt()).encrypt(oldValue, item.getCrypt()));
                }
            }

        }

        return param;
    }
}
