/*
 * Trim node configured with prefix "SET" and suffix override ",".
 */
package cn.syvatec.zdygj.core.magic.mybatis;

public class SetSqlNode extends TrimSqlNode {

    public SetSqlNode() {
        super();
        prefix = "SET";
        suffixOverrides = ",";
    }
}
