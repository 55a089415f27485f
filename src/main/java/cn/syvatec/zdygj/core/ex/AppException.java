/*
 * Unchecked exception carrying an integer error code, readable through getCode.
 */
package cn.syvatec.zdygj.core.ex;

/**
 * 应用异常：带错误码的运行时异常，其余异常类都由它派生
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public AppException(String message) {
        // Messages without an explicit code get code 0.
        this(0, message);
    }

    public AppException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
