/*
 * Supplies shared plumbing for controllers: a logger named after the concrete subclass, the
 * injected Repo and EntityMapper, helpers that build success/msg maps, and addLayUiCode.
 * addLayUiCode turns a Spring Data Page into the map shape a Layui table reads. Subclasses page
 * through repository, then pass the Page to addLayUiCode before wrapping it in a result.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.page.repository.Repo;

import com.alibaba.fastjson.JSONObject;
import com.gtis.plat.vo.PfOrganVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;

public class BaseController<T> {
    /************************
     *       日志          *
     ************************/
    protected final Logger LOGGER = LoggerFactory.getLogger(getClass());


    /************************
     *  静态变量            *
     ************************/
    protected static List<PfOrganVo> staticPfOrganList = new ArrayList<>();

    public static final int LAYUI_SUCCESS_CODE = 0;


    /************************
     *        基础service    *
     ************************/
    @Autowired
    protected Repo repository;

    @Autowired
    protected EntityMapper entityMapper;

    /**
     * Picks a default Chinese message from the flag, then delegates to the two-argument overload.
     */
    protected Map<String, Object> result(boolean status) {
        String msg = "操作失败!";
        if (status) {
            msg = "操作成功!";
        }
        return result(status, msg);

    }

    protected Map<String, Object> result(boolean status, Object msg) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", status);
        result.put("msg", msg);
        return result;
    }

    /**
     * Round-trips the Page through fastjson to get a plain map, then adds msg and code 0. Every
     * row in content is rewritten with each key in both upper and lower case and each value as a
     * string; for example, a row {"userName": 5} becomes {"USERNAME": "5", "username": "5"}. A
     * null page returns null.
     */
    public Object addLayUiCode(Page page) {

        Map map = null;
        if (page != null) {
            map = JSONObject.parseObject(JSONObject.toJSONString(page), Map.class);
            if (map != null) {
                map.put("msg", "成功");
            }
            if (map == null) {
                map = new HashMap<>(1);
                map.put("msg", "无数据");
            }
            map.put("code", LAYUI_SUCCESS_CODE);
            //map key同时设置成大写和小写
            List<Map> maplist = (List<Map>) map.get("content");
            List<Map> newMapList = new ArrayList<>();
            for (Map<String, String> datamap : maplist) {
                Map newMap = new HashMap();
                for (Map.Entry entry : datamap.entrySet()) {
                    newMap.put(entry.getKey().toString().toUpperCase(), entry.getValue().toString());
                    newMap.put(entry.getKey().toString().toLowerCase(), entry.getValue().toString());
                }
                newMapList.add(newMap);
            }
            map.put("content", newMapList);
        }
        return map;
    }
}
