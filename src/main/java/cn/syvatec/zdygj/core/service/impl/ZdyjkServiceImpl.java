/*
 * Stores, checks, runs and exports configured interfaces. Each interface is one ZdyjkDO row keyed
 * by id, with condition rows (ZdyjkCxtjDO) and field rows (ZdyjkZdxxDO) linked to it through jkid.
 * An interface runs in one of two ways: it is handed to a JkzhService chosen by a key built from
 * its type fields, or its stored SQL has each #{...} placeholder replaced by condition text and is
 * bound through the MyBatis "runSql" mapped statement, then run by RunSql. Exports go to Excel
 * sheets, to an XML data string, or to a Word file built from a template under print.path. A
 * scheduled job runs checkBtyz before getReturnJsonByZdyjk on every interface and stores the
 * outcome on the row.
 */
package cn.syvatec.zdygj.core.service.impl;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.entity.zdyjk.OfficeExportDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkCxtjDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkZdxxDO;
import cn.syvatec.zdygj.core.magic.RunSql;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.service.JsonStructService;
import cn.syvatec.zdygj.core.service.OfficeDocService;
import cn.syvatec.zdygj.core.service.ZdyjkService;
import cn.syvatec.zdygj.core.service.jkzh.JkzhHandlerDelegate;
import cn.syvatec.zdygj.core.service.jkzh.JkzhService;
import cn.syvatec.zdygj.core.service.jkzhtoken.GetTokenHandlerDelegate;
import cn.syvatec.zdygj.core.service.jkzhtoken.GetTokenService;
import cn.syvatec.zdygj.core.utils.ExportExcelUtils;
import cn.syvatec.zdygj.core.utils.UrlUtils;
import cn.syvatec.zdygj.thirdencypt.AbstractEncypt;
import cn.syvatec.zdygj.thirdencypt.GetEncryptDelegate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.deepoove.poi.NiceXWPFDocument;
import cn.syvatec.zdygj.core.utils.UUIDGenerator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class ZdyjkServiceImpl implements ZdyjkService {
    /**
     * Generic mapper behind every read, delete and insert here; queries are built as Example
     * criteria on a class plus property names.
     */
    @Autowired
    private EntityMapper entityMapper;
    /**
     * Resolves the result handler from a key such as "sqllist" or "jkrest", built in
     * getReturnJsonByZdyjk.
     */
    @Autowired
    private JkzhHandlerDelegate jkzhHandlerDelegate;
    /**
     * Looks up a token provider by the interface's zdtoken name; getZdToken returns an empty map
     * when none matches.
     */
    @Autowired
    private GetTokenHandlerDelegate getTokenHandlerDelegate;

    /**
     * Builds the Word document in exportWord from the template path that resolveModelFile has
     * checked and settled.
     */
    @Autowired
    private OfficeDocService officeDocService;


    /**
     * Supplies the JSON path lookups, structure comparison (checkJsons), key flattening and
     * mapping (convertJsonToJson) used across the checks and exports.
     */
    @Autowired
    private JsonStructService jsonStructService;
    /**
     * Used only to fetch the "runSql" mapped statement, whose getBoundSql turns a map holding
     * "sql" and parameter values into final SQL with ordered parameter mappings.
     */
    @Autowired
    private SqlSessionFactory sqlSessionFactory;
    /**
     * Maps an encrypttype value to an AbstractEncypt whose requestBefore transforms the raw
     * request text before it is parsed or compared.
     */
    @Autowired
    private GetEncryptDelegate getEncryptDelegate;

    /**
     * Template directory or address prefix, empty by default. Every model path must start with it
     * after normalization. resolveModelFile replaces a blank value with "" and prefixes downloaded
     * file names with it, so a directory value needs its trailing separator.
     */
    @Value("${print.path:}")
    private String path;
    private static final Logger logger = LoggerFactory.getLogger(ZdyjkServiceImpl.class);

    /**
     * Returns "" when every required field is present, otherwise a message naming the zdm of the
     * first missing one. Required body fields (sfbt "1", sign neither head nor path) are looked up
     * in crjson by their dotted zdid. Required head/path fields are looked up in the param map by
     * zddm. A required body field with a blank zdid is a configuration error and throws instead of
     * returning a message.
     */
    @Override
    public String checkBtyz(ZdyjkDO zdyjkDO, String crjson, Map param) {
        /*校验主动查询*/
        Example example = new Example(ZdyjkZdxxDO.class);
        // Body fields: sign head and path are excluded here because the second query handles them
        // against the request parameters instead of the JSON body.
        example.createCriteria().andEqualTo("jkid", zdyjkDO.getId()).andEqualTo("sfbt", "1").andNotEqualTo("sign", "head")
                .andNotEqualTo("sign", "path");
        List<ZdyjkZdxxDO> zdyjkZdxxDOList = entityMapper.selectByExample(example);
        /*校验请求头 */
        Example exampleHeader = new Example(ZdyjkZdxxDO.class);
        List signList = new ArrayList();
        signList.add("head");
        signList.add("path");
        exampleHeader.createCriteria().andEqualTo("jkid", zdyjkDO.getId()).andEqualTo("sfbt", "1").andIn("sign", signList);
        List<ZdyjkZdxxDO> zdyjkZdxxHeaderDOList = entityMapper.selectByExample(exampleHeader);

        // With no required fields of either kind, crjson is never parsed, so a blank body passes.
        if (CollectionUtils.isEmpty(zdyjkZdxxDOList) && CollectionUtils.isEmpty(zdyjkZdxxHeaderDOList)) {
            return "";
        }
        if (CollectionUtils.isNotEmpty(zdyjkZdxxDOList)) {
            // Parsed once here and only when body checks exist; every zdid path below reads from
            // this same object.
            JSONObject crjsonObject = JSONObject.parseObject(crjson);

            for (ZdyjkZdxxDO zdyjkZdxxDO : zdyjkZdxxDOList) {
                if (StringUtils.isNotBlank(zdyjkZdxxDO.getZdid())) {
                    // A zdid such as "data.user.name" becomes the path [data, user, name]. Each
                    // value found along it must be non-blank. A path that yields no values leaves
                    // the list empty, so that field passes.
                    List<String> pathArray = new ArrayList<>(Arrays.asList(zdyjkZdxxDO.getZdid().split("\\.")));
                    List<String> jsonZdList = jsonStructService.getAllValuesFromJsonObject(crjsonObject, pathArray);
                    for (String jsonZd : jsonZdList) {
                        if (StringUtils.isBlank(jsonZd)) {
                            return "必填项" + zdyjkZdxxDO.getZdm() + "未填！";
                        }
                    }
                } else {
                    throw new AppException("必填项验证配置中全路径存在空值！");
                }
            }
        }
        if (CollectionUtils.isNotEmpty(zdyjkZdxxHeaderDOList)) {
            for (ZdyjkZdxxDO zdyjkZdxxDO : zdyjkZdxxHeaderDOList) {
                // A header key missing from param makes MapUtils.getString return null, which
                // counts as blank and produces the message.
                if (StringUtils.isBlank(MapUtils.getString(param, zdyjkZdxxDO.getZddm()))) {
                    return "必填项" + zdyjkZdxxDO.getZdm() + "未填！";
                }
            }
        }
        return "";
    }

    /**
     * Returns tokenName and tokenValue from the provider registered under tokenName, or an empty
     * map when none is registered; callers read both with MapUtils.getString and so get null in
     * that case.
     */
    @Override
    public Map getZdToken(String tokenName) {
        Map resultMap = new HashMap();
        GetTokenService getTokenService = getTokenHandlerDelegate.selectHandler(tokenName);
        if (getTokenService != null) {
            resultMap.put("tokenName", getTokenService.getTokenName());
            resultMap.put("tokenValue", getTokenService.getTokenValue());
        }
        return resultMap;
    }

    /**
     * Delegates to the mapper's saveOrUpdate with the record's own id as the key.
     */
    @Override
    public void saveZdyjk(ZdyjkDO zdyjkDO) {
        entityMapper.saveOrUpdate(zdyjkDO, zdyjkDO.getId());
    }

    @Override
    public List<ZdyjkDO> listZdyjk(ZdyjkDO zdyjkDO) {
        return entityMapper.selectByObj(zdyjkDO);
    }

    /**
     * The record carries only id and jkkg, so the selective update is handed no other non-null
     * column.
     */
    @Override
    public void jkkgChange(String id, String jkkg) {
        ZdyjkDO zdyjkDO = new ZdyjkDO();
        zdyjkDO.setId(id);
        zdyjkDO.setJkkg(jkkg);
        entityMapper.updateByPrimaryKeySelective(zdyjkDO);
    }

    /**
     * An Example with no criteria, so every interface row is returned; the scheduled status job
     * walks this list.
     */
    @Override
    public List<ZdyjkDO> listAllZdyjk() {
        Example example = new Example(ZdyjkDO.class);
        return entityMapper.selectByExample(example);
    }

    /**
     * Turns the request text into a JSONObject and hands it, with token and parameters, to the
     * handler chosen by type. The handler key is jktype followed by jgtype for "sql" interfaces,
     * or by dyjkff otherwise. For example jktype "sql" with jgtype "page" gives "sqlpage", and
     * "jk" with dyjkff "rest" gives "jkrest". No matching handler throws AppException.
     */
    @Override
    public String getReturnJsonByZdyjk(ZdyjkDO zdyjkDO, String crjson, String tokenValue, String tokenName, Map param) {
        JSONObject crObject = new JSONObject();
        // The two jk cases with dyjkff "get" or "transferget" skip the body entirely and pass an
        // empty JSONObject. Every other combination requires a non-blank crjson.
        if (!(StringUtils.equals(zdyjkDO.getDyjkff(), "transferget")
                && StringUtils.equals(zdyjkDO.getJktype(), "jk"))
                && !(StringUtils.equals(zdyjkDO.getDyjkff(), "get")
                && StringUtils.equals(zdyjkDO.getJktype(), "jk"))) {
            if (StringUtils.isBlank(crjson)) {
                throw new AppException("传入json不能为空");
            }
            // An encrypttype with no registered handler leaves crjson as received.
            if(StringUtils.isNotBlank(zdyjkDO.getEncrypttype())){
                AbstractEncypt abstractEncypt =getEncryptDelegate.getEncyptMap().get(zdyjkDO.getEncrypttype());
                if (abstractEncypt!=null){
                    crjson=abstractEncypt.requestBefore(crjson);
                }
            }
            try {
                // Parsing runs after requestBefore, so the handler sees the raw text and the
                // parser sees its output. Text that is not a JSON object, such as a top-level
                // array, ends in the wrapped error.
                crObject = JSONObject.parseObject(crjson);
            } catch (Exception ex) {
                throw new AppException("传入参数转换为jsonobject异常！");
            }
        }

        String returnJson = "";
        String syjk=zdyjkDO.getJktype()+(StringUtils.equals("sql",zdyjkDO.getJktype())?zdyjkDO.getJgtype():zdyjkDO.getDyjkff());
        /*获取结果类型对应的处理类*/
        JkzhService jkzhService = jkzhHandlerDelegate.selectHandler(syjk);
        if (jkzhService != null) {
            returnJson = jkzhService.getJkReturnJson(zdyjkDO, crObject, tokenValue, tokenName, param);
        } else {
            throw new AppException("无法找到对应结果类型！");
        }

        return returnJson;
    }

    /**
     * A blank id throws before the lookup; callers in this class treat a null result as "not
     * found".
     */
    @Override
    public ZdyjkDO queryZdyjk(String jkid) {
        if (StringUtils.isBlank(jkid)) {
            throw new AppException("接口id不能为空");
        }
        return entityMapper.selectByPrimaryKey(ZdyjkDO.class, jkid);
    }

    /**
     * Removes the interface row, then all its condition rows and field rows by jkid.
     */
    @Override
    public void deleteZdyjk(String jkid) {
        entityMapper.deleteByPrimaryKey(ZdyjkDO.class, jkid);
        Example exampleCxtj = new Example(ZdyjkCxtjDO.class);
        exampleCxtj.createCriteria().andEqualTo("jkid", jkid);
        entityMapper.deleteByExample(exampleCxtj);
        Example exampleZdxx = new Example(ZdyjkZdxxDO.class);
        exampleZdxx.createCriteria().andEqualTo("jkid", jkid);
        entityMapper.deleteByExample(exampleZdxx);
    }

    /**
     * True when no other interface uses this crlj. With an id given, that record is excluded, so
     * editing interface A whose crlj "/x" belongs only to A still returns true.
     */
    @Override
    public Boolean checkCrlj(String crlj, String id) {
        Example example = new Example(ZdyjkDO.class);
        if (StringUtils.isNotBlank(id)) {
            example.createCriteria().andEqualTo("crlj", crlj).andNotEqualTo("id", id);
        } else {
            example.createCriteria().andEqualTo("crlj", crlj);
        }
        List<ZdyjkDO> zdyjkDOList = entityMapper.selectByExample(example);
        return CollectionUtils.isEmpty(zdyjkDOList);
    }

    @Override
    public List<ZdyjkCxtjDO> listZdyjkCxtj(String jkid) {
        if (StringUtils.isBlank(jkid)) {
            throw new AppException("接口id不能为空");
        }
        Example example = new Example(ZdyjkCxtjDO.class);
        example.createCriteria().andEqualTo("jkid", jkid);
        return entityMapper.selectByExample(example);
    }

    @Override
    public List<ZdyjkZdxxDO> listZdyjkZdxx(String jkid) {
        if (StringUtils.isBlank(jkid)) {
            throw new AppException("接口id不能为空");
        }
        Example example = new Example(ZdyjkZdxxDO.class);
        example.createCriteria().andEqualTo("jkid", jkid);
        return entityMapper.selectByExample(example);
    }

    /**
     * Replace-all save. An empty or null list returns "" and leaves the stored conditions
     * untouched. Otherwise every row for jkid is deleted and each passed object is given a fresh
     * generate18 id and this jkid, then inserted in one batch. The caller's objects are changed in
     * place.
     */
    @Override
    public String saveZdyjkCxtj(List<ZdyjkCxtjDO> zdyjkCxtjDOList, String jkid) {
        if (CollectionUtils.isEmpty(zdyjkCxtjDOList)) {
            return "";
        }

        Example deleteExample = new Example(ZdyjkCxtjDO.class);
        deleteExample.createCriteria().andEqualTo("jkid", jkid);
        entityMapper.deleteByExample(deleteExample);
        List<ZdyjkCxtjDO> zdyjkCxtjDOS = new ArrayList<>();
        for (ZdyjkCxtjDO zdyjkCxtjDO : zdyjkCxtjDOList) {
            zdyjkCxtjDO.setId(UUIDGenerator.generate18());
            zdyjkCxtjDO.setJkid(jkid);
            zdyjkCxtjDOS.add(zdyjkCxtjDO);
        }
        entityMapper.insertBatchSelective(zdyjkCxtjDOS);
        return "success";
    }

    /**
     * Same replace-all as the condition save, except that rows with a blank zdm are dropped. If
     * every row is dropped, the old rows are still deleted and nothing is inserted, yet "success"
     * is returned.
     */
    @Override
    public String saveZdyjkZdxx(List<ZdyjkZdxxDO> zdyjkZdxxDOList, String jkid) {
        if (CollectionUtils.isEmpty(zdyjkZdxxDOList)) {
            return "";
        }

        Example deleteExample = new Example(ZdyjkZdxxDO.class);
        deleteExample.createCriteria().andEqualTo("jkid", jkid);
        entityMapper.deleteByExample(deleteExample);
        List<ZdyjkZdxxDO> zdyjkZdxxDOS = new ArrayList<>();
        for (ZdyjkZdxxDO zdyjkZdxxDO : zdyjkZdxxDOList) {
            if (StringUtils.isNotBlank(zdyjkZdxxDO.getZdm())) {
                zdyjkZdxxDO.setId(UUIDGenerator.generate18());
                zdyjkZdxxDO.setJkid(jkid);
                zdyjkZdxxDOS.add(zdyjkZdxxDO);
            }
        }
        if (CollectionUtils.isNotEmpty(zdyjkZdxxDOS)) {
            entityMapper.insertBatchSelective(zdyjkZdxxDOS);
        }
        return "success";
    }

    /**
     * Checks an interface definition before it is saved and returns an empty map when it passes,
     * or a map with an "error" message. For jk interfaces it compares sample request and response
     * JSON against their standard samples. For other types it matches the conditions against the
     * SQL placeholders and test-runs the SQL. When no error has been found, checkBtx then checks
     * required fields, except for jk interfaces with dyjkff transferget, transferpost or get.
     */
    @Override
    public Map checkZdyjk(ZdyjkDTO zdyjkDTO) {
        ZdyjkDO zdyjkDO = new ZdyjkDO();
        // The DTO is copied so the checks below can use the DO getters; the DTO itself is still
        // read for its condition and field lists.
        BeanUtils.copyProperties(zdyjkDTO, zdyjkDO);
        Map result = new HashMap();
        if (StringUtils.equals(zdyjkDO.getJktype(), "jk")) {
            /*rest接口校验传入参数*/
            if (StringUtils.equals(zdyjkDO.getDyjkff(), "rest") ) {
                String crjson;
                // Only rest interfaces compare the request body; an unknown encrypttype falls back
                // to the raw crjson, as in getReturnJsonByZdyjk.
                if(StringUtils.isNotBlank(zdyjkDO.getEncrypttype())){
                    AbstractEncypt abstractEncypt =getEncryptDelegate.getEncyptMap().get(zdyjkDO.getEncrypttype());
                    if (abstractEncypt!=null){
                        crjson=abstractEncypt.requestBefore(zdyjkDO.getCrjson());
                    }else{
                        crjson = zdyjkDO.getCrjson();
                    }
                }  else{
                    crjson = zdyjkDO.getCrjson();
                }
                result = jsonStructService.checkJsons(crjson, zdyjkDO.getBzcrjson());
                if (StringUtils.isNotBlank(MapUtils.getString(result, "error"))) {
                    return result;
                }
            }

            /*校验返回参数的格式*/
            if(StringUtils.equals(zdyjkDO.getDyjkff(), "transferget")||StringUtils.equals(zdyjkDO.getDyjkff(), "transferpost")){
            }else {
                // json stays "" when bzccjson is blank, which sends the check to the plain object
                // comparison below.
                Object json = "";
                if (StringUtils.isNotBlank(zdyjkDO.getBzccjson())) {
                    // org.json's JSONTokener is used only to detect whether the text starts a
                    // top-level array; the text is then reparsed with fastjson.
                    json = new JSONTokener(zdyjkDO.getBzccjson()).nextValue();
                }
                if (json instanceof JSONArray) {
                    // checkJsons works on objects, so an array sample is wrapped under "data" and
                    // the mapping's value paths get a "data." prefix through addValuePath. For
                    // example bzccjson [{"a":1}] becomes {"data":[{"a":1}]}.
                    JSONObject responseObject = new JSONObject();
                    responseObject.put("data", JSONObject.parseArray(zdyjkDO.getBzccjson()));
                    Object ccjson = "";
                    if (StringUtils.isNotBlank(zdyjkDO.getCcjson())) {
                        ccjson = new JSONTokener(zdyjkDO.getCcjson()).nextValue();
                    }
                    JSONObject tempObject = new JSONObject();
                    // The mapping ccjson can be an array or an object regardless of how bzccjson
                    // is shaped, so it is detected separately.
                    if (ccjson instanceof JSONArray) {
                        tempObject.put("data", JSONObject.parseArray(zdyjkDO.getCcjson()));
                    } else {
                        tempObject.put("data", JSONObject.parseObject(zdyjkDO.getCcjson()));
                    }
                    result = jsonStructService.checkJsons(responseObject.toJSONString(), jsonStructService.addValuePath("data.", tempObject).toJSONString());
                }else {
                    result = jsonStructService.checkJsons(zdyjkDO.getBzccjson(), zdyjkDO.getCcjson());
                }
            }
        } else {
            /*校验查询条件*/
            //查询条件id列表
            List cxtjidList = new ArrayList();
            //重复查询条件id列表
            List repeatTjidList = new ArrayList();
            //是否存在重复查询条件标志
            Boolean repeatFlg = false;
            //遍历查询配置设置到list中,判断存在重复的查询条件
            for (ZdyjkCxtjDO cxtj : zdyjkDTO.getZdyjkCxtjDOList()) {
                if (!cxtjidList.contains(cxtj.getZdid())) {
                    if (StringUtils.isNotBlank(cxtj.getZdid())) {
                        cxtjidList.add(cxtj.getZdid());
                    } else {
                        cxtjidList.add(cxtj.getZddm());
                    }
                } else {
                    repeatFlg = true;
                    repeatTjidList.add(cxtj.getZdid());
                }
            }
            if (repeatFlg) {
                result.put("error", "存在重复查询条件！");
                return result;
            }
            //执行SQL语句
            String cxSql = zdyjkDO.getZxsql();
            //获取SQL语句条件id和列名
            Map keysAndParams = getKeysAndParams(cxSql);
            //获取到条件id列表
            /*返回异常结果则抛出异常*/
            if (!keysAndParams.containsKey("paramList")) {
                result.put("error", "SQL语句存在错误");
                return result;
            }
            List<String> paramList = (List<String>) keysAndParams.get("paramList");
            // Checked in both directions. For example, with placeholders {a, b} and conditions
            // {a}, the message lists "b ". With conditions {a, b, c}, c has no placeholder and the
            // second error is returned. The copy keeps paramList intact for the second check.
            List<String> paramTempList = new ArrayList<>(paramList);
            paramTempList.removeAll(cxtjidList);
            if (!paramTempList.isEmpty()) {
                StringBuilder resultStringBuilder = new StringBuilder();
                resultStringBuilder.append("存在未填写的条件字段id");
                for (String param : paramTempList) {
                    resultStringBuilder.append(param + " ");
                }
                result.put("error", resultStringBuilder.toString());
                return result;
            }
            // This changes cxtjidList in place; whatever remains are conditions with no
            // placeholder in the SQL.
            cxtjidList.removeAll(paramList);
            if (!cxtjidList.isEmpty()) {
                List errorTjidList = new ArrayList();
                for (ZdyjkCxtjDO cxtj : zdyjkDTO.getZdyjkCxtjDOList()) {
                    if (cxtjidList.contains(cxtj.getZdid())) {
                        errorTjidList.add(cxtj.getZdid());
                    }
                }
                result.put("error", "存在不存在于SQL中的查询条件");
                return result;
            }

            // Each placeholder is replaced by the condition's own text (cxtj), keyed the same way
            // as above.
            for (ZdyjkCxtjDO cxtj : zdyjkDTO.getZdyjkCxtjDOList()) {
                if (StringUtils.isNotBlank(cxtj.getZdid())) {
                    cxSql = cxSql.replace("#{" + cxtj.getZdid() + "}", cxtj.getCxtj());
                    cxSql = cxSql.replace("#{" + cxtj.getZdid() + "}", "''");
                } else {
                    cxSql = cxSql.replace("#{" + cxtj.getZddm() + "}", cxtj.getCxtj());
                    cxSql = cxSql.replace("#{" + cxtj.getZddm() + "}", "''");
                }
            }
            try {
                /*将查询条件中的"#{=}"转化会"="*/
                cxSql = cxSql.replace("#{=}", "=");
                // The map holds only "sql", so every parameter mapping that comes out of binding
                // resolves to null in getParam. The trial run therefore executes with null
                // parameter values.
                Map param = new HashMap();
                param.put("sql", cxSql);
                Configuration con = sqlSessionFactory.getConfiguration();
                MappedStatement s = con.getMappedStatement("runSql");
                BoundSql bSql = s.getBoundSql(param);
                List<ParameterMapping> paramValues = bSql.getParameterMappings();
                // The rows are discarded; only whether the SQL binds and runs matters here.
                RunSql.selectSingle(bSql.getSql(), getParam(paramValues, param).toArray(), zdyjkDO.getDatabasekey());

            } catch (Exception e) {
                // The message carries the exception's cause, which may be null and then reads as
                // "null".
                result.put("error", "字段对应方式存在问题！\n问题原因：" + e.getCause());
                return result;
            }
        }

        // The required-field check runs only when no earlier step reported an error.
        if (result != null && result.isEmpty()) {
            /*非transferget、transferpost、get请求方式的接口判断必填项*/
            if (!((StringUtils.equals(zdyjkDO.getDyjkff(), "transferget")
                    && StringUtils.equals(zdyjkDO.getJktype(), "jk"))
                        ||(StringUtils.equals(zdyjkDO.getDyjkff(), "transferpost")
                    && StringUtils.equals(zdyjkDO.getJktype(), "jk"))
                    || (StringUtils.equals(zdyjkDO.getDyjkff(), "get")
                    && StringUtils.equals(zdyjkDO.getJktype(), "jk")))) {
                result = checkBtx(zdyjkDTO);
            }
        }
        return result;

    }

    /**
     * Produces the sample output by mapping a source object through ccjson with convertJsonToJson.
     * For jk interfaces the source is bzccjson, wrapped under "data" when it is a top-level array;
     * the mapped "data" string is then returned directly, without the null-keeping serialization
     * used at the end. For sql interfaces the source comes from a test run by getSingleResult.
     * Blank inputs return "". Any other jktype leaves ccjson empty and yields "{}".
     */
    @Override
    public String ccjsonGet(ZdyjkDTO zdyjkDTO) {
        JSONObject ccjson = new JSONObject();
        if (StringUtils.equals("jk", zdyjkDTO.getJktype())) {
            if (StringUtils.isBlank(zdyjkDTO.getCcjson()) || StringUtils.isBlank(zdyjkDTO.getBzccjson())) {
                return "";
            }
            Object json = "";
            if (StringUtils.isNotBlank(zdyjkDTO.getBzccjson())) {
                json = new JSONTokener(zdyjkDTO.getBzccjson()).nextValue();
            }
            if (json instanceof JSONArray) {
                JSONObject responseObject = new JSONObject();
                responseObject.put("data", JSONObject.parseArray(zdyjkDTO.getBzccjson()));
                Object ccDatajson = "";
                if (StringUtils.isNotBlank(zdyjkDTO.getCcjson())) {
                    ccDatajson = new JSONTokener(zdyjkDTO.getCcjson()).nextValue();
                }
                JSONObject tempObject = new JSONObject();
                if (ccDatajson instanceof JSONArray) {
                    tempObject.put("data", JSONObject.parseArray(zdyjkDTO.getCcjson()));
                } else {
                    tempObject.put("data", JSONObject.parseObject(zdyjkDTO.getCcjson()));
                }
                return jsonStructService.convertJsonToJson(jsonStructService.addValuePath("data.", tempObject).toJSONString(), responseObject, null).getString("data");
            } else {
                ccjson = jsonStructService.convertJsonToJson(zdyjkDTO.getCcjson(), JSONObject.parseObject(zdyjkDTO.getBzccjson()), null);
            }
        } else if (StringUtils.equals("sql", zdyjkDTO.getJktype())) {
            if (StringUtils.isBlank(zdyjkDTO.getZxsql()) || StringUtils.isBlank(zdyjkDTO.getCcjson())) {
                return "";
            }
            JSONObject resultObject = getSingleResult(zdyjkDTO);

            ccjson = jsonStructService.convertJsonToJson(zdyjkDTO.getCcjson(), resultObject, null);
        }

        return JSON.toJSONString(ccjson, SerializerFeature.WriteMapNullValue);
    }


    /**
     * 对照是否传入全部必填项
     *
     * @param zdyjkDTO
     * @return
     */
    private Map checkBtx(ZdyjkDTO zdyjkDTO) {
        Map result = new HashMap();
        List<String> btxList = new ArrayList();
        if (CollectionUtils.isNotEmpty(zdyjkDTO.getZdyjkZdxxDOList())) {
            for (ZdyjkZdxxDO zdyjkZdxxDO : zdyjkDTO.getZdyjkZdxxDOList()) {
                if (StringUtils.isNotBlank(zdyjkZdxxDO.getZdid())) {
                    btxList.add(zdyjkZdxxDO.getZdid());
                }
            }
        }
        Set<String> sourceSet = new HashSet<>();

        jsonStructService.getAllJsonKeys(JSONObject.parseObject(zdyjkDTO.getCrjson()), "", sourceSet, true);
        for (String destinationString : btxList) {
            if (!sourceSet.contains(destinationString)) {
                result.put("error", "无法找到对应必填项" + destinationString + "的字段！");
            }
        }
        return result;

    }

    /**
     * Returns "paramList", the distinct placeholder names found in the SQL, and "keyList", the
     * uppercased output column names of its select list. Any failure returns only "error".
     * Placeholders match #{ followed by dots, plus signs or word characters and then }. For
     * example "select a from t where 1=1 #{data.id}" gives paramList [data.id], and the SQL parsed
     * is "select a from t where 1=1 ".
     */
    private Map getKeysAndParams(String cxsql) {
        HashMap result = new HashMap();
        if (StringUtils.isBlank(cxsql)) {
            result.put("error", "SQL为空");
            return result;
        }

        List<String> keyList = new ArrayList<>();
        String paramRegex = "\\#\\{[\\.+\\w]+\\}";
        Pattern pattern = Pattern.compile(paramRegex);
        Matcher matcher = pattern.matcher(cxsql);
        String sql = cxsql;
        // Full-width (ideographic) spaces are turned into ASCII spaces so the parser does not
        // reject them; the placeholder search still runs on the original text.
        sql = sql.replace("　", " ");
        List<String> paramList = new ArrayList<>();
        while (matcher.find()) {
            String group = matcher.group(0);
            paramList.add(group.replace("#{", "").replace("}", ""));
            // Placeholder text is not SQL the parser accepts, so each match is removed before
            // parsing.
            sql = sql.replace(group, "");
        }
        // Passing through a HashSet removes repeats, so #{a} used twice yields one "a"; the
        // original order is not kept.
        HashSet paramHashSet = new HashSet(paramList);
        paramList.clear();
        paramList.addAll(paramHashSet);
        try {
            CCJSqlParserManager parserManager = new CCJSqlParserManager();
            Statement statement = parserManager.parse(new StringReader(sql));
            Select select = (Select) statement;
            SelectBody selectBody = select.getSelectBody();
            PlainSelect plainSelect;
            if (selectBody instanceof PlainSelect) {
                plainSelect = (PlainSelect) selectBody;
            } else {
                // For a set operation such as UNION, only the first select's items name the
                // columns.
                plainSelect = (PlainSelect) ((SetOperationList) selectBody).getSelects().get(0);
            }
            // An alias wins over the column name. For example "select t.name, count(1) c" gives
            // [NAME, C], and "t.*" keeps its text as "T.*".
            for (SelectItem item : plainSelect.getSelectItems()) {
                if (item instanceof SelectExpressionItem && ((SelectExpressionItem) item).getAlias() != null) {
                    keyList.add(((SelectExpressionItem) item).getAlias().getName().toUpperCase());
                } else if (item instanceof SelectExpressionItem && ((SelectExpressionItem) item).getExpression() instanceof Column) {
                    keyList.add(((Column) ((SelectExpressionItem) item).getExpression()).getColumnName().toUpperCase());
                } else {
                    // "*", "t.*" and unaliased expressions such as count(1) keep their text
                    keyList.add(item.toString().toUpperCase());
                }
            }
        } catch (Exception e) {
            result.put("error", "SQL语句存在错误");
            return result;
        } catch (Error e) {
            result.put("error", "SQL语句存在错误");
            return result;
        }
        result.put("keyList", keyList);
        result.put("paramList", paramList);
        return result;
    }


    /**
     * Builds the XML data for an interface document. The output sample is bzccjson as stored for
     * transfer methods, bzccjson mapped through ccjson for other jk interfaces, or a sample SQL
     * run for sql interfaces. Request and response field rows (crcclx "cr" and "cc") are paired
     * with the JSON keys by getAllJsonKeysToList. setXmlByList then builds the document, which is
     * written pretty-printed as UTF-8 into "xmlData".
     */
    @Override
    public Map<String, String> getJkExportData(ZdyjkDO zdyjkDO) {
        Map resultMap = new HashMap();
        JSONObject crjson = JSONObject.parseObject(zdyjkDO.getCrjson());
        JSONObject ccjson;
        if (StringUtils.equals("jk", zdyjkDO.getJktype())) {
            if (StringUtils.equals("transferget", zdyjkDO.getDyjkff()) || StringUtils.equals("transferpost", zdyjkDO.getDyjkff())) {
                ccjson = JSONObject.parseObject(zdyjkDO.getBzccjson());
            } else {
                 ccjson = jsonStructService.convertJsonToJson(zdyjkDO.getCcjson(), JSONObject.parseObject(zdyjkDO.getBzccjson()), null);
            }
        } else if (StringUtils.equals("sql", zdyjkDO.getJktype())) {
            JSONObject resultObject = getSingleResult(zdyjkDO);
            ccjson = jsonStructService.convertJsonToJson(zdyjkDO.getCcjson(), resultObject, null);
        } else {
            // Interface types other than jk and sql cannot be documented and throw.
            throw new AppException("暂不支持导出文档的接口类型！");
        }

        Example exampleCr = new Example(ZdyjkZdxxDO.class);
        exampleCr.createCriteria().andEqualTo("jkid", zdyjkDO.getId()).andEqualTo("crcclx", "cr");
        List<ZdyjkZdxxDO> zdyjkZdxxCrList = entityMapper.selectByExample(exampleCr);
        Example exampleCc = new Example(ZdyjkZdxxDO.class);
        exampleCc.createCriteria().andEqualTo("jkid", zdyjkDO.getId()).andEqualTo("crcclx", "cc");
        List<ZdyjkZdxxDO> zdyjkZdxxCcList = entityMapper.selectByExample(exampleCc);
        List<List<Map>> crParamList = jsonStructService.getAllJsonKeysToList(crjson, "", null, zdyjkZdxxCrList);
        List<List<Map>> ccParamList = jsonStructService.getAllJsonKeysToList(ccjson, "", null, zdyjkZdxxCcList);
        Document document = setXmlByList(crParamList, ccParamList, JSONObject.toJSONString(ccjson), zdyjkDO);
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        StringWriter stringWriter = new StringWriter();
        String xmlData = "";
        // A failure while writing leaves the returned map without an xmlData key.
        try {
            XMLWriter writer = new XMLWriter(stringWriter, format);
            writer.setEscapeText(true);//转义文本中的 & < >
            writer.write(document);
            xmlData = stringWriter.toString();
            writer.close();
            logger.info("------xmlData:{}", xmlData);
            resultMap.put("xmlData", xmlData);
        } catch (Exception e) {
        }
        return resultMap;
    }

    /**
     * Runs the stored SQL once with the interface's sample crjson as input. Each condition reads
     * its value at the key's path. A blank value removes the placeholder, dropping that condition.
     * Otherwise the value is stored under the key with its dots removed, and the condition text is
     * rewritten to use that name. For example zdid "data.id" with cxtj "and id = #{data.id}" puts
     * dataid=value into the map and inserts "and id = #{dataid}", which runSql binding then
     * resolves from the same map.
     */
    private JSONObject getSingleResult(ZdyjkDO zdyjkDO) {
        JSONObject result = new JSONObject();
        List<ZdyjkCxtjDO> zdyjkCxtjDOList = listZdyjkCxtj(zdyjkDO.getId());
        String cxSql = zdyjkDO.getZxsql();
        Map param = new HashMap();
        JSONObject crObject = JSONObject.parseObject(zdyjkDO.getCrjson());
        for (ZdyjkCxtjDO zdyjkCxtjDO : zdyjkCxtjDOList) {
            String cxtj = zdyjkCxtjDO.getCxtj();
            // a condition with only a field code takes its value from that key of the sample input
            String zdid = StringUtils.isNotBlank(zdyjkCxtjDO.getZdid()) ? zdyjkCxtjDO.getZdid() : zdyjkCxtjDO.getZddm();
            List<String> pathArray = new ArrayList<>(Arrays.asList(zdid.split("\\.")));
            if (StringUtils.isBlank(jsonStructService.getStringFromJsonObject(crObject, pathArray))) {
                cxSql = cxSql.replace("#{" + zdid + "}", "");
            } else {
                // Dots are stripped because binding looks up parameter properties by name in this
                // flat map, where "data.id" would not be a plain key.
                param.put(zdid.replace(".", ""), jsonStructService.getStringFromJsonObject(crObject, pathArray));
                cxSql = cxSql.replace("#{" + zdid + "}",
                        cxtj.replace(zdid, zdid.replace(".", "")));
            }
        }
        try {
            /*将查询条件中的"#{=}"转化会"="*/
            cxSql = cxSql.replace("#{=}", "=");
            param.put("sql", cxSql);
            Configuration con = sqlSessionFactory.getConfiguration();
            MappedStatement s = con.getMappedStatement("runSql");
            BoundSql bSql = s.getBoundSql(param);
            List<ParameterMapping> paramValues = bSql.getParameterMappings();
            /*判断单条数据还是多条数据*/
            if (StringUtils.equals(zdyjkDO.getJgtype(), "list")) {
                result.put("data", RunSql.selectSingle(bSql.getSql(), getParam(paramValues, param).toArray(), zdyjkDO.getDatabasekey()));
            } else if (StringUtils.equals(zdyjkDO.getJgtype(), "page")) {
                // The sample uses the first page (zero-based index 0) of 10 rows. The page is
                // converted to JSON and its "content" is copied under "data", so "data" is present
                // as in the other cases.
                int pagenumber = 0;
                int pagesize = 10;
                Pageable pageable = new PageRequest(pagenumber, pagesize);
                result = (JSONObject) JSONObject.toJSON(RunSql.page(bSql.getSql(), getParam(paramValues, param), zdyjkDO.getDatabasekey(), pageable));
                result.put("data", result.get("content"));
            } else {
                result.put("data", RunSql.selectSingle(bSql.getSql(), getParam(paramValues, param).toArray(), zdyjkDO.getDatabasekey()));
            }

        } catch (Exception e) {
            // Every failure, including the empty-SQL and binding errors, surfaces as one
            // AppException carrying the cause.
            throw new AppException("字段对应方式存在问题！\n问题原因：" + e.getCause());
        }
        return result;
    }


    /**
     * Streams one interface as an .xls workbook with three sheets. The first sheet has the
     * record's field names in row 0 and values in row 1, read by reflection. The second has its
     * condition rows and the third its required (sfbt "1") field rows. An id with no record
     * returns "成功" without writing anything; a blank id throws in queryZdyjk.
     */
    @Override
    public String exportToExcel(HttpServletResponse response, String jkid) {
        ZdyjkDO zdyjkDO = queryZdyjk(jkid);
        if (zdyjkDO != null) {
            WritableWorkbook workbook = null;
            try {
                OutputStream outputStream = response.getOutputStream();
                response.reset();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateString = simpleDateFormat.format(System.currentTimeMillis());
                // The file name is jkmc plus a yyyyMMddHHmmss timestamp. It is encoded as GB2312
                // bytes and read back as ISO8859-1 so the Chinese characters survive in the header
                // as raw bytes.
                response.setHeader("Content-disposition", "attachment; filename="
                        + new String((zdyjkDO.getJkmc() + dateString + ".xls").getBytes("GB2312"), "ISO8859-1"));
                response.setContentType("application/msexcel");
                workbook = Workbook.createWorkbook(outputStream);

                WritableCellFormat titleFormat = ExportExcelUtils.titleFormat();
                WritableCellFormat contentFormat = ExportExcelUtils.contentFormat();

                WritableSheet sheet = workbook.createSheet("Zdyjk", 0);
                //填充接口字段名及字段值
                Field[] fields = zdyjkDO.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    sheet.addCell(new Label(i, 0, fields[i].getName(), titleFormat));
                    fields[i].setAccessible(true);
                    // A null field leaves its value cell empty, while its name is still written in
                    // the title row.
                    if (fields[i].get(zdyjkDO) != null) {
                        sheet.addCell(new Label(i, 1, fields[i].get(zdyjkDO).toString(), contentFormat));
                    }
                }
                Example example = new Example(ZdyjkZdxxDO.class);
                example.createCriteria().andEqualTo("jkid", zdyjkDO.getId()).andEqualTo("sfbt", "1");
                List<ZdyjkZdxxDO> zdyjkZdxxDOList = entityMapper.selectByExample(example);
                List<ZdyjkCxtjDO> zdyjkCxtjDOList = listZdyjkCxtj(jkid);
                sheet = workbook.createSheet(ZdyjkCxtjDO.class.getSimpleName(), 1);
                ExportExcelUtils.writeSheetByClass(zdyjkCxtjDOList, sheet, titleFormat, contentFormat);
                sheet = workbook.createSheet(ZdyjkZdxxDO.class.getSimpleName(), 2);
                ExportExcelUtils.writeSheetByClass(zdyjkZdxxDOList, sheet, titleFormat, contentFormat);
                workbook.write();
            } catch (IOException | WriteException | IllegalAccessException ex) {
                logger.error(ex.getMessage(), ex);
                // On a write or reflection failure the finally block still closes the workbook and
                // the method returns "失败".
                return "失败";
            } finally {
                try {
                    if (workbook != null) {
                        workbook.close();
                    }
                } catch (IOException | WriteException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }
        return "成功";

    }

    /**
     * Health check, run by default at 04:00 and 12:00 each day (cron "0 0 4,12 * * ?", overridable
     * by zdyjk.cron). Each stored interface is checked and run with its own sample crjson and
     * header, whatever its jkkg value. Success stores jkzt "1" with the returned JSON; any
     * exception stores "0" with the message. Each record is saved after its attempt, so one
     * failure does not stop the rest.
     */
    @Override
    @Scheduled(cron = "${zdyjk.cron:0 0 4,12 * * ?}")
    public void updateZdyjkKyzt() {
        List<ZdyjkDO> zdyjkDOList = listAllZdyjk();
        if(CollectionUtils.isNotEmpty(zdyjkDOList)){
            for(ZdyjkDO zdyjkDO:zdyjkDOList){
              try {
                  // Scheduler threads have no current request, so a mock one is bound so that code
                  // reading RequestContextHolder in this thread finds one. It is set only once and
                  // stays bound for later iterations.
                  RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
                  if (requestAttributes==null) {
                      MockHttpServletRequest mockRequest = new MockHttpServletRequest();
                      RequestContextHolder.setRequestAttributes(
                              new ServletRequestAttributes(mockRequest));
                  }
                  // The header string is parsed as URL-style parameters, so head/path checks and
                  // conditions read values from the same map the handlers receive.
                  String check = checkBtyz(zdyjkDO, zdyjkDO.getCrjson(),UrlUtils.getUrlParams(zdyjkDO.getHeader()));
                  if(StringUtils.isNotBlank(check)){
                      // A missing required field is thrown so it lands in the catch and is stored
                      // as the failure message.
                      throw  new AppException(check);
                  }
                  String tokenvalue="";
                  String tokenname="";
                  // Tokens are fetched only for jk interfaces that name a provider; otherwise
                  // empty strings are passed.
                  if(StringUtils.equals(zdyjkDO.getJktype(),"jk")&&StringUtils.isNotBlank(zdyjkDO.getZdtoken())){
                      Map tokenMap=getZdToken(zdyjkDO.getZdtoken());
                      tokenvalue=MapUtils.getString(tokenMap,"tokenValue");
                      tokenname=MapUtils.getString(tokenMap,"tokenName");
                  }
                  String returnJson = getReturnJsonByZdyjk(zdyjkDO, zdyjkDO.getCrjson(), tokenvalue,tokenname,UrlUtils.getUrlParams(zdyjkDO.getHeader()));
                  zdyjkDO.setJkzt("1");
                  zdyjkDO.setJkztmsg(returnJson);
              }catch (Exception ex){
                  zdyjkDO.setJkzt("0");
                  zdyjkDO.setJkztmsg(ex.getMessage());
              }
                entityMapper.updateByPrimaryKeySelective(zdyjkDO);
            }
        }

    }

    /**
     * Batch variant of the Excel export. Records, their required field rows and their conditions
     * are gathered across all ids into three lists, and ids with no record are skipped. Unlike the
     * single export, the interface sheet is written by writeSheetByClass with one row per record.
     * A blank id in the list throws in queryZdyjk before anything is written.
     */
    @Override
    public String exportToExcelBatch(HttpServletResponse response, List<String> jkidList) {
        List<ZdyjkDO> zdyjkDOList=new ArrayList<>();
        List<ZdyjkCxtjDO> zdyjkCxtjDOList=new ArrayList<>();
        List<ZdyjkZdxxDO> zdyjkZdxxDOList=new ArrayList<>();
        for(String jkid:jkidList){
        ZdyjkDO zdyjkDO = queryZdyjk(jkid);
        if(zdyjkDO!=null){
            zdyjkDOList.add(zdyjkDO);
            Example example = new Example(ZdyjkZdxxDO.class);
            example.createCriteria().andEqualTo("jkid", zdyjkDO.getId()).andEqualTo("sfbt", "1");
            List<ZdyjkZdxxDO> zdyjkZdxxList = entityMapper.selectByExample(example);
            if(CollectionUtils.isNotEmpty(zdyjkZdxxList)){
                zdyjkZdxxDOList.addAll(zdyjkZdxxList);
            }
            List<ZdyjkCxtjDO> zdyjkCxtjList = listZdyjkCxtj(jkid);
            if(CollectionUtils.isNotEmpty(zdyjkCxtjList)){
                zdyjkCxtjDOList.addAll(zdyjkCxtjList);
            }
        }
        }

        WritableWorkbook workbook = null;
        try {
            OutputStream outputStream = response.getOutputStream();
            response.reset();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateString = simpleDateFormat.format(System.currentTimeMillis());
            response.setHeader("Content-disposition", "attachment; filename="
                    + new String(("批量导出" + dateString + ".xls").getBytes("GB2312"), "ISO8859-1"));
            response.setContentType("application/msexcel");
            workbook = Workbook.createWorkbook(outputStream);

            WritableCellFormat titleFormat = ExportExcelUtils.titleFormat();
            WritableCellFormat contentFormat = ExportExcelUtils.contentFormat();

            WritableSheet sheet = workbook.createSheet("Zdyjk", 0);
            ExportExcelUtils.writeSheetByClass(zdyjkDOList, sheet, titleFormat, contentFormat);
            sheet = workbook.createSheet(ZdyjkCxtjDO.class.getSimpleName(), 1);
            ExportExcelUtils.writeSheetByClass(zdyjkCxtjDOList, sheet, titleFormat, contentFormat);
            sheet = workbook.createSheet(ZdyjkZdxxDO.class.getSimpleName(), 2);
            ExportExcelUtils.writeSheetByClass(zdyjkZdxxDOList, sheet, titleFormat, contentFormat);
            workbook.write();
        } catch (IOException | WriteException ex) {
            logger.error(ex.getMessage(), ex);
            return "失败";
        } finally {
            try {
                if (workbook != null) {
                    workbook.close();
                }
            } catch (IOException | WriteException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
        return "成功";
    }

    /**
     * Imports interface definitions as one transaction, so a runtime exception rolls back the
     * whole import. Each record is deleted and re-inserted under its own id. Its children are
     * picked from the passed lists by matching jkid, its old children are deleted, and the picked
     * ones are inserted with fresh ids. For example, with records A and B and field rows for A, A,
     * B, C, the C row is never inserted.
     */
    @Override
    @Transactional
    public void saveConfig(List<ZdyjkDO> zdyjkDOList, List<ZdyjkZdxxDO> zdyjkZdxxDOList, List<ZdyjkCxtjDO> zdyjkCxtjDOList) {
        for(ZdyjkDO zdyjkDO:zdyjkDOList){
            // A record without cjr is stamped with cjsj, one with cjr with bgsj; the other
            // timestamp is kept as passed.
            if(StringUtils.isBlank(zdyjkDO.getCjr())){
                zdyjkDO.setCjsj(new Date());
            }else {
                zdyjkDO.setBgsj(new Date());
            }
            // Delete then insert replaces the whole row, so columns absent from the passed record
            // do not survive from the stored row.
            entityMapper.deleteByPrimaryKey(ZdyjkDO.class,zdyjkDO.getId());
            entityMapper.insertSelective(zdyjkDO);
            String jkid=zdyjkDO.getId();
            List<ZdyjkZdxxDO> zdyjkZdxxList = new ArrayList<>();
            for(ZdyjkZdxxDO zdyjkZdxxDO:zdyjkZdxxDOList){
                if(StringUtils.equals(zdyjkZdxxDO.getJkid(),jkid)){
                    zdyjkZdxxList.add(zdyjkZdxxDO);
                }
            }
            List<ZdyjkCxtjDO> zdyjkCxtjList = new ArrayList<>();
            for(ZdyjkCxtjDO zdyjkCxtjDO:zdyjkCxtjDOList){
                if(StringUtils.equals(zdyjkCxtjDO.getJkid(),jkid)){
                    zdyjkCxtjList.add(zdyjkCxtjDO);
                }
            }
            Example exampleCxtj = new Example(ZdyjkCxtjDO.class);
            exampleCxtj.createCriteria().andEqualTo("jkid", jkid);
            entityMapper.deleteByExample(exampleCxtj);
            if(CollectionUtils.isNotEmpty(zdyjkCxtjList)){
                for(ZdyjkCxtjDO zdyjkCxtjDO:zdyjkCxtjList){
                    zdyjkCxtjDO.setJkid(jkid);
                    zdyjkCxtjDO.setId(UUIDGenerator.generate18());
                }
                entityMapper.insertBatchSelective(zdyjkCxtjList);
            }
            Example exampleZdxx = new Example(ZdyjkZdxxDO.class);
            exampleZdxx.createCriteria().andEqualTo("jkid", jkid);
            entityMapper.deleteByExample(exampleZdxx);
            if(CollectionUtils.isNotEmpty(zdyjkZdxxList)){
                for(ZdyjkZdxxDO zdyjkZdxxDO:zdyjkZdxxList){
                    zdyjkZdxxDO.setJkid(jkid);
                    zdyjkZdxxDO.setId(UUIDGenerator.generate18());
                }
                entityMapper.insertBatchSelective(zdyjkZdxxList);
            }
        }


    }

    /**
     * Builds the document tree. The fetchdatas root holds a datas element with four named String
     * values (bz, crlj, and pretty-printed crjson and ccjson). It is followed by four detail
     * sections: ZT_crcs and ZB_crzb for the request key groups, then ZT_cccs and ZB_cccb for the
     * response groups.
     */
    private Document setXmlByList(List<List<Map>> crParamList,List<List<Map>> ccParamList,String ccjson,ZdyjkDO zdyjkDO){
        Document document = DocumentHelper.createDocument();
        Element fetchdatas = document.addElement("fetchdatas");
        Element datas = fetchdatas.addElement("datas");

        Element bz = datas.addElement("data");
        bz.addAttribute("name","bz");
        bz.addAttribute("type","String");
        // A blank bz is written as a single space so the element always carries text.
        if(StringUtils.isBlank(zdyjkDO.getBz())){
            bz.setText(" ");
        }else {
            bz.setText(zdyjkDO.getBz());
        }
        Element crlj = datas.addElement("data");
        crlj.addAttribute("name","crlj");
        crlj.addAttribute("type","String");
        crlj.setText(zdyjkDO.getCrlj());
        Element crjson = datas.addElement("data");
        crjson.addAttribute("name","crjson");
        crjson.addAttribute("type","String");
        // Both JSON values are reparsed and rewritten pretty-printed, with null members kept and
        // dates formatted, so the document shows every key.
        JSONObject crJsonObject = JSONObject.parseObject(zdyjkDO.getCrjson());
        crjson.setText(JSONObject.toJSONString(crJsonObject, SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue,SerializerFeature.WriteDateUseDateFormat));
        Element ccjsonElement = datas.addElement("data");
        ccjsonElement.addAttribute("name","ccjson");
        ccjsonElement.addAttribute("type","String");
        JSONObject ccJsonObject = JSONObject.parseObject(ccjson);
        ccjsonElement.setText(JSONObject.toJSONString(ccJsonObject, SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue,SerializerFeature.WriteDateUseDateFormat));
        Element crDetail = fetchdatas.addElement("detail");
        crDetail.addAttribute("ID","ZT_crcs");
        Element crDetailZb = fetchdatas.addElement("detail");
        crDetailZb.addAttribute("ID","ZB_crzb");
        setZbElement(crDetail,crDetailZb,crParamList);
        Element ccDetail = fetchdatas.addElement("detail");
        ccDetail.addAttribute("ID","ZT_cccs");
        Element  ccDetailZb = fetchdatas.addElement("detail");
        ccDetailZb.addAttribute("ID","ZB_cczb");
        setZbElement(ccDetail,ccDetailZb,ccParamList);
        return document;
    }
    /**
     * Writes one row into detail for each key group, carrying a generated row ID and a separate
     * generated zwbh. Each map in the group becomes a row in detailZb. Sub-rows point to their
     * group only by zbxh, the 1-based group position. For example [[m1, m2], [m3]] gives 2 detail
     * rows and 3 sub-rows with zbxh 1, 1 and 2. The map's "type" is written as zdlx, and blank
     * sfbt, bz and zdm become a single space.
     */
    private void setZbElement(Element detail,Element detailZb,List<List<Map>> paramList){
        Integer i = 1;
        for(List<Map> list :paramList){
            Element row =detail.addElement("row");
            row.addAttribute("ID",UUIDGenerator.generate18());
            Element rowElement = row.addElement("data");
            rowElement.addAttribute("name","zwbh");
            rowElement.addAttribute("type","String");
            rowElement.setText(UUIDGenerator.generate18());
            for(Map map:list){
                Element zbRow = detailZb.addElement("row");
                Element zbxhElement = zbRow.addElement("data");
                zbxhElement.addAttribute("name","zbxh");
                zbxhElement.addAttribute("type","String");
                zbxhElement.setText(i.toString());
                Element crzbXhElement = zbRow.addElement("data");
                crzbXhElement.addAttribute("name","xh");
                crzbXhElement.addAttribute("type","String");
                crzbXhElement.setText(MapUtils.getString(map,"xh"));
                Element crzbCsdmElement = zbRow.addElement("data");
                crzbCsdmElement.addAttribute("name","zdid");
                crzbCsdmElement.addAttribute("type","String");
                crzbCsdmElement.setText(MapUtils.getString(map,"zdid"));
                Element crzbCslxElement = zbRow.addElement("data");
                crzbCslxElement.addAttribute("name","zdlx");
                crzbCslxElement.addAttribute("type","String");
                crzbCslxElement.setText(MapUtils.getString(map,"type"));
                Element sfbtElement = zbRow.addElement("data");
                sfbtElement.addAttribute("name","sfbt");
                sfbtElement.addAttribute("type","String");
                sfbtElement.setText(StringUtils.isNotBlank(MapUtils.getString(map,"sfbt"))?MapUtils.getString(map,"sfbt"):" ");
                Element bzElement = zbRow.addElement("data");
                bzElement.addAttribute("name","bz");
                bzElement.addAttribute("type","String");
                bzElement.setText(StringUtils.isNotBlank(MapUtils.getString(map,"bz"))?MapUtils.getString(map,"bz"):" ");
                Element zdmElement = zbRow.addElement("data");
                zdmElement.addAttribute("name","zdm");
                zdmElement.addAttribute("type","String");
                zdmElement.setText(StringUtils.isNotBlank(MapUtils.getString(map,"zdm"))?MapUtils.getString(map,"zdm"):" ");

            }
            i++;
        }
    }
    /**
     * Builds and runs an interface's SQL at request time. Conditions with a zdid read their value
     * from the request JSON by path; conditions with only a zddm read it from the param map. A
     * blank value drops the placeholder. Otherwise the value goes into cxmap under the dotless key
     * and the condition text is rewritten to match. For example zddm "orgId" with param
     * {"orgId":"7"} stores orgId=7 and inserts cxtj unchanged. single chooses selectSingle over
     * select.
     */
    @Override
    public List<Map> getListByZdyjk(ZdyjkDO zdyjkDO, JSONObject crObject,Boolean single,Map param) {
        if (StringUtils.isBlank(zdyjkDO.getZxsql())) {
            throw new AppException("SQL为空，无法查询！");
        }
        Example example = new Example(ZdyjkCxtjDO.class);
        example.createCriteria().andEqualTo("jkid", zdyjkDO.getId());
        List<ZdyjkCxtjDO> zdyjkCxtjDOList=entityMapper.selectByExample(example);
        // An interface with no condition rows cannot be queried this way and throws, even if its
        // SQL has no placeholders.
        if (CollectionUtils.isEmpty(zdyjkCxtjDOList)) {
            throw new AppException("找不到对应的查询条件！");
        }
        String cxsql = zdyjkDO.getZxsql();
        Map cxmap = new HashMap();
        for (ZdyjkCxtjDO zdyjkCxtjDO : zdyjkCxtjDOList) {
            String cxtj = zdyjkCxtjDO.getCxtj();
            /*以下逻辑主动查询时使用*/
            if (StringUtils.isNotBlank(zdyjkCxtjDO.getZdid())) {
                List<String> pathArray = new ArrayList<>(Arrays.asList(zdyjkCxtjDO.getZdid().split("\\.")));
                if (StringUtils.isBlank(jsonStructService.getStringFromJsonObject(crObject, pathArray))) {
                    cxsql = cxsql.replace("#{" + zdyjkCxtjDO.getZdid() + "}", "");
                } else {
                    cxmap.put(zdyjkCxtjDO.getZdid().replace(".", ""), jsonStructService.getStringFromJsonObject(crObject, pathArray));
                    // String.replace rewrites every occurrence of the zdid within the condition
                    // text, not only the one inside the placeholder.
                    cxsql = cxsql.replace("#{" + zdyjkCxtjDO.getZdid() + "}",
                            cxtj.replace(zdyjkCxtjDO.getZdid(), zdyjkCxtjDO.getZdid().replace(".", "")));
                }
            } else {
                if (StringUtils.isBlank(MapUtils.getString(param,zdyjkCxtjDO.getZddm()))) {
                    cxsql = cxsql.replace("#{" + zdyjkCxtjDO.getZddm()+ "}", "");
                } else {
                    cxmap.put(zdyjkCxtjDO.getZddm().replace(".", ""), MapUtils.getString(param,zdyjkCxtjDO.getZddm()));
                    cxsql = cxsql.replace("#{" + zdyjkCxtjDO.getZddm() + "}",
                            cxtj.replace(zdyjkCxtjDO.getZddm(), zdyjkCxtjDO.getZddm().replace(".", "")));
                }
            }
        }
        cxmap.put("sql", cxsql);
        Configuration con = sqlSessionFactory.getConfiguration();
        MappedStatement s = con.getMappedStatement("runSql");
        BoundSql bSql = s.getBoundSql(cxmap);
        List<ParameterMapping> paramValues = bSql.getParameterMappings();
        if(single){
            return RunSql.selectSingle(bSql.getSql(), getParam(paramValues,cxmap).toArray(),zdyjkDO.getDatabasekey());
        }else {
            return RunSql.select(bSql.getSql(), getParam(paramValues,cxmap).toArray(),zdyjkDO.getDatabasekey());
        }
    }

    /**
     * Values come in the order of the bound SQL's parameter mappings, which is the order the
     * positional parameters expect. Each is looked up by property name, so a name missing from the
     * map yields null.
     */
    private List getParam(List<ParameterMapping> paramValues,Map map){
        List param = new ArrayList();
        for(ParameterMapping parameterMapping:paramValues){
            param.add(MapUtils.getObject(map,parameterMapping.getProperty()));
        }
        return param;
    }

    /**
     * Paged version of the request-time query. Every condition must have a zdid, and its value is
     * read from the request JSON. Page number and size are read from the paths in pagenumberid and
     * pagesizeid, falling back to 0 and 10 when blank. PageRequest is zero-based, so
     * {"page":{"no":"2","size":"20"}} with pagenumberid "page.no" asks for the third page of 20.
     * Non-numeric text there throws NumberFormatException.
     */
    @Override
    public Page getPageByZdyjk(ZdyjkDO zdyjkDO, JSONObject crObject, Boolean single) {
        if (StringUtils.isBlank(zdyjkDO.getZxsql())) {
            throw new AppException("SQL为空，无法查询！");
        }
        Example example = new Example(ZdyjkCxtjDO.class);
        example.createCriteria().andEqualTo("jkid", zdyjkDO.getId());
        List<ZdyjkCxtjDO> zdyjkCxtjDOList=entityMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(zdyjkCxtjDOList)) {
            throw new AppException("找不到对应的查询条件！");
        }
        String cxsql = zdyjkDO.getZxsql();
        Map cxmap = new HashMap();
        for (ZdyjkCxtjDO zdyjkCxtjDO : zdyjkCxtjDOList) {
            String cxtj = zdyjkCxtjDO.getCxtj();
            List<String> pathArray = new ArrayList<>(Arrays.asList(zdyjkCxtjDO.getZdid().split("\\.")));
            if (StringUtils.isBlank(jsonStructService.getStringFromJsonObject(crObject, pathArray))) {
                cxsql = cxsql.replace("#{" + zdyjkCxtjDO.getZdid() + "}", "");
            } else {
                cxmap.put(zdyjkCxtjDO.getZdid().replace(".", ""), jsonStructService.getStringFromJsonObject(crObject, pathArray));
                cxsql = cxsql.replace("#{" + zdyjkCxtjDO.getZdid() + "}",
                        cxtj.replace(zdyjkCxtjDO.getZdid(), zdyjkCxtjDO.getZdid().replace(".", "")));
            }
        }
        cxmap.put("sql", cxsql);
        // loadTotal travels in the same map that is bound through runSql.
        cxmap.put("loadTotal",true);
        int pagenumber = 0;
        int pagesize = 10;
        List<String> pagenumberArray = new ArrayList<>(Arrays.asList(zdyjkDO.getPagenumberid().split("\\.")));
        if(StringUtils.isNotBlank(jsonStructService.getStringFromJsonObject(crObject, pagenumberArray))){
            pagenumber=Integer.parseInt(jsonStructService.getStringFromJsonObject(crObject, pagenumberArray));
        }
        List<String> pagesizeArray = new ArrayList<>(Arrays.asList(zdyjkDO.getPagesizeid().split("\\.")));
        if(StringUtils.isNotBlank(jsonStructService.getStringFromJsonObject(crObject, pagesizeArray))){
            pagesize=Integer.parseInt(jsonStructService.getStringFromJsonObject(crObject, pagesizeArray));
        }
        Pageable pageable = new PageRequest(pagenumber, pagesize);
        Configuration con = sqlSessionFactory.getConfiguration();
        MappedStatement s = con.getMappedStatement("runSql");
        BoundSql bSql = s.getBoundSql(cxmap);
        List<ParameterMapping> paramValues = bSql.getParameterMappings();
        return (Page) RunSql.page(bSql.getSql(), getParam(paramValues,cxmap), zdyjkDO.getDatabasekey(), pageable);
    }

    /**
     * Validates the request and settles the template path first; failures there throw to the
     * caller. The Word file is then built and streamed with a .wps name. Exceptions from that
     * point on are only logged, so the caller returns normally even if the response is incomplete.
     */
    @Override
    public void exportWord(HttpServletResponse response,OfficeExportDTO officeExportDTO) {
        if (null == officeExportDTO) {
            throw new AppException("导出文件失败，原因：未传入打印有效参数!");
        }
        if (StringUtils.isBlank(officeExportDTO.getModelName())) {
            throw new AppException("导出文件失败，原因：未指定打印模板!");
        }
        if (StringUtils.isBlank(officeExportDTO.getXmlData())) {
            throw new AppException("导出文件失败，原因：未指定打印数据源!");
        }
        //本地文件处理
        resolveModelFile(officeExportDTO);
        try (OutputStream outputStream = response.getOutputStream();) {
            try (NiceXWPFDocument xwpfDocument = officeDocService.getXwpfDocument(officeExportDTO);) {
                String fileName = StringUtils.isBlank(officeExportDTO.getFileName()) ? "批量WORD文件" : officeExportDTO.getFileName();
                // URLEncoder encodes for form data, so spaces in the name become "+".
                String file = URLEncoder.encode(fileName + ".wps", "utf-8");
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Disposition", "attachment;filename=" + file);
                // A null document still sends the attachment headers, with an empty body.
                if (null != xwpfDocument) {
                    xwpfDocument.write(outputStream);
                    outputStream.flush();
                }
            }
        } catch (Exception e) {
            logger.error("系统导出WORD报错：{}",e.getMessage());
        }

    }

    /**
     * 解析模板文件路径，本地路径需存在对应文件；http地址时如未找到本地文件则下载，
     * 并将本地文件路径保存到ModelName
     *
     * @param officeExportDTO
     */
    private void resolveModelFile(OfficeExportDTO officeExportDTO) {
        String filePath = officeExportDTO.getModelName();
        // 模板只取自 print.path 配置的目录或地址之下
        if (!StringUtils.startsWith(FilenameUtils.normalize(filePath, true), FilenameUtils.normalize(StringUtils.defaultString(path), true))) {
            throw new AppException("导出文件失败，原因：模板不在打印模板目录下!");
        }
        if (isHttpUrl(filePath)) {
            String[] urlArr = filePath.split("/");
            if (null == urlArr) {
                logger.error("系统导出PDF失败，因为未找到本地模板文件：{}", officeExportDTO.getModelName());
                throw new AppException("系统导出PDF报错，处理终止");
            }
            String urlFileName = urlArr[urlArr.length - 1] + ".docx";
            // This rewrites the shared path field itself, not a local copy.
            if (StringUtils.isBlank(path)) {
                path = "";
            }
            File diskFile = new File(path + urlFileName);
            if (!diskFile.exists()) {
                try {
                    // Download with a 5-second connect timeout and a 30-second read timeout; any
                    // failure is logged and turned into AppException.
                    FileUtils.copyURLToFile(new URIBuilder(filePath).build().toURL(), diskFile, 5000, 30000);
                } catch (Exception e) {
                    logger.error("系统导出PDF失败，因为模板文件下载失败：{}, {}", officeExportDTO.getModelName(), e.getMessage());
                    throw new AppException("系统导出PDF报错，处理终止");
                }
            }
            officeExportDTO.setModelName(diskFile.getAbsolutePath());
        } else {
            File diskFile = new File(filePath);
            if (!diskFile.exists()) {
                logger.error("系统导出PDF失败，因为未找到本地模板文件：{}", officeExportDTO.getModelName());
                throw new AppException("系统导出PDF报错，处理终止");
            }
        }
    }

    private static boolean isHttpUrl(String urls) {
        String regex = "[a-zA-z]+://[^\\s]*"; //设置正则表达式

        Pattern pat = Pattern.compile(regex.trim());
        Matcher mat = pat.matcher(urls.trim());
        return mat.matches();//判断是否匹配
    }
}
