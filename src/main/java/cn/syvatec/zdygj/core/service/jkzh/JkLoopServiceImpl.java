/*
 * Handles interfaces keyed "jkloop" by delegating to another configured interface. It looks up
 * configs whose crlj matches this config's cclj and takes the first one. The input is reshaped by
 * the bzcrjson template, and ZdyjkService runs the target interface. Its result is then reshaped
 * by this config's ccjson.
 */
package cn.syvatec.zdygj.core.service.jkzh;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.service.JsonStructService;
import cn.syvatec.zdygj.core.service.ZdyjkService;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JkLoopServiceImpl implements JkzhService{

    @Autowired
    private ZdyjkService zdyjkService;
    @Autowired
    private JsonStructService jsonStructService;
    @Override
    public String getKey() {
        return "jkloop";
    }

    /**
     * @param zdyjkDO     自定义接口
     * @param crObject    输入
     * @param tokenValue  token值
     * @param tokenName   token名
     * @param param       传递参数
     * @return
     */
    @Override
    public String getJkReturnJson(ZdyjkDO zdyjkDO, JSONObject crObject, String tokenValue, String tokenName, Map param) {
        ZdyjkDO zdyjkDOCx = new ZdyjkDO();
        zdyjkDOCx.setCrlj(zdyjkDO.getCclj());
        List<ZdyjkDO> zdyjkDOList = zdyjkService.listZdyjk(zdyjkDOCx);
        // When no config matches, an error is thrown that names the cclj that was looked up.
        if(CollectionUtils.isEmpty(zdyjkDOList)){
            throw new AppException("无法找到对应的接口配置信息："+zdyjkDO.getCclj());
        }
        // When several configs match, only the first in the returned list is called.
        ZdyjkDO zdyjkDOLoop = zdyjkDOList.get(0);
        JSONObject bzcrObject = jsonStructService.convertJsonToJson(zdyjkDO.getBzcrjson(), crObject, null);
        String returnJson = zdyjkService.getReturnJsonByZdyjk(zdyjkDOLoop, bzcrObject.toJSONString(), tokenValue, tokenName, param);
        // The target's reply is parsed as a JSON object before mapping. Null string fields are
        // then written as "".
        return JSONObject.toJSONString(jsonStructService.convertJsonToJson(zdyjkDO.getCcjson(), JSONObject.parseObject(returnJson), null),SerializerFeature.WriteNullStringAsEmpty);
    }
}
