/*
 * Builds random upper-case hex ids by removing the dashes from a random UUID's 32 hex digits and
 * keeping the first 16 or 18.
 */
package cn.syvatec.zdygj.core.utils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 主键生成：十六进制随机串，取16位或18位
 */
public class UUIDGenerator {

    private UUIDGenerator() {
    }

    public static String generate16() {
        return generate(16);
    }

    public static String generate18() {
        return generate(18);
    }

    private static String generate(int length) {
        return StringUtils.left(UUID.randomUUID().toString().replace("-", "").toUpperCase(), length);
    }
}
