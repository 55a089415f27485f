/*
 * Manages JDBC data source definitions under /v1.0/datasource/jdbc. Each definition is stored as a
 * MagicApi row whose content is the full DataSourceInfo as JSON. save and delete keep the
 * in-memory registry from MagicAPIConfiguration.getDynamicDataSource(), keyed by the definition's
 * key, in step with that table. The other endpoints test a connection, read rows back, page them
 * for a Layui table and check whether a key is free.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.core.entity.zdylc.PageQO;
import cn.syvatec.zdygj.core.magic.MagicAPIConfiguration;
import cn.syvatec.zdygj.core.magic.model.DataSourceInfo;
import cn.syvatec.zdygj.core.magic.model.MagicApi;
import cn.syvatec.zdygj.core.magic.utils.JdbcUtils;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.utils.DataSourceUtil;
import cn.syvatec.zdygj.core.utils.UUIDGenerator;
import cn.syvatec.zdygj.core.vo.CommonResultVO;

import com.alibaba.fastjson.JSON;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/v1.0")
public class MagicDataSourceController extends BaseController {
    @RequestMapping("/datasource/jdbc/test")
    @ResponseBody
    public CommonResultVO test(@RequestBody DataSourceInfo properties) {
        // Opens and at once closes a connection only to prove the settings work; any exception
        // comes back as error 405 carrying the exception message.
        try {
            Connection connection = JdbcUtils.getConnection(properties.getDriverClassName(), properties.getUrl(), properties.getUsername(), properties.getPassword());
            JdbcUtils.close(connection);
        } catch (Exception e) {
            return CommonResultVO.error(405, e.getMessage());
        }
        return CommonResultVO.success();
    }

    @RequestMapping("/datasource/jdbc/save")
    @ResponseBody
    public CommonResultVO save(@RequestBody DataSourceInfo properties) {
        MagicApi magicApi = new MagicApi();
        // The generated id is set on properties before serializing, so the stored JSON carries it
        // too.
        if (StringUtils.isBlank(properties.getId())) {
            properties.setId(UUIDGenerator.generate16());
        }
        magicApi.setId(properties.getId());
        magicApi.setKey(properties.getKey());
        magicApi.setName(properties.getName());
        magicApi.setContent(JSON.toJSONString(properties));
        // The row is written before the pool is built, so an exception from createDataSource
        // leaves the row saved but no data source registered under the key.
        entityMapper.saveOrUpdate(magicApi, magicApi.getId());
        DataSource datasource = DataSourceUtil.createDataSource(properties);
        MagicAPIConfiguration.getDynamicDataSource().put(properties.getKey(), datasource);
        return CommonResultVO.success();
    }

    @RequestMapping("/datasource/jdbc/delete")
    @ResponseBody
    public CommonResultVO delete(String id) {
        // The row is read before deletion because its key is needed afterwards to remove the
        // registered data source. An id with no row removes nothing from the registry.
        MagicApi magicApi = entityMapper.selectByPrimaryKey(MagicApi.class, id);
        entityMapper.deleteByPrimaryKey(MagicApi.class, id);
        if (magicApi != null) {
            MagicAPIConfiguration.getDynamicDataSource().delete(magicApi.getKey());
        }
        return CommonResultVO.success();
    }

    @RequestMapping("/datasource/jdbc/get")
    @ResponseBody
    public CommonResultVO get(String id) {
        MagicApi magicApi = entityMapper.selectByPrimaryKey(MagicApi.class, id);
        return CommonResultVO.success(magicApi != null ? magicApi.getContent() : null);
    }

    @RequestMapping("/datasource/jdbc/page")
    @ResponseBody
    public CommonResultVO page(@RequestBody PageQO pageQO) {
        // PageQO pages start at 1 while PageRequest starts at 0, so page 1 with size 10 becomes
        // PageRequest(0, 10).
        Pageable pageable = new PageRequest(pageQO.getPage() - 1, pageQO.getSize());
        return CommonResultVO.success(addLayUiCode(repository.selectPaging("selectDatabaseByPage", new HashMap<>(), pageable)));
    }

    @RequestMapping("/datasource/jdbc/list")
    @ResponseBody
    public CommonResultVO list() {
        List<MagicApi> magicApiList = entityMapper.selectByExample(new Example(MagicApi.class));
        return CommonResultVO.success(magicApiList);
    }

    @RequestMapping("/datasource/jdbc/check/key")
    @ResponseBody
    public CommonResultVO checkKey(String key, String id) {
        Example example = new Example(MagicApi.class);
        // Returns true when the key is free. Excluding the given id lets an edit keep its own key:
        // if key "a" belongs to row X, checkKey("a", X) gives true but checkKey("a", null) gives
        // false.
        Example.Criteria criteria = example.createCriteria().andEqualTo("key", key);
        if (StringUtils.isNotBlank(id)) {
            criteria.andNotEqualTo("id", id);
        }
        List<MagicApi> magicApiList = entityMapper.selectByExample(example);
        if (CollectionUtils.isNotEmpty(magicApiList)) {
            return CommonResultVO.success(false);
        }
        return CommonResultVO.success(true);
    }
}
