package cn.syvatec.zdygj.core.magic.mybatis;

import org.apache.commons.lang3.StringUtils;

/**
 * A trim node: puts the prefix before its SQL and drops the suffixOverrides text from its end.
 */
public class TrimSqlNode {

    protected String prefix;

    protected String suffixOverrides;

    /**
     * Blank SQL gives an empty string, without the prefix.
     */
    public String apply(String sql) {
        String trimmed = StringUtils.trim(sql);
        if (StringUtils.isEmpty(trimmed)) {
            return "";
        }
        if (StringUtils.isNotEmpty(suffixOverrides) && trimmed.endsWith(suffixOverrides)) {
            trimmed = StringUtils.trim(trimmed.substring(0, trimmed.length() - suffixOverrides.length()));
        }
        if (StringUtils.isNotEmpty(prefix)) {
            trimmed = prefix + " " + trimmed;
        }
        return trimmed;
    }
}
