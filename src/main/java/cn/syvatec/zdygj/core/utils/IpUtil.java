/*
 * Resolves the caller's address from a request. It prefers the proxy headers X-Forwarded-For and
 * X-Real-IP, falls back to the socket address, and maps the IPv6 loopback to 127.0.0.1.
 */
package cn.syvatec.zdygj.core.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 调用方 ip
 */
public class IpUtil {

    private static final String UNKNOWN = "unknown";

    private IpUtil() {
    }

    /**
     * 取调用方 ip：代理转发头 X-Forwarded-For 的第一个地址、X-Real-IP，否则连接地址；本机 IPv6 回环记为 127.0.0.1
     *
     * @param request 请求
     * @return ip
     */
    public static String getIpAddress(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(ip) && !UNKNOWN.equalsIgnoreCase(ip)) {
            // The header holds comma-separated addresses with the client first, so only the
            // trimmed first entry is kept.
            ip = StringUtils.trim(ip.split(",")[0]);
        } else {
            ip = request.getHeader("X-Real-IP");
        }
        // Also reached when X-Real-IP is missing or "unknown"; the connection address is used
        // then.
        if (StringUtils.isBlank(ip) || UNKNOWN.equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        // Both the full and the compressed forms of the IPv6 loopback are normalized.
        if ("0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip)) {
            ip = "127.0.0.1";
        }
        return ip;
    }
}
