package cn.syvatec.zdygj.core.entity.zdyjk;

import cn.syvatec.zdygj.core.entity.zdylc.PageQO;

/**
 * token配置分页查询条件
 */
public class TokenConfigQO extends PageQO {
}
