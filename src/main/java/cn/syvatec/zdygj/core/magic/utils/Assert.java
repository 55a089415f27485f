/*
 * Argument checks that throw AppException with the caller's message when a value is null, a
 * condition is false, or a string is blank, meaning null, empty or whitespace only.
 */
package cn.syvatec.zdygj.core.magic.utils;

import cn.syvatec.zdygj.core.ex.AppException;

import org.apache.commons.lang3.StringUtils;

public class Assert {

    public static void isNotNull(Object object, String message){
        if(object == null){
            throw new AppException(message);
        }
    }

    public static void isTrue(boolean result, String message){
        if(!result){
            throw new AppException(message);
        }
    }

    public static void isNotBlank(String string, String message){
        if(StringUtils.isBlank(string)){
            throw new AppException(message);
        }
    }

    /**
     * A null array passes; otherwise the first blank string throws.
     */
    public static void isNotBlanks(String message, String... strings){
       if(strings != null){
           for(String string : strings){
               isNotBlank(string, message);
           }
       }
    }
}
