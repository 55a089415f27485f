/*
 * Exception with code 52 whose message joins the fixed prefix, a colon and the argument name; its
 * simple name matches java.lang's.
 */
package cn.syvatec.zdygj.core.ex;

public class IllegalArgumentException extends  AppException {
    private static final long serialVersionUID = 1995655314378238587L;
    private static final String ILLEGAL_ARG_MSG_PREFIX = "非法参数";
    public IllegalArgumentException(String argName) {
        super(52, ILLEGAL_ARG_MSG_PREFIX + ":" + argName);
    }
}
