/*
 * Serves the HTTP endpoints that page, read, save, delete and check token configurations and their
 * URL lists through TokenConfigService, and keeps ZdyjkTokenCache loaded. The cache is filled once
 * when the bean is built and again whenever the refresh endpoint is called. A save writes the main
 * record first and then the URL list keyed to that record's id, and the get endpoint reassembles
 * the same pair into one ZdyjkTokenDTO. listAlljk merges three sources into one name/value list of
 * callable paths, and its workflow entries point at the lczx endpoint of ZdylcController.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.core.cache.ZdyjkTokenCache;
import cn.syvatec.zdygj.core.entity.zdyjk.TokenConfigQO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenDO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenDTO;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenUrlDO;
import cn.syvatec.zdygj.core.entity.zdylc.HlwLcpzZbDO;
import cn.syvatec.zdygj.core.service.TokenConfigService;
import cn.syvatec.zdygj.core.service.ZdyjkService;
import cn.syvatec.zdygj.core.service.ZdylcService;
import cn.syvatec.zdygj.core.vo.CommonResultVO;
import cn.syvatec.zdygj.thirdController.GetControllerDelegate;

import com.alibaba.fastjson.JSONObject;
import cn.syvatec.zdygj.core.utils.UUIDGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TokenConfigController extends BaseController {

    /**
     * Reloaded both by refreshTokenConfig and by the startup hook at the end of the class.
     */
    @Autowired
    private ZdyjkTokenCache zdyjkTokenCache;

    @Autowired
    private TokenConfigService tokenConfigService;

    @Autowired
    private ZdyjkService zdyjkService;

    @Autowired
    private ZdylcService zdylcService;

    /**
     * Supplies the starting list that listAlljk appends interface and workflow entries to.
     */
    @Autowired
    private GetControllerDelegate getControllerDelegate;

    @RequestMapping(value = "/v1.0/token/config/page", method = RequestMethod.POST)
    @ResponseBody
    public Object pageTokenConfig(@RequestBody TokenConfigQO tokenConfigQO) {
        // The query's page is 1-based while Spring's PageRequest is 0-based, so page 1 with size
        // 10 asks for index 0, the first ten rows; a page of 0 gives index -1, which PageRequest
        // rejects.
        Pageable pageable = new PageRequest(tokenConfigQO.getPage() - 1, tokenConfigQO.getSize());
        return CommonResultVO.success(addLayUiCode(repository.selectPaging("selectTokenConfigByPage", tokenConfigQO, pageable)));
    }

    @RequestMapping(value = "/v1.0/token/config/get", method = RequestMethod.GET)
    @ResponseBody
    public Object getTokenConfig(String id) {
        ZdyjkTokenDTO zdyjkTokenDTO = new ZdyjkTokenDTO();
        ZdyjkTokenDO zdyjkTokenDO = tokenConfigService.queryTokenConfig(id);
        // An unknown id yields a success result with no data, not an error.
        if (zdyjkTokenDO == null) {
            return CommonResultVO.success();
        }
        // Copies the matching properties of the stored record, then attaches its URL rows fetched
        // by the same id.
        BeanUtils.copyProperties(zdyjkTokenDO, zdyjkTokenDTO);
        List<ZdyjkTokenUrlDO> zdyjkTokenUrlDOList = tokenConfigService.listTokenConfigUrl(id);
        zdyjkTokenDTO.setZdyjkTokenUrlDOList(zdyjkTokenUrlDOList);
        return CommonResultVO.success(zdyjkTokenDTO);
    }

    @ResponseBody
    @RequestMapping(value = "/v1.0/token/config/save", method = RequestMethod.POST)
    public CommonResultVO saveTokenConfig(@RequestBody String tokenConfigJson) {
        // The body is taken as a raw string and parsed with fastjson, so the nested URL list lands
        // in the DTO alongside the main fields.
        ZdyjkTokenDTO zdyjkTokenDTO = JSONObject.parseObject(tokenConfigJson, ZdyjkTokenDTO.class);
        ZdyjkTokenDO zdyjkTokenDO = new ZdyjkTokenDO();
        BeanUtils.copyProperties(zdyjkTokenDTO, zdyjkTokenDO);
        // A blank id (null, empty or whitespace) gets a freshly generated one, and this must
        // happen before both saves so the URL rows are written under the same id as the main
        // record.
        if (StringUtils.isBlank(zdyjkTokenDO.getId())) {
            zdyjkTokenDO.setId(UUIDGenerator.generate18());
        }
        tokenConfigService.saveTokenConfig(zdyjkTokenDO);
        // Runs after the main save and receives the final id, including one generated just above.
        tokenConfigService.saveTokenConfigUrl(zdyjkTokenDTO.getZdyjkTokenUrlDOList(), zdyjkTokenDO.getId());
        return CommonResultVO.success("");
    }

    @RequestMapping(value = "/v1.0/token/config/query", method = RequestMethod.GET)
    @ResponseBody
    public CommonResultVO queryTokenConfig(String id) {
        return CommonResultVO.success(tokenConfigService.queryTokenConfig(id));
    }

    @RequestMapping(value = "/v1.0/token/config/delete", method = RequestMethod.GET)
    @ResponseBody
    public CommonResultVO deleteTokenConfig(String id) {
        tokenConfigService.deleteTokenConfig(id);
        return CommonResultVO.success();
    }

    @RequestMapping(value = "/v1.0/token/config/url/list", method = RequestMethod.GET)
    @ResponseBody
    public CommonResultVO listTokenConfigUrl(String id) {
        return CommonResultVO.success(tokenConfigService.listTokenConfigUrl(id));
    }

    @RequestMapping(value = "/v1.0/token/config/check/userid", method = RequestMethod.GET)
    @ResponseBody
    public Object checkUserid(String userid, String id) {
        return CommonResultVO.success(tokenConfigService.checkUserid(userid, id));
    }

    @ResponseBody
    @RequestMapping(value = "/v1.0/token/config/refresh", method = RequestMethod.POST)
    public Object refreshTokenConfig() {
        // Re-runs the same load the bean performs at startup.
        zdyjkTokenCache.initTokenCache();
        return CommonResultVO.success();
    }

    @ResponseBody
    @RequestMapping(value = "/v1.0/token/jk/list/all", method = RequestMethod.GET)
    public Object listAlljk() {
        // The delegate's list is appended to in place, so the result holds its entries first, then
        // custom interfaces, then workflows.
        List<Map> resultList = getControllerDelegate.getDescriptMap();
        List<ZdyjkDO> zdyjkDOList = zdyjkService.listAllZdyjk();
        List<HlwLcpzZbDO> hlwLcpzZbDOList = zdylcService.listAllZdylc();
        // isNotEmpty treats null like empty, so a missing list adds nothing.
        if (CollectionUtils.isNotEmpty(zdyjkDOList)) {
            for (ZdyjkDO zdyjkDO : zdyjkDOList) {
                Map resultMap = new HashMap();
                resultMap.put("name", zdyjkDO.getJkmc());
                // A crlj of /abc becomes the path /zdygj/zdyjk/abc.
                resultMap.put("value", "/zdygj/zdyjk" + zdyjkDO.getCrlj());
                resultList.add(resultMap);
            }
        }
        if (CollectionUtils.isNotEmpty(hlwLcpzZbDOList)) {
            for (HlwLcpzZbDO hlwLcpzZbDO : hlwLcpzZbDOList) {
                Map resultMap = new HashMap();
                resultMap.put("name", hlwLcpzZbDO.getAlias());
                // Builds the path that reaches ZdylcController.lczx for this workflow: name demo
                // gives /zdygj/v1.0/zdylc/lczx/demo, labelled with the alias.
                resultMap.put("value", "/zdygj/v1.0/zdylc/lczx/" + hlwLcpzZbDO.getName());
                resultList.add(resultMap);
            }
        }
        return CommonResultVO.success(resultList);
    }

    /**
     * Runs once after injection, so the cache is populated before the controller serves any
     * request.
     */
    @PostConstruct
    private void initTokenCache() {
        zdyjkTokenCache.initTokenCache();
    }
}
