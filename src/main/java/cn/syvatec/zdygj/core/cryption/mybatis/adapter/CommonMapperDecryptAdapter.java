/*
 * Decrypts rows returned by a common mapper call. Each row arrives as a Map, is turned into a bean
 * of the configured entity class, and is decrypted by the handler CryptHandlerFactory picks for
 * it. A list comes back as a list of maps again, while a single row comes back as the decrypted
 * bean itself.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

import cn.syvatec.zdygj.core.cryption.mybatis.handler.CryptHandlerFactory;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 通用mapper的解密适配器
 */
public class CommonMapperDecryptAdapter implements MethodDecryptAdapter {
    private Class entityClass;

    public CommonMapperDecryptAdapter(Class entityClass) {
        this.entityClass = entityClass;
    }

    @Override
    @SuppressWarnings(value = "unchecked")
    public Object doDecrypt(Object param) throws Exception {
        // Without an entity class there is no bean to map rows into, so the result passes through
        // untouched, as does an empty list below.
        if (entityClass == null || param == null) {
            return param;
        }
        //判断是多条还是单条数据
        if (param instanceof List) {
            if (CollectionUtils.isEmpty((Collection) param)) {
                return param;
            }
            List<Object> resultList = EntityHelper.maplist2BeanList((List) param, entityClass);
            Object res = CryptHandlerFactory.getCryptHandler(resultList, null).decrypt(resultList, null);
            // The JSON round trip turns the decrypted beans back into maps, keeping keys whose
            // value is null and writing dates in date format, so callers of a list method still
            // receive map rows.
            return JSON.parseArray(JSON.toJSONString(res
                    , SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat), Map.class);
        } else {
            return CryptHandlerFactory.getCryptHandler(EntityHelper.map2Bean((Map) param, entityClass), null)
                    .decrypt(EntityHelper.map2Bean((Map) param, entityClass), null);
        }

    }
}
