/*
 * Exception with code 2 for missing user information; its message joins the fixed prefix and the
 * given name with a colon.
 */
package cn.syvatec.zdygj.core.ex;

public class UserInformationAccessException extends  AppException {
    private static final long serialVersionUID = 48375281170088377L;
    private static final String MISSING_USER_INFORMATION = "缺失用户信息";
    public UserInformationAccessException(String argName) {
        super(2, MISSING_USER_INFORMATION + ":" + argName);
    }
}
