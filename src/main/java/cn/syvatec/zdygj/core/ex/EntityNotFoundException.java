/*
 * Exception for an entity that cannot be found, always carrying code 71, since every constructor
 * chains to the one-string form.
 */
package cn.syvatec.zdygj.core.ex;

import java.io.Serializable;

public class EntityNotFoundException extends  EntityException {

    private static final long serialVersionUID = -919405062590174599L;

    public EntityNotFoundException(String message) {
        super(71, message);
    }

    public EntityNotFoundException(Class clazz, String message) {
        this(clazz.getSimpleName() + ":" + message);
    }

    /**
     * Concatenation turns a null value into the text "null", e.g. User, "id", null gives
     * "User:id=null".
     */
    public EntityNotFoundException(Class clazz, String key, Serializable value) {
        this(clazz, key + "=" + value);
    }
}
