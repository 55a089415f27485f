package cn.syvatec.zdygj.core.entity;

/**
 * 字典对照配置（BdcZdCache 的默认对照列表）
 */
public class BdcMapZdConvertVo {
}
