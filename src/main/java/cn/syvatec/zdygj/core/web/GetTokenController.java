/*
 * Issues JWTs on POST /rest/getToken. The JSON body is parsed, and the userid inside its data
 * object is looked up in ZdyjkTokenCache. If a configuration exists whose limit date is absent or
 * still in the future, a token is signed with the audience secret and returned in the data list.
 * Every outcome, including parse and lookup failures, is reported through the msg and statusCode
 * entries of the response head rather than through an HTTP status.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.estateplat.utils.JwtUtil;
import cn.syvatec.zdygj.core.cache.ZdyjkTokenCache;
import cn.syvatec.zdygj.core.entity.Audience;
import cn.syvatec.zdygj.core.entity.ReturnBody;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenDTO;
import cn.syvatec.zdygj.core.enums.MessageEnum;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description 获取token controller
 */
@Controller
@RequestMapping("/rest/")
public class GetTokenController {
    private static final Logger log = LoggerFactory.getLogger(GetTokenController.class);

    @Autowired
    Audience audience;

    @Autowired
    EntityMapper entityMapper;

    @Autowired
    private ZdyjkTokenCache zdyjkTokenCache;

    /**
     * @param request     httpServletRequest
     * @param requestBody String
     * @return 返回结果
     */
    @ResponseBody
    @RequestMapping(value = "getToken", method = RequestMethod.POST)
    public ReturnBody getToken(HttpServletRequest request, @RequestBody String requestBody) {
        // These defaults are what the response carries when the body is valid JSON but has no data
        // object, because that path assigns nothing.
        Map<String, Object> paramBody = null;
        // 创建一个响应的对象
        ReturnBody returnBody = new ReturnBody();
        //返回的错误编码
        String statusCode = MessageEnum.MSG_70002.getCode();
        //返回的提示信息
        String msg = MessageEnum.MSG_81000.getMessage();


        try {
            log.info("获取token接口入参：{}", requestBody);
            paramBody = JSONObject.parseObject(requestBody, Map.class);
        } catch (JSONException e) {
            log.error("json解析出错", e);
            // msg is left alone here, so a malformed body returns the MSG_70006 code with the
            // default MSG_81000 message.
            statusCode = MessageEnum.MSG_70006.getCode();
        }
        if (paramBody != null) {
            try {
                //请求数据
                Map<String, Object> dataMap = (Map<String, Object>) MapUtils.getObject(paramBody, "data");
                if (dataMap != null) {
                    ZdyjkTokenDTO zdyjkTokenDTO = zdyjkTokenCache.getTokenConfig(MapUtils.getString(dataMap, "userid"));
                    // A null limit date means the configuration never expires; otherwise it must
                    // be later than the current time.
                    if (zdyjkTokenDTO != null && (zdyjkTokenDTO.getLimitdate() == null || zdyjkTokenDTO.getLimitdate().after(new Date()))) {
                        //结果集合
                        List<Map<String, Object>> listResult = new ArrayList<Map<String, Object>>();
                        //创建token，未配置有效时间时默认180秒
                        String token = JwtUtil.createJWT(dataMap, null, null != zdyjkTokenDTO.getYxsj() ? zdyjkTokenDTO.getYxsj().longValue() * 1000 : 180000L, audience.getBase64Secret());
                        Map tokenMap = new HashMap(4);
                        tokenMap.put("token", token);
                        listResult.add(tokenMap);
                        //数据
                        returnBody.setData(listResult);
                        statusCode = MessageEnum.MSG_70001.getCode();
                        msg = MessageEnum.MSG_80000.getMessage();
                    } else if (zdyjkTokenDTO == null) {
                        statusCode = MessageEnum.MSG_70014.getCode();
                        msg = MessageEnum.MSG_70014.getMessage();
                    } else {
                        statusCode = MessageEnum.MSG_70012.getCode();
                        msg = MessageEnum.MSG_70012.getMessage();

                    }
                }
            } catch (Exception e) {
                // Any failure during lookup or signing resets only the status code; msg keeps its
                // default value.
                statusCode = MessageEnum.MSG_70002.getCode();
                log.error("查询错误", e);
            }
        }
        returnBody.getHead().put("msg", msg);
        returnBody.getHead().put("statusCode", statusCode);
        return returnBody;
    }
}
