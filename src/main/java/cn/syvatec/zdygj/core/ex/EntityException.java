/*
 * Entity-related exception that forwards a code and message to AppException; the one-string form
 * fixes the code at 70.
 */
package cn.syvatec.zdygj.core.ex;

public class EntityException extends AppException {

    private static final long serialVersionUID = 8199716097303783442L;

    public EntityException(String message) {
        super(70, message);
    }

    public EntityException(Integer code, String message) {
        super(code, message);
    }

    /**
     * Prefixes the class simple name and a colon, e.g. User and "x" give "User:x", with code 70.
     */
    public EntityException(Class clazz, String message) {
        this(clazz.getSimpleName() + ":" + message);
    }
}
