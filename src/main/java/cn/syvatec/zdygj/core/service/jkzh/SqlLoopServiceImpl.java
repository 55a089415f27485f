/*
 * Serves the sqlloop interface type: one SQL template is run once per element of an array in the
 * caller's JSON, and all rows are joined into one list. For each element, the condition rows
 * stored for the interface id either fill their placeholder with a condition fragment or remove
 * it. Values come from the current element or from the whole input. The built text is bound
 * through the MyBatis statement runSql and run on the interface's database key, then the rows are
 * reshaped with ccjson as in sqllist.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkCxtjDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.magic.RunSql;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.mybatis.page.repository.Repo;
import cn.syvatec.zdygj.core.service.JsonStructService;
import cn.syvatec.zdygj.core.service.ZdyjkService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 简介：处理类型为sqlloop模式的转换类
 */
@Service
public class SqlLoopServiceImpl implements JkzhService {

    @Autowired
    private ZdyjkService zdyjkService;
    @Autowired
    private Repo repository;
    @Autowired
    private JsonStructService jsonStructService;
    @Autowired
    private EntityMapper entityMapper;
    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    @Override
    public String getKey() {
        return "sqlloop";
    }

    @Override
    public String getJkReturnJson(ZdyjkDO jkzh, JSONObject jsonObject, String tokenValue, String tokenKey, Map requestMap) {
        //查询数据库
        List<Map> sqlJk = null;
        try {
            sqlJk = getListByZdyjk(jkzh, jsonObject);
        } catch (Exception e) {
            throw new AppException("查询数据异常：" + e.getMessage());
        }
        Map dataMap = new HashMap();
        dataMap.put("data", sqlJk);
        //出参重组
        JSONObject ccJson = null;
        try {
            JSONObject crJsonObject = (JSONObject) JSONObject.toJSON(dataMap);
            ccJson = jsonStructService.convertJsonToJson(jkzh.getCcjson(), crJsonObject, null);

        } catch (Exception e) {
            throw new AppException("组织返回数据异常：" + e.getMessage());
        }
        //返回重组好的参数
        return JSONObject.toJSONString(ccJson, SerializerFeature.WriteNullStringAsEmpty);
    }

    /**
     * Throws AppException when zxsql is blank or no condition rows exist for the interface, before
     * any array is read.
     */
    private List<Map> getListByZdyjk(ZdyjkDO jk, JSONObject jsonObject) {
        if (StringUtils.isBlank(jk.getZxsql())) {
            throw new AppException("SQL为空，无法查询！");
        }
        List<Map> resultList = new ArrayList<Map>();
        Example example = new Example(ZdyjkCxtjDO.class);
        example.createCriteria().andEqualTo("jkid", jk.getId());
        List<ZdyjkCxtjDO> zdyjkCxtjDOS = this.entityMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(zdyjkCxtjDOS)) {
            throw new AppException("找不到对应的查询条件！");
        }
        // sqllooparray is a dotted path to the array, split on dots with one extra last element;
        // e.g. "body.items" becomes [body, items, tttttt].
        List<String> pathList = Arrays.asList((jk.getSqllooparray() + ".tttttt").split("\\."));
        JSONArray jsonArray = jsonStructService.getArrayFromJsonObject(jsonObject, pathList);
        String sql = "";
        Map resultMap = new HashMap();
        // An empty array runs no query and yields an empty list.
        for (int i = 0;i < jsonArray.size();i++) {
            // sql restarts from the template for each element, so fragments filled for one element
            // never carry into the next. resultMap is shared across elements, and its values are
            // overwritten.
            sql = jk.getZxsql();
            JSONObject zdMap = jsonArray.getJSONObject(i);
            for (ZdyjkCxtjDO zdys : zdyjkCxtjDOS) {
                String cxtj = zdys.getCxtj();
                // A plain substring test on zdid decides the source. A match reads from the
                // current element with the "array." prefix stripped; anything else reads from the
                // whole input.
                if (zdys.getZdid().indexOf(jk.getSqllooparray()) >= 0) {
                    List<String> pathArray = new ArrayList<>(Arrays.asList(zdys.getZdid().replace(jk.getSqllooparray() + ".", "").split("\\.")));
                    if (StringUtils.isBlank(jsonStructService.getStringFromJsonObject(zdMap, pathArray))) {
                        // A blank value deletes the #{zdid} placeholder, dropping that condition
                        // from the SQL.
                        sql = sql.replace("#{" + zdys.getZdid() + "}", "");
                        continue;
                    }
                    resultMap.put(zdys.getZdid().replace(".", ""), jsonStructService.getStringFromJsonObject(zdMap, pathArray));
                    // Example: zdid items.code, array items, cxtj "and code = #{items.code}". The
                    // SQL's #{items.code} becomes "and code = #{itemscode}", and resultMap key
                    // itemscode holds the element's code.
                    sql = sql.replace("#{" + zdys.getZdid() + "}", cxtj.replace(zdys.getZdid(), zdys.getZdid().replace(".", "")));
                } else {
                    List<String> pathArray = new ArrayList<>(Arrays.asList(zdys.getZdid().split("\\.")));
                    if (StringUtils.isBlank(jsonStructService.getStringFromJsonObject(jsonObject, pathArray))) {
                        sql = sql.replace("#{" + zdys.getZdid() + "}", "");
                        continue;
                    }
                    resultMap.put(zdys.getZdid().replace(".", ""), jsonStructService.getStringFromJsonObject(jsonObject, pathArray));
                    sql = sql.replace("#{" + zdys.getZdid() + "}", cxtj.replace(zdys.getZdid(), zdys.getZdid().replace(".", "")));
                }
            }
            // The built text is stored under sql, and the whole map is passed as the runSql
            // statement's parameter object.
            resultMap.put("sql", sql);
            Configuration con = sqlSessionFactory.getConfiguration();
            MappedStatement s = con.getMappedStatement("runSql");
            BoundSql bSql = s.getBoundSql(resultMap);
            // Arguments follow the bound statement's parameter mappings in order; RunSql.select
            // runs them with the bound text, and each element's rows are appended.
            List<ParameterMapping> paramValues = bSql.getParameterMappings();
            resultList.addAll(RunSql.select(bSql.getSql(), getParam(paramValues, resultMap).toArray(), jk.getDatabasekey()));
        }


        return resultList;
    }

    /**
     * Each mapping's property is looked up in the map; a missing property adds null, so positions
     * stay aligned with the mappings.
     */
    private List getParam(List<ParameterMapping> paramValues, Map map) {
        List param = new ArrayList();
        for (ParameterMapping parameterMapping : paramValues) {
            param.add(MapUtils.getObject(map, parameterMapping.getProperty()));
        }
        return param;
    }
}
