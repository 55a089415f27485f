/*
 * Runs stored workflows on request and manages their definitions: paging, save, read, delete, name
 * check, and Excel export and import. lczx loads a workflow's main row and its ordered task rows
 * by name, turns them into a WorkFlowDefDTO, and hands that plus the request body to a new
 * DefaultExecutor, returning the executor's outputs directly. A definition is a main HlwLcpzZbDO
 * keyed by wfdid plus HlwLcpzTaskDO rows linked by that wfdid, and saving writes the main row
 * before its tasks so a new wfdid exists for them. Import reads main rows from sheet 0 and task
 * rows from sheet 1 of each uploaded workbook.
 */
package cn.syvatec.zdygj.core.web;

import cn.syvatec.zdygj.core.entity.zdylc.HlwLcpzTaskDO;
import cn.syvatec.zdygj.core.entity.zdylc.HlwLcpzZbDO;
import cn.syvatec.zdygj.core.entity.zdylc.HlwZdylcQO;
import cn.syvatec.zdygj.core.entity.zdylc.ZdylcDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkFlowDefDTO;
import cn.syvatec.zdygj.core.entity.zdylc.workflow.WorkflowTaskDefDTO;
import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.executor.DefaultExecutor;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.service.ZdylcService;
import cn.syvatec.zdygj.core.utils.ExportExcelUtils;
import cn.syvatec.zdygj.core.utils.IpUtil;
import cn.syvatec.zdygj.core.utils.UUIDGenerator;
import cn.syvatec.zdygj.core.vo.CommonResultVO;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@RestController
public class ZdylcController extends BaseController {

    @Autowired
    private EntityMapper entityMapper;

    @Autowired
    private ZdylcService zdylcService;

    private static final Logger logger = LoggerFactory.getLogger(ZdylcController.class);

    @PostMapping("/v1.0/zdylc/lczx/{name}")
    public Object lczx(@PathVariable("name") String name, @RequestBody String data, HttpServletRequest request) {
        // The caller's address is logged before the lookup and again, with the outputs, after the
        // run.
        logger.info(IpUtil.getIpAddress(request));
        Example example = new Example(HlwLcpzZbDO.class);
        // If several rows share the path name, only the first returned is used.
        example.createCriteria().andEqualTo("name", name);
        List<HlwLcpzZbDO> hlwLcpzZbDOList = entityMapper.selectByExample(example);
        // A blank body becomes an empty JSON object, so the executor always receives a map rather
        // than null.
        if (StringUtils.isBlank(data)) {
            data = "{}";
        }
        if (CollectionUtils.isNotEmpty(hlwLcpzZbDOList)) {
            HlwLcpzZbDO hlwLcpzZbDO = hlwLcpzZbDOList.get(0);
            WorkFlowDefDTO workFlowDef = new WorkFlowDefDTO();
            BeanUtils.copyProperties(hlwLcpzZbDO, workFlowDef);
            // The stored output column is JSON text, parsed into a map for the definition.
            workFlowDef.setOutput(JSONObject.parseObject(hlwLcpzZbDO.getOutput(), HashMap.class));
            Example exampleTask = new Example(HlwLcpzTaskDO.class);
            exampleTask.createCriteria().andEqualTo("wfdid", hlwLcpzZbDO.getWfdid());
            // Tasks are read in ascending sxh order, and the list keeps that order when handed to
            // the executor.
            exampleTask.setOrderByClause("sxh asc");
            List<HlwLcpzTaskDO> hlwLcpzTaskDOList = entityMapper.selectByExample(exampleTask);
            if (CollectionUtils.isNotEmpty(hlwLcpzTaskDOList)) {
                List<WorkflowTaskDefDTO> tasks = new ArrayList<WorkflowTaskDefDTO>();
                for (HlwLcpzTaskDO hlwLcpzTaskDO : hlwLcpzTaskDOList) {
                    WorkflowTaskDefDTO workflowTaskDefDTO = new WorkflowTaskDefDTO();
                    BeanUtils.copyProperties(hlwLcpzTaskDO, workflowTaskDefDTO);
                    // Each task's stored input JSON becomes its input map.
                    workflowTaskDefDTO.setInput(JSONObject.parseObject(hlwLcpzTaskDO.getInput(), HashMap.class));
                    tasks.add(workflowTaskDefDTO);
                }
                workFlowDef.setTasks(tasks);
                // A fresh executor is built per request, so no executor instance is shared between
                // calls.
                DefaultExecutor defaultExecutor = new DefaultExecutor();
                WorkFlowDTO workFlow = defaultExecutor.startWorkFlow(workFlowDef, JSONObject.parseObject(data, HashMap.class));
                logger.info(IpUtil.getIpAddress(request) + workFlow.getOutputs());
                // A successful run returns the raw outputs rather than a CommonResultVO, unlike
                // the error path below.
                return workFlow.getOutputs();
            }
        }
        // Reached both when no workflow has this name and when it has no task rows.
        return CommonResultVO.error(405, "配置信息读取失败！");
    }

    @PostMapping("/v1.0/zdylc/page")
    @ResponseBody
    public CommonResultVO pageZdylc(@RequestBody HlwZdylcQO hlwZdylcQO) {
        // Same 1-based to 0-based conversion: page 2 with size 20 reads index 1, rows 21 to 40.
        Pageable pageable = new PageRequest(hlwZdylcQO.getPage() - 1, hlwZdylcQO.getSize());
        return CommonResultVO.success(addLayUiCode(repository.selectPaging("selectZdylcByPage", hlwZdylcQO, pageable)));
    }


    @ResponseBody
    @PostMapping("/v1.0/zdylc/save")
    public CommonResultVO saveZdylc(@RequestBody String zdylcJson) {
        ZdylcDTO zdylcDTO = JSONObject.parseObject(zdylcJson, ZdylcDTO.class);
        HlwLcpzZbDO hlwLcpzZbDO = new HlwLcpzZbDO();
        BeanUtils.copyProperties(zdylcDTO, hlwLcpzZbDO);
        // A blank wfdid means a new workflow, which gets a generated id and cjsj set to now;
        // otherwise only bgsj is stamped. Either way the id is final before the task save below.
        if (StringUtils.isBlank(hlwLcpzZbDO.getWfdid())) {
            hlwLcpzZbDO.setWfdid(UUIDGenerator.generate16());
            hlwLcpzZbDO.setCjsj(new Date());
        } else {
            hlwLcpzZbDO.setBgsj(new Date());
        }
        zdylcService.saveZdylc(hlwLcpzZbDO);
        // Tasks are saved after the main row, under its wfdid, including a newly generated one.
        zdylcService.saveZdylcTask(zdylcDTO.getHlwLcpzTaskDOList(), hlwLcpzZbDO.getWfdid());
        return CommonResultVO.success("");
    }


    @GetMapping("/v1.0/zdylc/get")
    @ResponseBody
    public CommonResultVO getZdylc(String wfdid) {
        ZdylcDTO zdylcDTO = new ZdylcDTO();
        HlwLcpzZbDO hlwLcpzZbDO = zdylcService.queryZdylcZb(wfdid);
        // An unknown wfdid yields an empty success, as the token config read does.
        if (hlwLcpzZbDO == null) {
            return CommonResultVO.success();
        }
        BeanUtils.copyProperties(hlwLcpzZbDO, zdylcDTO);
        List<HlwLcpzTaskDO> hlwLcpzTaskDOList = zdylcService.listZdylcTask(wfdid);
        zdylcDTO.setHlwLcpzTaskDOList(hlwLcpzTaskDOList);
        return CommonResultVO.success(zdylcDTO);
    }

    @GetMapping("/v1.0/zdylc/delete")
    @ResponseBody
    public CommonResultVO deleteZdylc(String wfdid) {
        zdylcService.deleteZdylc(wfdid);
        return CommonResultVO.success();
    }

    @GetMapping("/v1.0/zdylc/export/excelBatch")
    @ResponseBody
    public void exportToExcelBatch(HttpServletResponse response, String wfdid) {
        // Accepts a comma-separated list: "a,b," becomes [a, b] because split drops trailing empty
        // strings, while a null wfdid fails here with a NullPointerException.
        List<String> wfdidList = Arrays.asList(wfdid.split(","));
        String result = zdylcService.exportToExcelBatch(response, wfdidList);
        // Only the exact result 成功 counts as success; any other string, or null, becomes an
        // AppException.
        if (StringUtils.equals(result, "成功")) {
        } else {
            throw new AppException("导出Excel失败！");
        }
    }

    @PostMapping("/v1.0/zdylc/import/excel")
    @ResponseBody
    public ResponseEntity<String> configImportToExcel(MultipartHttpServletRequest httpServletRequest) {
        // A null request gets a null body rather than an error result.
        if (httpServletRequest == null) {
            return null;
        }
        InputStream fileIn = null;
        Workbook workbook = null;
        try {
            // Each uploaded part is handled in turn, and its rows are saved before the next file
            // is read.
            Iterator<String> iterator = httpServletRequest.getFileNames();
            while (iterator.hasNext()) {
                String fileName = iterator.next();
                MultipartFile multipartFile = httpServletRequest.getFile(fileName);
                fileIn = multipartFile.getInputStream();
                workbook = Workbook.getWorkbook(fileIn);
                List<HlwLcpzZbDO> hlwLcpzZbDOList = ExportExcelUtils.exportToObject(HlwLcpzZbDO.class, 0, workbook);
                List<HlwLcpzTaskDO> hlwLcpzTaskDOList = ExportExcelUtils.exportToObject(HlwLcpzTaskDO.class, 1, workbook);
                // Every imported task row gets a newly generated id, overwriting whatever the
                // sheet supplied.
                for (HlwLcpzTaskDO hlwLcpzTaskDO : hlwLcpzTaskDOList) {
                    hlwLcpzTaskDO.setId(UUIDGenerator.generate16());
                }
                zdylcService.saveConfig(hlwLcpzZbDOList, hlwLcpzTaskDOList);
                workbook.close();
                // Clearing the reference keeps the finally block from closing this workbook again,
                // so it stays set only when an error interrupts the loop.
                workbook = null;
                fileIn.close();
            }
        } catch (IOException | BiffException | IllegalAccessException | InstantiationException | ParseException ex) {
            logger.error(ex.getMessage(), ex);
            throw new AppException("导入失败");
        } finally {
            // Closes whatever the failing iteration left open; the stream close is guarded so its
            // own IOException is only logged.
            if (workbook != null) {
                workbook.close();
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }
        // Returns a plain string rather than a CommonResultVO.
        // text/plain as UTF-8: the String converter's own ISO-8859-1 cannot carry 成功
        return ResponseEntity.ok().contentType(MediaType.parseMediaType("text/plain;charset=UTF-8")).body("成功");
    }

    @GetMapping("/v1.0/zdylc/check/name")
    @ResponseBody
    public CommonResultVO checkCrlj(String name, String wfdid) {
        // Both the name and the record's own wfdid go to the service, which decides the result.
        return CommonResultVO.success(zdylcService.checkCrlj(name, wfdid));
    }


}
