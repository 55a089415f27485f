/*
 * Picks a CryptHandler for a value by its runtime type and returns a shared instance from a static
 * map filled once when the class loads. Handlers for containers call back into getCryptHandler for
 * each element, so recursion through arrays, lists and beans all runs through this lookup.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.handler;

import cn.syvatec.zdygj.core.annotations.Crypt;
import cn.syvatec.zdygj.core.cryption.mybatis.CryptUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CryptHandlerFactory {

    private static Map<String,CryptHandler> handlerMap = new ConcurrentHashMap<>(6);

    static {
        registerHandler();
    }

    /**
     * Runs once from the static block; the keys put here must match the strings returned by
     * getHandlerKey.
     */
    private static void registerHandler(){
        handlerMap.put("EMPTY_HANDLER",new EmptyCryptHandler());
        handlerMap.put("STRING_HANDLER",new StringCryptHandler());
        handlerMap.put("LIST_HANDLER",new ListCryptHandler());
        handlerMap.put("ARRAY_HANDLER",new ArrayCryptHandler());
        handlerMap.put("BEAN_HANDLER",new BeanCryptHandler());
        handlerMap.put("MAP_HANDLER",new EmptyCryptHandler());
    }

    /**
     * Never returns null, since every key getHandlerKey can produce is registered.
     */
    public static CryptHandler getCryptHandler(Object obj, Crypt crypt){
        return handlerMap.get(getHandlerKey(obj,crypt));
    }
    /**
     * Order matters: null values and ignored classes come first, and a String with no Crypt
     * annotation passes through. Map is tested before the other types, so a map is returned
     * unchanged by an EmptyCryptHandler.
     */
    private static String getHandlerKey(Object obj, Crypt crypt){
        if (obj == null || CryptUtil.inIgnoreClass(obj.getClass())) {
            return "EMPTY_HANDLER";
        }
        if ((obj instanceof String) && crypt == null) {
            return "EMPTY_HANDLER";
        }
        if (obj instanceof Map) {
            return "MAP_HANDLER";
        }
        if (obj instanceof String) {
            return "STRING_HANDLER";
        }
        if (obj instanceof List) {
            return "LIST_HANDLER";
        }
        if (obj.getClass().isArray()) {
            return "ARRAY_HANDLER";
        }
        return "BEAN_HANDLER";
    }


}
