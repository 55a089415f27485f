/*
 * Exception with code 54 for a missing argument; its message joins the fixed prefix, a colon and
 * the name.
 */
package cn.syvatec.zdygj.core.ex;

public class MissingArgumentException extends  AppException {

    private static final long serialVersionUID = -7415901699994334093L;
    private static final String MISSING_ARG_MSG_PREFIX = "缺失参数";

    public MissingArgumentException(String argName) {
        super(54, MISSING_ARG_MSG_PREFIX + ":" + argName);
    }
}
