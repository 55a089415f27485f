package cn.syvatec.zdygj.core.magic.mybatis;

/**
 * A trim node: puts the prefix before its SQL and drops the suffixOverrides text from its end.
 */
public class TrimSqlNode {

    protected String prefix;

    protected String suffixOverrides;
}
