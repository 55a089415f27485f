/*
 * Exception for an entity that already exists, always carrying code 72, since every constructor
 * chains to the one-string form.
 */
package cn.syvatec.zdygj.core.ex;

import java.io.Serializable;

public class EntityExistsException extends  EntityException {
    private static final long serialVersionUID = 742358011600519648L;

    public EntityExistsException(String message) {
        super(72, message);
    }

    public EntityExistsException(Class clazz, String message) {
        this(clazz.getSimpleName() + ":" + message);
    }

    /**
     * Builds "key=value" and then prefixes the class name, e.g. User, "id", 5 gives "User:id=5".
     */
    public EntityExistsException(Class clazz, String key, Serializable value) {
        this(clazz, key + "=" + value);
    }
}
