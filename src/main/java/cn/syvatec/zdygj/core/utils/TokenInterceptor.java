/*
 * Checks each request before its handler runs. It reads the token query parameter and parses it as
 * a JWT with the Audience secret. It then looks up the token's userid in ZdyjkTokenCache and
 * checks, in this order, the user's expiry date, bound ip and allowed URL list. The first failed
 * check writes a JSON refusal through refuse and returns false, so the handler never runs. A
 * request that passes every check carries the userid as a request attribute for the code after it.
 */
package cn.syvatec.zdygj.core.utils;

import cn.syvatec.estateplat.utils.JwtUtil;
import cn.syvatec.zdygj.core.cache.ZdyjkTokenCache;
import cn.syvatec.zdygj.core.entity.Audience;
import cn.syvatec.zdygj.core.entity.ReturnBody;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenUrlDO;
import cn.syvatec.zdygj.core.enums.MessageEnum;

import com.alibaba.fastjson.JSONObject;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * token 校验：查询参数 token 须能以 Audience 密钥解析且未过期，其 userid 须为已配置且未过期的用户，
 * 用户配置了 ip 时须与调用方 ip 一致，请求地址须在用户的接口列表中。通过时把 userid 放入请求属性 userid。
 */
public class TokenInterceptor extends HandlerInterceptorAdapter {
    private static final Logger log = LoggerFactory.getLogger(TokenInterceptor.class);

    @Autowired
    private Audience audience;

    @Autowired
    private ZdyjkTokenCache zdyjkTokenCache;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
        String token = request.getParameter("token");
        if (StringUtils.isBlank(token)) {
            // A blank token gets the same code as an expired one, so the caller cannot tell a
            // missing token from an expired one.
            return refuse(response, MessageEnum.MSG_70009);
        }
        Claims claims;
        try {
            // ExpiredJwtException is a subtype of JwtException in jjwt, so it must be caught first
            // to get its own code; if the order were swapped, an expired token would be reported
            // as malformed.
            claims = JwtUtil.parseJWT(token, audience.getBase64Secret());
        } catch (ExpiredJwtException e) {
            return refuse(response, MessageEnum.MSG_70009);
        } catch (JwtException | IllegalArgumentException e) {
            // Any other parse failure, including an IllegalArgumentException, is logged with its
            // message and answered as an invalid token.
            log.error("token解析错误：{}", e.getMessage());
            return refuse(response, MessageEnum.MSG_70010);
        }
        // MapUtils.getString gives null when the claims have no userid, and that null is passed on
        // to the cache lookup as it is.
        String userid = MapUtils.getString(claims, "userid");
        ZdyjkTokenDTO zdyjkTokenDTO = zdyjkTokenCache.getTokenConfig(userid);
        if (zdyjkTokenDTO == null) {
            return refuse(response, MessageEnum.MSG_70014);
        }
        // A null limitdate means the user never expires; a limitdate equal to the current instant
        // already counts as expired, because after is strict.
        if (zdyjkTokenDTO.getLimitdate() != null && !zdyjkTokenDTO.getLimitdate().after(new Date())) {
            return refuse(response, MessageEnum.MSG_70012);
        }
        // A blank configured ip turns this check off; otherwise the caller address from IpUtil
        // must equal it exactly as text.
        if (StringUtils.isNotBlank(zdyjkTokenDTO.getIp()) && !StringUtils.equals(zdyjkTokenDTO.getIp(), IpUtil.getIpAddress(request))) {
            return refuse(response, MessageEnum.MSG_70011);
        }
        String uri = request.getRequestURI();
        boolean granted = false;
        // Matching is by exact string on the full request URI, context path included, with no
        // patterns or prefixes. For example, /zdygj/third/a is granted only by a url entry of
        // exactly /zdygj/third/a. An empty or null list refuses every path.
        if (CollectionUtils.isNotEmpty(zdyjkTokenDTO.getZdyjkTokenUrlDOList())) {
            for (ZdyjkTokenUrlDO zdyjkTokenUrlDO : zdyjkTokenDTO.getZdyjkTokenUrlDOList()) {
                if (StringUtils.equals(zdyjkTokenUrlDO.getUrl(), uri)) {
                    granted = true;
                    break;
                }
            }
        }
        if (!granted) {
            return refuse(response, MessageEnum.MSG_70013);
        }
        // Reached only after all checks have passed; handlers read the caller's id from the
        // attribute userid.
        request.setAttribute("userid", userid);
        return true;
    }

    /**
     * 写出拒绝结果（head 中 statusCode、msg），请求不再继续
     */
    private boolean refuse(HttpServletResponse response, MessageEnum messageEnum) throws IOException {
        // No HTTP status is set, so the refusal is carried only by statusCode and msg in the JSON
        // head; returning false ends the request before the handler.
        ReturnBody returnBody = new ReturnBody();
        returnBody.getHead().put("statusCode", messageEnum.getCode());
        returnBody.getHead().put("msg", messageEnum.getMessage());
        // The encoding has to be set before getWriter is called, otherwise the writer uses the
        // container's default charset for the message text.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(JSONObject.toJSONString(returnBody));
        return false;
    }
}
