/*
 * Turns a raw query string into a map from decoded parameter names to decoded values.
 */
package cn.syvatec.zdygj.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * URL 工具
 */
public class UrlUtils {

    private UrlUtils() {
    }

    /**
     * 解析查询串（a=1&b=2）为参数名与 UTF-8 解码后的值；为空时返回空 map
     *
     * @param queryString 查询串
     * @return 参数 map
     */
    public static Map<String, String> getUrlParams(String queryString) {
        Map<String, String> paramMap = new HashMap<>();
        if (StringUtils.isBlank(queryString)) {
            return paramMap;
        }
        try {
            // For a=1&b&c=x%3Dy&a=2 the result is a to 2, b to an empty string, c to x=y. Only the
            // first = splits a pair, a pair with no = gets an empty value, and a later duplicate
            // name overwrites an earlier one.
            for (String pair : queryString.split("&")) {
                if (StringUtils.isEmpty(pair)) {
                    continue;
                }
                int index = pair.indexOf('=');
                String name = index >= 0 ? pair.substring(0, index) : pair;
                String value = index >= 0 ? pair.substring(index + 1) : "";
                paramMap.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this checked exception is rethrown
            // unchecked; a malformed % escape throws IllegalArgumentException instead and is not
            // caught here.
            throw new IllegalStateException(e);
        }
        return paramMap;
    }
}
