/*
 * Mutable parameter object with three nullable String fields and their getters and setters; it
 * performs no validation of its own.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

/**
 * Word导出参数：模板、文件名及数据源
 */
public class OfficeExportDTO {
    private String modelName;//模板文件路径或http地址
    private String fileName;//导出文件名
    private String xmlData;//数据源xml（fetchdatas）

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getXmlData() {
        return xmlData;
    }

    public void setXmlData(String xmlData) {
        this.xmlData = xmlData;
    }
}
