/*
 * Encrypts the parameters of common mapper calls, choosing a path from the mapper method name
 * given at construction. Insert, update-by-primary-key and saveOrUpdate calls get their "record"
 * entity encrypted. Example-based calls get their "record" encrypted and their Example rebuilt, so
 * that criteria on fields annotated with @Crypt compare against encrypted values. The actual
 * encryption is left to the handler CryptHandlerFactory returns, and any other method name passes
 * the parameter through unchanged.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

import cn.syvatec.zdygj.core.annotations.Crypt;
import cn.syvatec.zdygj.core.cryption.mybatis.handler.CryptHandlerFactory;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.ibatis.binding.MapperMethod;

/**
 * 通用mapper的加密适配器
 */
public class CommonMapperEncryptAdapter implements MethodEncryptAdapter {

    private String name;

    public CommonMapperEncryptAdapter(String name) {
        this.name = name;
    }

    @Override
    public Object doEncrypt(Object param) throws Exception {
        if (null == param) {
            return null;
        }
        // Order matters: the example check runs first and ignores case, so
        // "updateByExampleSelective" takes the example path. "insertSelective" and
        // "updateByPrimaryKey" take the record path, where "updateByPrimary" is matched with case.
        // "selectByPrimaryKey" falls through and is returned untouched.
        if (this.name.toLowerCase().contains("example")) {// 对方法名含example的方法加密
            return doExampleEncrypt(param);
        } else if (this.name.toLowerCase().contains("insert") || this.name.contains("updateByPrimary")) {// 方法名含insert或updateByPrimary的非example方法加密
            return doInsertSelectiveEncrypt(param);
        } else if (this.name.equals("saveOrUpdate")) {
            return doInsertSelectiveEncrypt(param);
        }

        return param;
    }

    /**
     * insert类方法加密
     * （updateByPrimaryKey、updateByPrimaryKeySelective）
     *
     * @param param
     * @return
     */
    private Object doInsertSelectiveEncrypt(Object param) throws Exception {
        // Expects a map holding the entity under "record". The result is a new ParamMap with only
        // "record" and "param1", both set to the encrypted entity, so other keys of the incoming
        // map are not carried over.
        Object record = ((Map) param).get("record");
        Object encryptRecord = CryptHandlerFactory.getCryptHandler(record, null).encrypt(record, null);
        Map paramMap = new MapperMethod.ParamMap();
        paramMap.put("record", encryptRecord);
        paramMap.put("param1", encryptRecord);
        return paramMap;
    }

    /**
     * example 类查询 加密
     * （selectByExample、updateByExample、deleteByExample、
     * selectByExampleAndRowBounds、updateByExampleSelective）
     *
     * @param param
     * @return
     */
    private Object doExampleEncrypt(Object param) throws Exception {
        // Both keys must be present, as in update-by-example calls; the encrypted record is
        // written back under both names in the same map.
        if (param instanceof Map && ((Map<String, Object>) param).containsKey("record")
                && ((Map<String, Object>) param).containsKey("param1")) {
            Object record = ((Map<String, Object>) param).get("record");
            Object encryptRecord = CryptHandlerFactory.getCryptHandler(record, null).encrypt(record, null);
            ((Map<String, Object>) param).put("record", encryptRecord);
            ((Map<String, Object>) param).put("param1", encryptRecord);
        }
        if (param instanceof Map && ((Map<String, Object>) param).containsKey("example")) {
            Example example = (Example) ((Map<String, Object>) param).get("example");
            // With no criteria there is nothing to rewrite, but an encrypted record from the step
            // above is still kept.
            if (CollectionUtils.isEmpty(example.getOredCriteria())) {
                return param;
            }

            Class entityClass = example.getEntityClass();

            // Only fields declared on the entity class itself are read, so @Crypt on a superclass
            // field is not seen here.
            Field[] fields = entityClass.getDeclaredFields();
            if (ArrayUtils.isEmpty(fields)) {
                return param;
            }

            Map<String, Crypt> cryptFieldMap = getCryptFieldMap(fields);
            if (MapUtils.isEmpty(cryptFieldMap)) {
                return param;
            }

            // The rebuilt Example replaces the original under both "example" and "param2"; the
            // original Example object is left unchanged.
            Example newExample = convertEncryptValue(example, cryptFieldMap);
            ((Map<String, Object>) param).put("example", newExample);
            ((Map<String, Object>) param).put("param2", newExample);
        }

        return param;
    }

    /**
     * Copies each valid criteria group into a new Example for the same entity, encrypting values
     * of annotated fields; invalid groups are dropped.
     */
    private Example convertEncryptValue(Example example, Map<String, Crypt> cryptFieldMap) throws Exception {
        Example newExample = new Example(example.getEntityClass());

        for (Example.Criteria criteria : example.getOredCriteria()) {
            if (!criteria.isValid()) {
                continue;
            }

            Example.Criteria newCriteria = newExample.createCriteria();
            List<Example.Criterion> criterionList = criteria.getCriteria();

            for (Example.Criterion criterion : criterionList) {
                // The property is the Java field name as given, and the copy keeps its operator.
                String fieldName = criterion.getProperty();
                Object value = criterion.getValue();
                // 对含有加密注解的字段进行加密
                if (cryptFieldMap.containsKey(fieldName)) {
                    value = CryptHandlerFactory.getCryptHandler(value, cryptFieldMap.get(fieldName)).encrypt(value, cryptFieldMap.get(fieldName));
                }
                // Only "in" and "<>" keep their own builder method, and every other operator is
                // rebuilt with andEqualTo. For example, a criterion on annotated field "name" with
                // value "abc" becomes andEqualTo("name", encrypted "abc"); for "in" the encrypted
                // value must still be a List.
                if ("in".equals(criterion.getOperator())) {
                    newCriteria.andIn(fieldName, (List<?>) value);
                } else if ("<>".equals(criterion.getOperator())) {
                    newCriteria.andNotEqualTo(fieldName, value);
                } else {
                    newCriteria.andEqualTo(fieldName, value);
                }
            }

        }

        return newExample;
    }

    private Map<String, Crypt> getCryptFieldMap(Field[] fields) {
        // Keys are field names, matched against criterion property names in convertEncryptValue;
        // an empty map means no field needs encryption.
        Map<String, Crypt> cryptFieldMap = new HashMap<>(fields.length);
        for (Field field : fields) {
            field.setAccessible(true);
            Crypt cryptField = field.getAnnotation(Crypt.class);
            if (null != cryptField) {
                cryptFieldMap.put(field.getName(), cryptField);
            }
        }
        return cryptFieldMap;
    }

}
