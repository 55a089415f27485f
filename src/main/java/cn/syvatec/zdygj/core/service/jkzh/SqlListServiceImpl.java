/*
 * Serves the sqllist interface type: it runs the configured query through ZdyjkService with the
 * caller's JSON and request map, then reshapes the rows with the ccjson template.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.service.JsonStructService;
import cn.syvatec.zdygj.core.service.ZdyjkService;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 简介：处理类型为sqllist模式的转换类
 */
@Service
public class SqlListServiceImpl implements JkzhService {
    @Autowired
    private ZdyjkService zdyjkService;
    @Autowired
    private JsonStructService jsonStructService;

    @Override
    public String getKey() {
        return "sqllist";
    }

    @Override
    public String getJkReturnJson(ZdyjkDO jkzh, JSONObject jsonObject, String tokenValue, String tokenKey, Map requestMap) {
        //查询数据库
        List<Map> sqlJk = null;
        try {
            sqlJk = zdyjkService.getListByZdyjk(jkzh, jsonObject, false,requestMap);
        } catch (Exception e) {
            throw new AppException("查询数据异常：" + e.getMessage());
        }
        // Rows are wrapped as {"data": [...]} so the template reads them under data. Query
        // failures and reshaping failures are rethrown as AppException with different message
        // prefixes.
        Map dataMap = new HashMap();
        dataMap.put("data", sqlJk);
        //出参重组
        JSONObject ccJson = null;
        try {
            // toJSON turns the wrapper map into a fastjson object that holds the row list as an
            // array.
            JSONObject crJsonObject = (JSONObject) JSONObject.toJSON(dataMap);
            ccJson = jsonStructService.convertJsonToJson(jkzh.getCcjson(), crJsonObject, null);

        } catch (Exception e) {
            throw new AppException("组织返回数据异常：" + e.getMessage());
        }
        //返回重组好的参数
        return JSONObject.toJSONString(ccJson, SerializerFeature.WriteNullStringAsEmpty);
    }
}
