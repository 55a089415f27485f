/*
 * Runs an interface's paged query and reshapes the page through the interface's JSON template.
 * getJkReturnJson fetches a Spring Data Page from ZdyjkService, turns it into a fastjson object
 * and copies its rows under "data". It then passes that object and the ccjson template to
 * JsonStructService. A failure in either stage is rethrown as AppException, with a message prefix
 * naming the stage.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.service.JsonStructService;
import cn.syvatec.zdygj.core.service.ZdyjkService;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

@Service
public class SqlPageServiceImpl implements JkzhService {
    @Autowired
    private ZdyjkService zdyjkService;
    @Autowired
    private JsonStructService jsonStructService;


    @Override
    public String getKey() {
        return "sqlpage";
    }

    @Override
    public String getJkReturnJson(ZdyjkDO zdyjkDO, JSONObject crObject,String tokenValue,String tokenName, Map param) {
        Page<Map> resultPage;
        try {
            resultPage=zdyjkService.getPageByZdyjk(zdyjkDO,crObject,false);
        } catch (Exception ex){
            throw new AppException("查询数据异常："+ex.getMessage());
        }
        JSONObject result;
        try {
            // fastjson serializes the Page through its getters, so the rows sit under "content"
            // next to the paging fields; the copy under "data" lets the template reach them by
            // that name as well.
            JSONObject resultObject= (JSONObject) JSONObject.toJSON(resultPage);
            resultObject.put("data",resultObject.get("content"));
            result=jsonStructService.convertJsonToJson(zdyjkDO.getCcjson(),resultObject,null);
        } catch (Exception ex){
            throw new AppException("组织返回数据异常："+ex.getMessage());
        }
        // WriteNullStringAsEmpty writes null String fields as "" rather than null in the returned
        // text.
        return JSONObject.toJSONString(result,SerializerFeature.WriteNullStringAsEmpty);
    }
}
