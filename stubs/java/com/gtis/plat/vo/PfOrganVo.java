/*
 * Stand-in for com.gtis.plat.vo.PfOrganVo (organisation value object) of the vendor's platform library,
 * served by no public Maven registry. The project only names the type (BaseController's list), so it has
 * no members.
 */
package com.gtis.plat.vo;

import java.io.Serializable;

/**
 * 组织机构
 */
public class PfOrganVo implements Serializable {
}
