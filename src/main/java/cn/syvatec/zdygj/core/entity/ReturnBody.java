/*
 * Response envelope with a header map and an arbitrary data payload.
 */
package cn.syvatec.zdygj.core.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回体：head（statusCode、msg）与 data
 */
public class ReturnBody {

    /**
     * Starts as an empty mutable map, so headers can be put without calling setHead first.
     */
    private Map<String, Object> head = new HashMap<>(4);

    private Object data;

    public Map<String, Object> getHead() {
        return head;
    }

    public void setHead(Map<String, Object> head) {
        this.head = head;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
