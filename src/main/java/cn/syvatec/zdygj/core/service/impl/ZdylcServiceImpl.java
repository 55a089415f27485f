/*
 * Stores, reads, deletes and exports workflow configuration. The configuration has a main record
 * keyed by wfdid and a list of task nodes that point back to it through their wfdid field. Node
 * saves replace rather than merge: every node of the wfdid is deleted first, then each supplied
 * node is inserted under a new id from UUIDGenerator.generate16. saveConfig applies the same
 * replace step to a whole batch of main records. exportToExcelBatch reads main records and nodes
 * back and streams them to the HTTP response as a two-sheet .xls workbook.
 */
package cn.syvatec.zdygj.core.service.impl;

import cn.syvatec.zdygj.core.entity.zdylc.HlwLcpzTaskDO;
import cn.syvatec.zdygj.core.entity.zdylc.HlwLcpzZbDO;
import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.mybatis.mapper.EntityMapper;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.service.ZdylcService;
import cn.syvatec.zdygj.core.utils.ExportExcelUtils;
import cn.syvatec.zdygj.core.utils.UUIDGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZdylcServiceImpl implements ZdylcService {

    @Autowired
    private  EntityMapper entityMapper;

    private static final Logger logger = LoggerFactory.getLogger(ZdylcServiceImpl.class);
    /**
     * 保存流程主表配置
     * @param hlwLcpzZbDO
     */
    @Override
    public void saveZdylc(HlwLcpzZbDO hlwLcpzZbDO) {
        entityMapper.saveOrUpdate(hlwLcpzZbDO,hlwLcpzZbDO.getWfdid());
    }

    /**
     * 流程配置保存
     * 1.先删除流程任务点 2.再新增任务点
     * @param hlwLcpzTaskDOList
     * @param wfdid
     */
    @Override
    public void saveZdylcTask(List<HlwLcpzTaskDO> hlwLcpzTaskDOList, String wfdid) {
        // A null or empty list returns before the delete, so the flow's existing nodes are left as
        // they are. This method therefore cannot clear a flow's nodes.
        if(CollectionUtils.isEmpty(hlwLcpzTaskDOList)){
            return;
        }
        // Every stored node of this wfdid is removed first, so the saved set is exactly the list
        // passed in and no old node survives alongside it.
        Example deleteExample = new Example(HlwLcpzTaskDO.class);
        deleteExample.createCriteria().andEqualTo("wfdid",wfdid);
        entityMapper.deleteByExample(deleteExample);
        for(HlwLcpzTaskDO hlwLcpzTaskDO:hlwLcpzTaskDOList){
            // Ids and wfdids from the caller are overwritten, so a node copied from another flow
            // is saved as a new row under this wfdid. Each node is inserted with its own call.
            hlwLcpzTaskDO.setId(UUIDGenerator.generate16());
            hlwLcpzTaskDO.setWfdid(wfdid);
            entityMapper.insertSelective(hlwLcpzTaskDO);
        }
    }

    /**
     * @param wfdid 流程id
     * @return
     */
    @Override
    public HlwLcpzZbDO queryZdylcZb(String wfdid) {
        // A null, empty or whitespace-only id throws before any query. exportToExcelBatch checks
        // the result for null before using it.
        if(StringUtils.isBlank(wfdid)){
            throw new AppException("流程id不能为空");
        }
        return entityMapper.selectByPrimaryKey(HlwLcpzZbDO.class,wfdid);
    }

    /**
     * @param wfdid 流程id
     * @return
     */
    @Override
    public List<HlwLcpzTaskDO> listZdylcTask(String wfdid) {
        if(StringUtils.isBlank(wfdid)){
            throw new AppException("流程id不能为空");
        }
        Example example = new Example(HlwLcpzTaskDO.class);
        example.createCriteria().andEqualTo("wfdid",wfdid);
        // Nodes are returned in ascending sxh order. The export query further down sets no order.
        example.setOrderByClause("sxh asc");
        return entityMapper.selectByExample(example);
    }

    /**
     * 删除流程配置的表配置和节点配置
     * @param wfdid
     */
    @Override
    public void deleteZdylc(String wfdid) {
        // The main record and then every node with this wfdid are deleted. Nodes are removed even
        // when no main record has this id.
        entityMapper.deleteByPrimaryKey(HlwLcpzZbDO.class,wfdid);
        Example exampleTask = new Example(HlwLcpzTaskDO.class);
        exampleTask.createCriteria().andEqualTo("wfdid",wfdid);
        entityMapper.deleteByExample(exampleTask);
    }

    /**
     * 流程过程模块批量导出
     * @param response
     * @param wfdidList
     * @return
     */
    @Override
    public String exportToExcelBatch(HttpServletResponse response, List<String> wfdidList) {
        List<HlwLcpzZbDO> hlwLcpzZbDOList = new ArrayList<>();
        List<HlwLcpzTaskDO> hlwLcpzTaskDOList = new ArrayList<>();
        // Each id goes through queryZdylcZb, so a blank id throws AppException before anything is
        // written to the response. An id with no main record is skipped together with its nodes.
        for(String wfdid:wfdidList){
            HlwLcpzZbDO hlwLcpzZbDO = queryZdylcZb(wfdid);
            if(hlwLcpzZbDO != null){
                hlwLcpzZbDOList.add(hlwLcpzZbDO);
                Example example = new Example(HlwLcpzTaskDO.class);
                example.createCriteria().andEqualTo("wfdid",hlwLcpzZbDO.getWfdid());
                List<HlwLcpzTaskDO> hlwLcpzTaskList = entityMapper.selectByExample(example);
                if(CollectionUtils.isNotEmpty(hlwLcpzTaskList)){
                    hlwLcpzTaskDOList.addAll(hlwLcpzTaskList);
                }
            }

        }

        WritableWorkbook workbook = null;
        try {
            // The stream is fetched before reset(). reset() drops any buffered output and earlier
            // headers, so only the headers set below and the workbook reach the client.
            OutputStream outputStream = response.getOutputStream();
            response.reset();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateString = simpleDateFormat.format(System.currentTimeMillis());

            // The name is "批量导出" plus a 14-digit yyyyMMddHHmmss stamp plus ".xls". Its GB2312
            // bytes are re-read as ISO8859-1, so the header carries the raw GB2312 bytes of the
            // Chinese text.
            response.setHeader("Content-disposition","attachment; filename="+new String(("批量导出"+dateString+".xls").getBytes("GB2312"),"ISO8859-1"));
            response.setContentType("application/msexcel");
            // 创建工作簿
            workbook = Workbook.createWorkbook(outputStream);
            // 创建标题、内容格式
            WritableCellFormat titleFormat = ExportExcelUtils.titleFormat();
            WritableCellFormat contentFormat = ExportExcelUtils.contentFormat();

            // 创建sheet
            WritableSheet sheet = workbook.createSheet(HlwLcpzZbDO.class.getSimpleName(), 0);
            ExportExcelUtils.writeSheetByClass(hlwLcpzZbDOList, sheet, titleFormat, contentFormat);

            sheet = workbook.createSheet(HlwLcpzTaskDO.class.getSimpleName(), 1);
            ExportExcelUtils.writeSheetByClass(hlwLcpzTaskDOList, sheet, titleFormat, contentFormat);

            // 写入
            workbook.write();
        } catch (IOException | WriteException ex) {
            // A failed write is logged and answered 失败, which the caller turns into an error.
            logger.error(ex.getMessage(), ex);
            return "失败";
        } finally {
            // The workbook is closed whether or not the write succeeded. A close failure is only
            // logged and does not change the returned text.
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (IOException | WriteException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }
        // "成功" is returned only when write() completed without an exception.
        return "成功";
    }

    /**保存流程配置
     * @param hlwLcpzZbDOList
     * @param hlwLcpzTaskDOList
     */
    @Override
    public void saveConfig(List<HlwLcpzZbDO> hlwLcpzZbDOList,List<HlwLcpzTaskDO> hlwLcpzTaskDOList) {
        // A blank cjr marks the record as new, so only cjsj is set to now. Otherwise only bgsj is
        // set to now.
        for(HlwLcpzZbDO hlwLcpzZbDO:hlwLcpzZbDOList){
            if(StringUtils.isBlank(hlwLcpzZbDO.getCjr())){
                hlwLcpzZbDO.setCjsj(new Date());
            }else{
                hlwLcpzZbDO.setBgsj(new Date());
            }
            entityMapper.saveOrUpdate(hlwLcpzZbDO,hlwLcpzZbDO.getWfdid());
            //流程id
            String wfdid = hlwLcpzZbDO.getWfdid();
            //保存流程节点
            List<HlwLcpzTaskDO> hlwLcpzTaskList = hlwLcpzTaskDOList.stream().filter(item -> StringUtils.equals(item.getWfdid(),wfdid)).collect(Collectors.toList());
            //1.删除流程关联节点
            Example exampleTask = new Example(HlwLcpzTaskDO.class);
            exampleTask.createCriteria().andEqualTo("wfdid",wfdid);
            // Nodes are deleted for every main record in the list, even one with no matching
            // nodes. Importing such a record clears its nodes, unlike saveZdylcTask, which keeps
            // them when given an empty list. Supplied nodes whose wfdid matches no main record in
            // the list are never saved.
            entityMapper.deleteByExample(exampleTask);
            // Nodes are inserted in one batch call, and only when at least one node matched this
            // wfdid.
            if(CollectionUtils.isNotEmpty(hlwLcpzTaskList)){
                for(HlwLcpzTaskDO hlwLcpzTaskDO:hlwLcpzTaskList){
                    hlwLcpzTaskDO.setWfdid(wfdid);
                    //2.重新生成主键
                    hlwLcpzTaskDO.setId(UUIDGenerator.generate16());
                }
                //3.维护节点信息
                entityMapper.insertBatchSelective(hlwLcpzTaskList);
            }
        }
    }

    /**
     * 判断程序路径是否存在
     * @param name
     * @return
     */
    @Override
    public Boolean checkCrlj(String name,String wfdid) {
        // Returns true when no other main record already uses this name. A non-blank wfdid
        // excludes that record itself, so saving an existing flow under its own name passes. For
        // example, if "a" exists only under wfdid X, then checkCrlj("a", X) is true and
        // checkCrlj("a", null) is false.
        Example example = new Example(HlwLcpzZbDO.class);
        if(StringUtils.isNotBlank(wfdid)){
            example.createCriteria().andEqualTo("name",name).andNotEqualTo("wfdid",wfdid);
        }else{
            example.createCriteria().andEqualTo("name",name);
        }
        List<HlwLcpzZbDO> hlwLcpzZbDOList = entityMapper.selectByExample(example);
        return CollectionUtils.isEmpty(hlwLcpzZbDOList);
    }

    /**
     * 查询所有流程
     * @return
     */
    @Override
    public List<HlwLcpzZbDO> listAllZdylc() {
        // An Example with no criteria selects every main record, with no ordering.
        Example example = new Example(HlwLcpzZbDO.class);
        return entityMapper.selectByExample(example);
    }
}
