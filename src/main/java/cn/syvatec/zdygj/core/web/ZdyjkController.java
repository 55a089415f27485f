/*
 * Spring MVC controller for configurable interfaces. Admin endpoints under /v1.0/zdyjk save, read,
 * page, switch, test, delete, export and import interface configurations, and list the JSON key
 * paths of sample payloads. The dispatch endpoints /zdyjk/{version}/{module}/{method} (POST and
 * GET) look a configuration up by the joined path and run it through the same steps:
 * required-field check, switch check, token resolution and execution by ZdyjkService. When a log
 * type is configured, they then write a log record on a background thread. Persistence and JSON
 * work go to ZdyjkService and JsonStructService; the delegates supply the selectable token, log,
 * method and encryption modes.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.entity.zdyjk.HlwZdyjkQO;
import cn.syvatec.zdygj.core.entity.zdyjk.OfficeExportDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkCxtjDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkCxtjViewDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkViewDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkZdxxDO;
import cn.syvatec.zdygj.core.service.JsonStructService;
import cn.syvatec.zdygj.core.service.ZdyjkService;
import cn.syvatec.zdygj.core.service.jkzhmethod.GetMethodDelegate;
import cn.syvatec.zdygj.core.service.jkzhtoken.GetTokenHandlerDelegate;
import cn.syvatec.zdygj.core.utils.ExportExcelUtils;
import cn.syvatec.zdygj.core.utils.IpUtil;
import cn.syvatec.zdygj.core.utils.UrlUtils;
import cn.syvatec.zdygj.core.vo.CommonResultVO;
import cn.syvatec.zdygj.core.vo.HlwZdyjkLogVO;
import cn.syvatec.zdygj.thirdLog.AbstractLog;
import cn.syvatec.zdygj.thirdLog.GetLogDelegate;
import cn.syvatec.zdygj.thirdencypt.GetEncryptDelegate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import cn.syvatec.zdygj.core.utils.UUIDGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONTokener;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.Base64Utils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
public class ZdyjkController extends BaseController {

    @Autowired
    private ZdyjkService zdyjkService;

    /**
     * Used here only to list the available token modes for the configuration screen.
     */
    @Autowired
    private GetTokenHandlerDelegate getTokenHandlerDelegate;

    /**
     * Its log map is keyed by a configuration's logtype and picks the logger that the dispatch
     * endpoints run.
     */
    @Autowired
    private GetLogDelegate getLogDelegate;

    @Autowired
    private GetMethodDelegate getMethodDelegate;

    @Autowired
    private GetEncryptDelegate getEncryptDelegate;

    /**
     * Walks and rebuilds JSON: key-path collection for the field pickers, and template-driven
     * conversion for the address and conversion-test endpoints.
     */
    @Autowired
    private JsonStructService jsonStructService;

    /**
     * Defaults to empty when print.path is not set. It is joined directly to the template file
     * name, so a configured value needs a trailing path separator.
     */
    @Value("${print.path:}")
    private String printPath;

    /**
     * 保存自定义接口
     */
    @ResponseBody
    @RequestMapping(value = "/v1.0/zdyjk/save", method = RequestMethod.POST)
    public CommonResultVO saveZdyjk(@RequestBody String zdyjkJson) {
        // The body is parsed with fastjson into the DTO, which also carries the condition and
        // field lists saved after the main record.
        ZdyjkDTO zdyjkDTO = JSONObject.parseObject(zdyjkJson, ZdyjkDTO.class);
        try {
            // zxsql arrives as Base64 of URL-encoded text. It is Base64-decoded into a String
            // (platform charset), then URL-decoded as UTF-8; for example URL text "a%20b" becomes
            // "a b". Any failure here, such as malformed Base64 or a bad escape, is rethrown as
            // AppException carrying the original message.
            zdyjkDTO.setZxsql(URLDecoder.decode(new String(Base64Utils.decodeFromString(zdyjkDTO.getZxsql())), "UTF-8"));
        } catch (Exception e) {
            throw new AppException(e.getMessage());
        }
        ZdyjkDO zdyjkDO = new ZdyjkDO();
        BeanUtils.copyProperties(zdyjkDTO, zdyjkDO);
        // A blank id means a new record: it gets a generated id and cjsj is stamped. Otherwise the
        // existing id is kept and only bgsj is stamped.
        if (StringUtils.isBlank(zdyjkDO.getId())) {
            //新建
            zdyjkDO.setId(UUIDGenerator.generate18());
            zdyjkDO.setCjsj(new Date());
        } else {
            //修改
            zdyjkDO.setBgsj(new Date());
        }
        // The main record is saved first because the condition and field saves below need its id,
        // which for a new record exists only after the branch above.
        zdyjkService.saveZdyjk(zdyjkDO);
        zdyjkService.saveZdyjkCxtj(zdyjkDTO.getZdyjkCxtjDOList(), zdyjkDO.getId());
        zdyjkService.saveZdyjkZdxx(zdyjkDTO.getZdyjkZdxxDOList(), zdyjkDO.getId());
        return CommonResultVO.success("");
    }

    /**
     * 获取json中值节点
     */
    @RequestMapping(value = "/v1.0/zdyjk/get/zdlist", method = RequestMethod.POST)
    @ResponseBody
    public Object getZdList(@RequestBody String zdyjkJson) {
        // JSONTokener reads only the first value, just to tell an array from an object. The real
        // parsing is done with fastjson below.
        Object json = "";
        if (StringUtils.isNotBlank(zdyjkJson)) {
            json = new JSONTokener(zdyjkJson).nextValue();
        }
        List<Map> resultList = new ArrayList<>();
        if (json instanceof org.json.JSONArray) {
            // An array has no keys of its own, so it is wrapped under "data" before key
            // collection. The bare "data" path is then dropped and the leading "data." removed
            // from the rest, so ids are relative to the array elements.
            JSONObject sourceObject = new JSONObject();
            //按照集合处理
            sourceObject.put("data", JSONObject.parseArray(zdyjkJson));
            Set<String> sourceSet = new HashSet<>();
            jsonStructService.getAllJsonKeys(sourceObject, "", sourceSet, true);
            for (String source : sourceSet) {
                if (StringUtils.equals(source, "data")) {
                    continue;
                }
                Map map = new HashMap<>();
                map.put("id", source.replaceFirst("data.", ""));
                resultList.add(map);
            }

        } else {
            // The non-array branch also receives a blank body, because json stays the empty string
            // and fails the instanceof test.
            JSONObject sourceObject = JSON.parseObject(zdyjkJson);
            Set<String> sourceSet = new HashSet<>();
            jsonStructService.getAllJsonKeys(sourceObject, "", sourceSet, true);
            for (String source : sourceSet) {
                Map map = new HashMap<>();
                map.put("id", source);
                resultList.add(map);
            }
        }
        return CommonResultVO.success(resultList);
    }

    /**
     * 获取json中地址值
     */
    @RequestMapping(value = "/v1.0/zdyjk/get/dzzd", method = RequestMethod.POST)
    @ResponseBody
    public Object getDzJson(String bzjson, String mbjson) {
        // A blank bzjson returns success with no data, so the blank check just below always
        // passes.
        if (StringUtils.isBlank(bzjson)) {
            return CommonResultVO.success();
        }
        Object json = "";
        if (StringUtils.isNotBlank(bzjson)) {
            json = new JSONTokener(bzjson).nextValue();
        }
        List<Map> resultList = new ArrayList<>();
        if (json instanceof org.json.JSONArray) {
            JSONObject sourceObject = new JSONObject();
            // In the array case, both the source (bzjson) and the template (mbjson) are wrapped
            // under "data" so that paths line up between them.
            sourceObject.put("data", JSONObject.parseArray(bzjson));
            Object mbjsonObject = "";
            if (StringUtils.isNotBlank(mbjson)) {
                mbjsonObject = new JSONTokener(mbjson).nextValue();
            }
            JSONObject tempObject = new JSONObject();
            // A template that is not an array, including a blank one, goes to parseObject.
            if (mbjsonObject instanceof org.json.JSONArray) {
                tempObject.put("data", JSONObject.parseArray(mbjson));
            } else {
                tempObject.put("data", JSONObject.parseObject(mbjson));
            }
            JSONObject bzcrObject;
            try {
                // addValuePath prefixes the template's value paths with "data." so they point into
                // the wrapped source. convertJsonToJson then builds the result shaped by the
                // template, and its keys are listed below.
                bzcrObject = jsonStructService.convertJsonToJson(jsonStructService.addValuePath("data.", tempObject).toJSONString(), sourceObject, null);
            } catch (Exception e) {
                // Conversion errors are reported with a fixed prefix plus the original message
                // instead of a raw exception.
                throw new AppException("组织传入参数异常：" + e.getMessage());
            }
            Set<String> sourceSet = new HashSet<>();
            // The last argument is false here, while getZdList passes true, so the key set may
            // differ for the same JSON.
            jsonStructService.getAllJsonKeys(bzcrObject, "", sourceSet, false);
            for (String source : sourceSet) {
                if (StringUtils.equals(source, "data")) {
                    continue;
                }
                Map map = new HashMap<>();
                map.put("id", source.replaceFirst("data.", ""));
                resultList.add(map);
            }

        } else {
            JSONObject bzcrObject;
            try {
                // In the object case, mbjson is used as the template unchanged and bzjson as the
                // source, with no "data" wrapping or prefix stripping.
                bzcrObject = jsonStructService.convertJsonToJson(mbjson, JSON.parseObject(bzjson), null);
            } catch (Exception e) {
                throw new AppException("组织传入参数异常：" + e.getMessage());
            }
            Set<String> sourceSet = new HashSet<>();
            jsonStructService.getAllJsonKeys(bzcrObject, "", sourceSet, false);
            for (String source : sourceSet) {
                Map map = new HashMap<>();
                map.put("id", source);
                resultList.add(map);
            }
        }
        return CommonResultVO.success(resultList);
    }

    /**
     * 获取json中值节点对象
     */
    @RequestMapping(value = "/v1.0/zdyjk/get/zdlist/pcdx", method = RequestMethod.POST)
    @ResponseBody
    public Object getZdListPcdx(@RequestBody String zdyjkJson) {
        // Same as getZdList except for one place: for a plain object, getAllJsonKeys is called
        // with false instead of true. Arrays are handled identically.
        Object json = "";
        if (StringUtils.isNotBlank(zdyjkJson)) {
            json = new JSONTokener(zdyjkJson).nextValue();
        }
        List<Map> resultList = new ArrayList<>();
        if (json instanceof org.json.JSONArray) {
            JSONObject sourceObject = new JSONObject();
            //按照集合处理
            sourceObject.put("data", JSONObject.parseArray(zdyjkJson));
            Set<String> sourceSet = new HashSet<>();
            jsonStructService.getAllJsonKeys(sourceObject, "", sourceSet, true);
            for (String source : sourceSet) {
                if (StringUtils.equals(source, "data")) {
                    continue;
                }
                Map map = new HashMap<>();
                map.put("id", source.replaceFirst("data.", ""));
                resultList.add(map);
            }

        } else {
            JSONObject sourceObject = JSON.parseObject(zdyjkJson);
            Set<String> sourceSet = new HashSet<>();
            // This false flag is the only difference from getZdList.
            jsonStructService.getAllJsonKeys(sourceObject, "", sourceSet, false);
            for (String source : sourceSet) {
                Map map = new HashMap<>();
                map.put("id", source);
                resultList.add(map);
            }
        }
        return CommonResultVO.success(resultList);
    }

    /**
     * 检查自定义接口
     *
     * @return 检查返回信息
     */
    @RequestMapping(value = "/v1.0/zdyjk/save/check", method = RequestMethod.POST)
    @ResponseBody
    public Object checkZdyjk(@RequestBody String zdyjkJson) {
        ZdyjkDTO zdyjkDTO = JSON.parseObject(zdyjkJson, ZdyjkDTO.class);
        // The check result is wrapped in success; how problems are reported is up to checkZdyjk.
        return CommonResultVO.success(zdyjkService.checkZdyjk(zdyjkDTO));
    }

    /**
     * 获取出参json
     */
    @RequestMapping(value = "/v1.0/zdyjk/ccjson/get", method = RequestMethod.POST)
    @ResponseBody
    public Object ccjsonGet(@RequestBody String zdyjkJson) {
        ZdyjkDTO zdyjkDTO = JSON.parseObject(zdyjkJson, ZdyjkDTO.class);
        return CommonResultVO.success(zdyjkService.ccjsonGet(zdyjkDTO));
    }

    /**
     * 获取所有自定义接口
     */
    @RequestMapping(value = "/v1.0/zdyjk/list", method = RequestMethod.GET)
    @ResponseBody
    public CommonResultVO listZdyjk() {
        return CommonResultVO.success(zdyjkService.listAllZdyjk());
    }

    /**
     * 分页查询自定义接口
     */
    @RequestMapping(value = "/v1.0/zdyjk/page", method = RequestMethod.POST)
    @ResponseBody
    public Object pageZdyjk(@RequestBody HlwZdyjkQO hlwZdyjkQO) {
        // The client sends a 1-based page and PageRequest is 0-based, so page 1 becomes index 0.
        // Page 0 or less gives a negative index, which PageRequest rejects with
        // IllegalArgumentException.
        Pageable pageable = new PageRequest(hlwZdyjkQO.getPage() - 1, hlwZdyjkQO.getSize());
        // The named paging query "selectZdyjkByPage" receives the whole query object as its
        // parameter.
        return CommonResultVO.success(addLayUiCode(repository.selectPaging("selectZdyjkByPage", hlwZdyjkQO, pageable)));
    }

    /**
     * 接口开关变更
     */
    @RequestMapping(value = "/v1.0/zdyjk/jkkg/change", method = RequestMethod.POST)
    @ResponseBody
    public Object jkkgChange(String id, String jkkg) {
        // Both values are passed through as they arrive. The dispatch endpoints treat only jkkg
        // "1" as switched on.
        zdyjkService.jkkgChange(id, jkkg);
        return CommonResultVO.success();
    }

    /**
     * 接口综合
     */
    @PostMapping(value = "/zdyjk/{version}/{module}/{method}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Object jkzh(@PathVariable(value = "version") String version,
                       @PathVariable(value = "module") String module,
                       @PathVariable(value = "method") String method,
                       @RequestBody String data,
                       @RequestParam(value = "tokenvalue", required = false) String tokenvalue,
                       @RequestParam(value = "tokenname", required = false) String tokenname,
                       HttpServletRequest request) {
        // The configuration key is rebuilt from the path variables; for example POST
        // /zdyjk/v1/user/list looks up crlj "/v1/user/list".
        String crurl = "/" + version + "/" + module + "/" + method;
        LOGGER.info(crurl + "调用开始，调用方：" + request.getAttribute("userid") + " 调用方ip:" + IpUtil.getIpAddress(request));
        ZdyjkDO zdyjkDO = new ZdyjkDO();
        zdyjkDO.setCrlj(crurl);
        // Matches by crlj. If several configurations match, only the first in the returned list is
        // used.
        List<ZdyjkDO> zdyjkDOList = zdyjkService.listZdyjk(zdyjkDO);
        if (CollectionUtils.isEmpty(zdyjkDOList)) {
            throw new AppException("指定接口未配置，请确认配置链接！");
        }
        //必填验证
        String check = zdyjkService.checkBtyz(zdyjkDOList.get(0), data, UrlUtils.getUrlParams(request.getQueryString()));
        if (StringUtils.isNotBlank(check)) {
            throw new AppException(check);
        }
        ZdyjkDO zdyjk = zdyjkDOList.get(0);
        // Only the exact string "1" counts as switched on; null or any other value is rejected.
        if (!StringUtils.equals("1", zdyjk.getJkkg())) {
            throw new AppException("指定接口未开启，请确认接口配置！");
        }
        // For jktype "jk" with a configured zdtoken, the stored token replaces any
        // tokenvalue/tokenname sent in the query string. Otherwise the caller's values, possibly
        // null, are used.
        if (StringUtils.equals(zdyjk.getJktype(), "jk") && StringUtils.isNotBlank(zdyjk.getZdtoken())) {
            Map tokenMap = zdyjkService.getZdToken(zdyjk.getZdtoken());
            tokenvalue = MapUtils.getString(tokenMap, "tokenValue");
            tokenname = MapUtils.getString(tokenMap, "tokenName");
        }
        // The query string is parsed again and passed as parameters to execution; the earlier
        // parse served only the required-field check.
        Map param = UrlUtils.getUrlParams(request.getQueryString());
        String returnJson = zdyjkService.getReturnJsonByZdyjk(zdyjk, data, tokenvalue, tokenname, param);
        if (StringUtils.isNotBlank(zdyjk.getLogtype())) {
            // An unknown logtype yields null and logging is silently skipped.
            AbstractLog abstractLog = getLogDelegate.getLogMap().get(zdyjk.getLogtype());
            if (abstractLog != null) {
                // User id and query string are copied before the thread starts, because the
                // servlet request must not be read after the request completes.
                String userid = Objects.toString(request.getAttribute("userid"), null);
                String queryString = request.getQueryString();
                // Logging runs on a new thread per call, so it does not delay the response, and
                // its exceptions never reach the caller.
                new Thread(() -> {
                    HlwZdyjkLogVO hlwZdyjkLogVO = new HlwZdyjkLogVO();
                    hlwZdyjkLogVO.setJkid(zdyjkDOList.get(0).getId());
                    hlwZdyjkLogVO.setUserid(userid);
                    hlwZdyjkLogVO.setHead(queryString);
                    hlwZdyjkLogVO.setBody(data);
                    hlwZdyjkLogVO.setDysj(new Date());
                    hlwZdyjkLogVO.setJkmc(zdyjkDOList.get(0).getJkmc());
                    hlwZdyjkLogVO.setCrlj(zdyjkDOList.get(0).getCrlj());
                    hlwZdyjkLogVO.setResult(returnJson);
                    abstractLog.run(hlwZdyjkLogVO);
                }).start();
            }
        }
        LOGGER.info(crurl + "调用结束，调用方：" + request.getAttribute("userid") + " 调用方ip:" + IpUtil.getIpAddress(request) + returnJson);
        // fastjson's toJSON returns a String unchanged, so the body is the service's returnJson
        // text, sent with the JSON content type declared above.
        return JSONObject.toJSON(returnJson);
    }


    /**
     * GET接口综合
     */
    @GetMapping(value = "/zdyjk/{version}/{module}/{method}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Object jkzhGet(@PathVariable(value = "version") String version,
                          @PathVariable(value = "module") String module,
                          @PathVariable(value = "method") String method,
                          @RequestParam(value = "tokenvalue", required = false) String tokenvalue,
                          @RequestParam(value = "tokenname", required = false) String tokenname,
                          HttpServletRequest request) {
        String crurl = "/" + version + "/" + module + "/" + method;
        LOGGER.info(crurl + "调用开始，调用方：" + request.getAttribute("userid") + " 调用方ip:" + IpUtil.getIpAddress(request));
        // GET has no body, so the fixed "{}" stands in as the payload for the required-field check
        // and execution; only query parameters can supply values.
        String data = "{}";
        ZdyjkDO zdyjkDO = new ZdyjkDO();
        zdyjkDO.setCrlj(crurl);
        List<ZdyjkDO> zdyjkDOList = zdyjkService.listZdyjk(zdyjkDO);
        if (CollectionUtils.isEmpty(zdyjkDOList)) {
            throw new AppException("指定接口未配置，请确认配置链接！");
        }
        //必填验证
        String check = zdyjkService.checkBtyz(zdyjkDOList.get(0), data, UrlUtils.getUrlParams(request.getQueryString()));
        if (StringUtils.isNotBlank(check)) {
            throw new AppException(check);
        }
        ZdyjkDO zdyjk = zdyjkDOList.get(0);
        if (!StringUtils.equals("1", zdyjk.getJkkg())) {
            throw new AppException("指定接口未开启，请确认接口配置！");
        }
        if (StringUtils.equals(zdyjk.getJktype(), "jk") && StringUtils.isNotBlank(zdyjk.getZdtoken())) {
            Map tokenMap = zdyjkService.getZdToken(zdyjk.getZdtoken());
            tokenvalue = MapUtils.getString(tokenMap, "tokenValue");
            tokenname = MapUtils.getString(tokenMap, "tokenName");
        }
        Map param = UrlUtils.getUrlParams(request.getQueryString());
        String returnJson = zdyjkService.getReturnJsonByZdyjk(zdyjk, data, tokenvalue, tokenname, param);
        if (StringUtils.isNotBlank(zdyjk.getLogtype())) {
            AbstractLog abstractLog = getLogDelegate.getLogMap().get(zdyjk.getLogtype());
            if (abstractLog != null) {
                String userid = Objects.toString(request.getAttribute("userid"), null);
                String queryString = request.getQueryString();
                new Thread(() -> {
                    HlwZdyjkLogVO hlwZdyjkLogVO = new HlwZdyjkLogVO();
                    hlwZdyjkLogVO.setJkid(zdyjkDOList.get(0).getId());
                    hlwZdyjkLogVO.setUserid(userid);
                    hlwZdyjkLogVO.setHead(queryString);
                    // Unlike the POST variant, the log body is empty and jkmc and crlj are not set
                    // on the record.
                    hlwZdyjkLogVO.setBody("");
                    hlwZdyjkLogVO.setDysj(new Date());
                    hlwZdyjkLogVO.setResult(returnJson);
                    abstractLog.run(hlwZdyjkLogVO);
                }).start();
            }
        }
        LOGGER.info(crurl + "调用结束，调用方：" + request.getAttribute("userid") + " 调用方ip:" + IpUtil.getIpAddress(request) + returnJson);
        return JSONObject.toJSON(returnJson);
    }

    /**
     * 接口综合测试
     */
    @RequestMapping(value = "/v1.0/zdyjk/test/jkzh/{id}", method = RequestMethod.GET, produces = "application/json;charset=utf-8")
    @ResponseBody
    public Object jkzhTest(@PathVariable("id") String id) {
        // Runs a stored configuration with its own saved crjson as the body and its header string
        // parsed as query parameters, then records the outcome on the configuration.
        ZdyjkDO zdyjkDO = zdyjkService.queryZdyjk(id);
        String result = "";
        try {
            if (zdyjkDO == null) {
                // Thrown inside the try, so the catch turns it into the returned message. With no
                // record, nothing is saved.
                throw new AppException("指定接口未配置，请确认配置链接！");
            }
            //必填验证
            String check = zdyjkService.checkBtyz(zdyjkDO, zdyjkDO.getCrjson(), UrlUtils.getUrlParams(zdyjkDO.getHeader()));
            if (StringUtils.isNotBlank(check)) {
                throw new AppException(check);
            }
            // Tokens start empty rather than coming from the request; only a configured zdtoken
            // fills them.
            String tokenvalue = "";
            String tokenname = "";
            if (StringUtils.equals(zdyjkDO.getJktype(), "jk") && StringUtils.isNotBlank(zdyjkDO.getZdtoken())) {
                Map tokenMap = zdyjkService.getZdToken(zdyjkDO.getZdtoken());
                tokenvalue = MapUtils.getString(tokenMap, "tokenValue");
                tokenname = MapUtils.getString(tokenMap, "tokenName");
            }
            Map param = UrlUtils.getUrlParams(zdyjkDO.getHeader());
            result = zdyjkService.getReturnJsonByZdyjk(zdyjkDO, zdyjkDO.getCrjson(), tokenvalue, tokenname, param);
            // On success, jkzt is "1" and jkztmsg holds the full result. On any exception, jkzt is
            // "0" and jkztmsg holds the message.
            zdyjkDO.setJkzt("1");
            zdyjkDO.setJkztmsg(result);
        } catch (Exception e) {
            result = e.getMessage();
            if (zdyjkDO != null) {
                zdyjkDO.setJkzt("0");
                zdyjkDO.setJkztmsg(e.getMessage());
            }
        }
        if (zdyjkDO != null) {
            // Saving persists the test status on the existing record. A failure inside this save
            // is not caught and propagates.
            zdyjkService.saveZdyjk(zdyjkDO);
        }
        // Always wrapped in success, even when the test failed; the caller must read the message
        // or the stored jkzt.
        return CommonResultVO.success(result);
    }

    /**
     * 获取所有token模式值
     */
    @RequestMapping(value = "/v1.0/zdyjk/gettoken/keyvalue", method = RequestMethod.GET)
    @ResponseBody
    public Object getTokenKeyValue() {
        // Lists the token modes a configuration can choose for zdtoken handling.
        return CommonResultVO.success(getTokenHandlerDelegate.getKeyAndValue());
    }

    /**
     * 获取所有日志模式值
     */
    @RequestMapping(value = "/v1.0/zdyjk/getlog/keyvalue", method = RequestMethod.GET)
    @ResponseBody
    public Object getLogKeyValue() {
        // Lists the log modes; a chosen key becomes a configuration's logtype.
        return CommonResultVO.success(getLogDelegate.getKeyAndValue());
    }

    /**
     * 获取所有执行方式
     */
    @RequestMapping(value = "/v1.0/zdyjk/method/descript", method = RequestMethod.GET)
    @ResponseBody
    public Object getMethodDescript() {
        return CommonResultVO.success(getMethodDelegate.getDescriptMap());
    }

    /**
     * 加解密方式
     */
    @RequestMapping(value = "/v1.0/zdyjk/encrypt/descript", method = RequestMethod.GET)
    @ResponseBody
    public Object getEncryptDescript() {
        // Lists the encryption modes in the shape the delegate provides.
        return CommonResultVO.success(getEncryptDelegate.getEncyptMapList());
    }

    /**
     * 测试json转换
     */
    @RequestMapping(value = "/v1.0/zdyjk/convert/test", method = RequestMethod.POST)
    @ResponseBody
    public Object getDestJson(String sourceJson, String destJson) {
        // Both JSON strings are required; blank values are rejected before any parsing.
        if (StringUtils.isAnyBlank(sourceJson, destJson)) {
            throw new AppException("参数错误！");
        }
        // sourceJson must be a JSON object, not an array. destJson is the template the result
        // follows.
        return CommonResultVO.success(jsonStructService.convertJsonToJson(destJson, JSONObject.parseObject(sourceJson), null));
    }

    /**
     * 获取自定义接口
     */
    @RequestMapping(value = "/v1.0/zdyjk/query", method = RequestMethod.GET)
    @ResponseBody
    public ZdyjkDO queryZdyjk(String jkid) {
        // Returns the record directly, without the CommonResultVO wrapper the other endpoints use;
        // an unknown id yields an empty body.
        return zdyjkService.queryZdyjk(jkid);
    }

    /**
     * 获取自定义接口
     */
    @RequestMapping(value = "/v1.0/zdyjk/get", method = RequestMethod.GET)
    @ResponseBody
    public Object getZdyjk(String jkid) {
        ZdyjkViewDTO zdyjkViewDTO = new ZdyjkViewDTO();
        ZdyjkDO zdyjkDO = zdyjkService.queryZdyjk(jkid);
        // An unknown id gives success with no data rather than an error.
        if (zdyjkDO == null) {
            return CommonResultVO.success();
        }
        BeanUtils.copyProperties(zdyjkDO, zdyjkViewDTO);
        List<ZdyjkCxtjDO> zdyjkCxtjDOList = zdyjkService.listZdyjkCxtj(jkid);
        List<ZdyjkZdxxDO> zdyjkZdxxDOList = zdyjkService.listZdyjkZdxx(jkid);
        List<ZdyjkCxtjViewDTO> zdyjkCxtjViewDTOList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(zdyjkCxtjDOList)) {
            // For each query condition, the first field entry with the same zdid supplies sfbt,
            // zddm and sign. Conditions without a match keep those unset. The scan is conditions
            // times fields.
            for (ZdyjkCxtjDO zdyjkCxtjDO : zdyjkCxtjDOList) {
                ZdyjkCxtjViewDTO zdyjkCxtjViewDTO = new ZdyjkCxtjViewDTO();
                BeanUtils.copyProperties(zdyjkCxtjDO, zdyjkCxtjViewDTO);
                if (CollectionUtils.isNotEmpty(zdyjkZdxxDOList)) {
                    for (ZdyjkZdxxDO zdyjkZdxxDO : zdyjkZdxxDOList) {
                        if (StringUtils.equals(zdyjkCxtjDO.getZdid(), zdyjkZdxxDO.getZdid())) {
                            zdyjkCxtjViewDTO.setSfbt(zdyjkZdxxDO.getSfbt());
                            zdyjkCxtjViewDTO.setZddm(zdyjkZdxxDO.getZddm());
                            zdyjkCxtjViewDTO.setSign(zdyjkZdxxDO.getSign());
                            break;
                        }
                    }
                }

                zdyjkCxtjViewDTOList.add(zdyjkCxtjViewDTO);
            }
        }
        zdyjkViewDTO.setZdyjkCxtjDOList(zdyjkCxtjViewDTOList);
        // The full field list is returned as well, including fields that matched no condition.
        zdyjkViewDTO.setZdyjkZdxxDOList(zdyjkZdxxDOList);
        return CommonResultVO.success(zdyjkViewDTO);
    }

    /**
     * 删除自定义接口
     */
    @RequestMapping(value = "/v1.0/zdyjk/delete", method = RequestMethod.GET)
    @ResponseBody
    public Object deleteZdyjk(String jkid) {
        zdyjkService.deleteZdyjk(jkid);
        return CommonResultVO.success();
    }

    /**
     * 校验插入链接是否重复
     */
    @RequestMapping(value = "/v1.0/zdyjk/check/crlj", method = RequestMethod.GET)
    @ResponseBody
    public Object checkCrlj(String crlj, String id) {
        return CommonResultVO.success(zdyjkService.checkCrlj(crlj, id));
    }

    /**
     * 获取自定义接口对应查询条件
     */
    @RequestMapping(value = "/v1.0/zdyjk/cxtj/list", method = RequestMethod.GET)
    @ResponseBody
    public List<ZdyjkCxtjDO> listZdyjkCxtj(String jkid) {
        return zdyjkService.listZdyjkCxtj(jkid);
    }

    /**
     * 导出接口配置信息
     */
    @RequestMapping(value = "/v1.0/zdyjk/doc/export", method = RequestMethod.GET)
    @ResponseBody
    public void exportApiDocs(HttpServletResponse response, String jkid) {
        ZdyjkDO zdyjkDO = zdyjkService.queryZdyjk(jkid);
        // A missing record and export data without "xmlData" both end in the same "not found"
        // error below.
        Map<String, String> data = zdyjkDO != null ? zdyjkService.getJkExportData(zdyjkDO) : null;
        if (data != null && data.containsKey("xmlData")) {
            String xmlData = data.get("xmlData");
            LOGGER.info("------xmlData:{}", xmlData);
            OfficeExportDTO officeExportDTO = new OfficeExportDTO();
            // The Word template is read from printPath plus the fixed name testexport.docx; the
            // file name given to the exporter is fixed too.
            officeExportDTO.setModelName(printPath + "testexport.docx");
            officeExportDTO.setFileName("接口文档");
            officeExportDTO.setXmlData(xmlData);
            zdyjkService.exportWord(response, officeExportDTO);
        } else {
            throw new AppException("未查询到相关接口数据!");
        }
    }

    /**
     * 导出excel
     */
    @RequestMapping(value = "/v1.0/zdyjk/export/excel", method = RequestMethod.GET)
    @ResponseBody
    public void exportToExcel(HttpServletResponse response, String jkid) {
        // The service writes the file to the response itself and reports its outcome as a string.
        // Anything other than "成功" becomes an exception.
        String result = zdyjkService.exportToExcel(response, jkid);
        if (StringUtils.equals(result, "成功")) {
        } else {
            throw new AppException("导出Excel失败！");
        }
    }

    /**
     * 批量导出excel
     */
    @RequestMapping(value = "/v1.0/zdyjk/export/excelBatch", method = RequestMethod.GET)
    @ResponseBody
    public void exportToExcelBatch(HttpServletResponse response, String jkid) {
        // Ids are comma-separated, for example "a,b" gives ["a","b"]; there is no trimming, so "a,
        // b" keeps the space. A missing jkid parameter throws NullPointerException here.
        List<String> jkidList = Arrays.asList(jkid.split(","));
        String result = zdyjkService.exportToExcelBatch(response, jkidList);
        if (StringUtils.equals(result, "成功")) {
        } else {
            throw new AppException("导出Excel失败！");
        }
    }

    /**
     * 表信息导入
     */
    @RequestMapping(value = "/v1.0/zdyjk/import/excel", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<String> configImportToExcel(MultipartHttpServletRequest httpServletRequest) {
        if (httpServletRequest == null) {
            return null;
        }
        InputStream fileIn = null;
        Workbook workbook = null;
        try {
            // Each uploaded file is handled in its own iteration and saved before the next is
            // read, so a failure on a later file leaves earlier files saved.
            Iterator<String> iterator = httpServletRequest.getFileNames();
            while (iterator.hasNext()) {
                String fileName = iterator.next();
                MultipartFile multipartFile = httpServletRequest.getFile(fileName);
                fileIn = multipartFile.getInputStream();
                // jxl reads only the binary .xls format. Sheet 0 holds interfaces, sheet 1 query
                // conditions and sheet 2 field entries.
                workbook = Workbook.getWorkbook(fileIn);
                List<ZdyjkDO> zdyjkDOList = ExportExcelUtils.exportToObject(ZdyjkDO.class, 0, workbook);
                List<ZdyjkCxtjDO> zdyjkCxtjDOList = ExportExcelUtils.exportToObject(ZdyjkCxtjDO.class, 1, workbook);
                for (ZdyjkCxtjDO zdyjkCxtjDO : zdyjkCxtjDOList) {
                    // Condition and field rows get fresh ids, while interface rows keep the ids
                    // read from sheet 0.
                    zdyjkCxtjDO.setId(UUIDGenerator.generate18());
                }
                List<ZdyjkZdxxDO> zdyjkZdxxDOList = ExportExcelUtils.exportToObject(ZdyjkZdxxDO.class, 2, workbook);
                for (ZdyjkZdxxDO zdyjkZdxxDO : zdyjkZdxxDOList) {
                    zdyjkZdxxDO.setId(UUIDGenerator.generate18());
                    if (StringUtils.isBlank(zdyjkZdxxDO.getCrcclx())) {  //未维护出入参类型时，交换字段id与字段名并设为 cr
                        String zdmTemp = zdyjkZdxxDO.getZdid();
                        zdyjkZdxxDO.setZdid(zdyjkZdxxDO.getZdm());
                        zdyjkZdxxDO.setZdm(zdmTemp);
                        zdyjkZdxxDO.setCrcclx("cr");
                    }
                }
                zdyjkService.saveConfig(zdyjkDOList, zdyjkZdxxDOList, zdyjkCxtjDOList);
                // Setting workbook to null stops the finally block from closing it again. fileIn
                // stays set, so finally closes the last stream a second time.
                workbook.close();
                workbook = null;
                fileIn.close();
            }
        } catch (IOException | BiffException | IllegalAccessException | InstantiationException | ParseException ex) {
            LOGGER.error(ex.getMessage(), ex);
            throw new AppException("导入失败");
        } finally {
            // Releases the workbook and stream when a file fails partway through the loop.
            if (workbook != null) {
                workbook.close();
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
        }
        // text/plain as UTF-8: the String converter's own ISO-8859-1 cannot carry 成功
        return ResponseEntity.ok().contentType(MediaType.parseMediaType("text/plain;charset=UTF-8")).body("成功");
    }

}
