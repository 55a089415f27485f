/*
 * Holds the fixed codes that registration logic compares against. These cover certificate number
 * parts, property and right type codes, registration and application type codes, API return codes,
 * table names, template prefixes and checkbox image names. Most members are public static final
 * values read directly. A few are volatile and non-final, so they can be reassigned at runtime and
 * every thread sees the newest value. The one mutable collection, BDC_DYAQ_DKFS_MAP, starts empty
 * and gets four entries from init. The class is a Spring @Service, so the container creates an
 * instance of it.
 */
package cn.syvatec.zdygj.core.utils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Service;

@Service
public class Constants {
    /**
     * 不动产证书证号前置字符
     */
    public static final String BDCQZS_BH_FONT = "不动产权";
    /**
     * Pairs the certificate prefix with the short code "zs"; the next two constants form the
     * matching "zms" pair.
     */
    public static final String BDCQZS_BH_DM = "zs";
    public static final String BDCQZM_BH_FONT = "不动产证明";
    public static final String BDCQZM_BH_DM = "zms";
    /**
     * The four certificate number usage states are distinct one-digit strings from "0" to "3" and
     * must be compared with String.equals.
     */
    public static final String BDCZSBH_SYQK_YSY = "1";
    public static final String BDCZSBH_SYQK_WSY = "0";
    public static final String BDCZSBH_SYQK_ZF = "2";
    public static final String BDCZSBH_SYQK_LS = "3";

    /**
     * 编码规则常量
     */
    public static final String BDCQ_BH_LEFT_BRACKET = "(";
    /**
     * Both brackets are regex metacharacters, so using either with String.split or replaceAll
     * needs Pattern.quote or escaping.
     */
    public static final String BDCQ_BH_RIGHT_BRACKET = ")";

    /**
     * 不动产类型
     */
    public static final String BDCLX_TD = "TD";
    /**
     * Every property type code except HY starts with "TD", so startsWith("TD") matches the five
     * land-based types but not HY.
     */
    public static final String BDCLX_TDFW = "TDFW";
    public static final String BDCLX_TDZJGZW = "TDZJGZW";
    public static final String BDCLX_TDSL = "TDSL";
    public static final String BDCLX_TDQT = "TDQT";
    public static final String BDCLX_HY = "HY";

    /**
     * 百分号字符
     */
    public static final String SIGN = "%";

    /**
     * 不动产权利类型常量 权利类型'CF'为查封,'DY'为抵押权,'YG'为预告登记,'YY'为异议登记
     */
    public static final String QLLX_CF = "CF";
    public static final String QLLX_DY = "DY";
    public static final String QLLX_YG = "YG";
    public static final String QLLX_YY = "YY";

    public static final String WORK_FLOW_STUFF = "WORK_FLOW_STUFF";


    /**
     * token key
     */
    public static final String TOKEN = "YOUR_TOKEN_KEY";

    /**
     * 表名称常量
     */
    public static final String NAME_LQ = "BDC_LQ";//林权
    public static final String NAME_TDCBNYDSYQ = "BDC_TDCBNYDSYQ";//土地承包经营权

    /**
     * Party role codes are lowercase and comparisons are case-sensitive, so "QLR" does not equal
     * QLRLX_QLR.
     */
    public static final String QLRLX_QLR = "qlr";//权利人-权利人
    public static final String QLRLX_YWR = "ywr";//权利人-义务人
    public static final String QLRLX_ZWR = "zwr";//权利人-转让人

    public static final String QLRXZ_GR = "1";
    public static final String QLRXZ_QY = "2";

    public static final String QLRZJHLX_ZZJG = "6";
    public static final String QLRZJHLX_YYZZ = "7";

    /**
     * XMZT_LS and XMZT_SZ use "0" and "2", and XMZT_BJ further down takes "1", so the three
     * project state codes share one numbering.
     */
    public static final String XMZT_LS = "0";//项目状态-流水
    public static final String XMZT_SZ = "2";//项目状态-收张

    public static final String DW_PFM = "1";//分摊面积单位

    public static final String GYQK_DDGY = "0";//共有情况-单独共用

    /**
     * 常用登记类型代码
     */
    public static final String DJLX_CSDJ_DM = "100";//初始登记代码
    /**
     * The common registration type codes step by 100 from "100" to "900" and then reach "1000".
     * Because they are strings, sorting them as text puts "1000" before "200".
     */
    public static final String DJLX_ZYDJ_DM = "200";//转移登记代码
    public static final String DJLX_BGDJ_DM = "300";//变更登记代码
    public static final String DJLX_ZXDJ_DM = "400";//注销登记代码
    public static final String DJLX_GZDJ_DM = "500";//更正登记代码
    public static final String DJLX_YYDJ_DM = "600";//异议登记代码
    public static final String DJLX_YGDJ_DM = "700";//预告登记代码
    public static final String DJLX_CFDJ_DM = "800";//查封登记代码
    public static final String DJLX_QTDJ_DM = "900";//其他登记代码
    public static final String DJLX_DYDJ_DM = "1000";//抵押登记代码

    /**
     * 返回码 CODE_SUCCESS 0000 成功 CODE_SEARCH_ERROR 1000 查询异常 CODE_PARAM_ERROR 1010 参数错误 CODE_USER_ERROR
     * 2000 非法访问 CODE_TOKEN_ERROR 2010 token验证错误
     * */
    public static final String CODE_SUCCESS = "0000";
    /**
     * Return codes are kept as strings so their leading zeros survive; "0000" parsed as an int
     * would become 0.
     */
    public static final String CODE_SEARCH_ERROR = "1000";
    public static final String CODE_PARAM_ERROR = "1010";
    public static final String CODE_USER_ERROR = "2000";
    public static final String CODE_TOKEN_ERROR = "2010";


    /**
     * 预告登记转移类型
     * 1 预告登记受理范围
     * 2 其他不动产预告登记
     */
    public static final String YGDJZL_YGSPF = "1";
    public static final String YGDJZL_QTBDCMMYG = "2";
    public static final String YGDJZL_YGSPFDY = "3";
    public static final String YGDJZL_QTYGSPFDY = "4";

    /**
     * The four pre-registration types split into two pairs: YG_YGDJZL holds "1" and "2",
     * YG_YGDJZL_DY holds "3" and "4", and a membership test against one array tells the pairs
     * apart.
     */
    public static final String[] YG_YGDJZL = {YGDJZL_YGSPF, YGDJZL_QTBDCMMYG};

    public static final String[] YG_YGDJZL_DY = {YGDJZL_YGSPFDY, YGDJZL_QTYGSPFDY};

    /**
     * The SQLX_YG codes sit in the 700 range, like DJLX_YGDJ_DM. SQLX_YG_YGSPF has the same value
     * "700", so a bare "700" cannot show which constant it came from.
     */
    public static final String SQLX_YG_YGSPF = "700";
    public static final String SQLX_YG_YGSPFDY = "702";
    public static final String SQLX_YG_FWZYYG = "701";
    public static final String SQLX_YG_GYJSYT = "704";
    public static final String SQLX_YG_JSYTJT = "705";
    public static final String SQLX_YG_ZXYG = "703";
    public static final String SQLX_YG_YGZY = "708";
    public static final String SQLX_YG_DYYG = "707";
    public static final String SQLX_SFZYCD_YZX = "";
    //批量转移
    public static volatile String SQLX_ZY_PLZY = "267";
    //转移代码可替换项
    public static final String[] SQLX_ZHGZ_DM_ARR = {"505"};

    //转移登记代码
    public static final String SQLX_ZYZYDJ_DM = "2999";

    //批量注销
    public static final String DJLX_PLZX_SQLXDM = "444";
    //预告抵押
    public static final String DJLX_YG_YGDY_SQLXDM_JH = "789";

    //预告变更类登记
    public static final String SQLX_YGBGDJ = "399";

    //查封登记
    public static final String SQLX_CF = "801";

    //批量查封
    public static final String DJLX_PLCF_SQLXDM = "888";

    //锦州批量预查封
    public static final String SQLX_JINZHOU_PLYCF = "832";

    //批量续封
    public static volatile String SQLX_PLXF_SQLXDM = "877";

    //批量轮候查封
    public static volatile String SQLX_PLLHCF_SQLXDM = "866";

    //批量预查封
    public static volatile String SQLX_PLYCF_SQLXDM = "855";

    //批量预抵押
    public static final String DJLX_PLDY_YBZS_SQLXDM = "1888";

    /**
     * SQLX_ZY_PLZY, SQLX_PLXF_SQLXDM, SQLX_PLLHCF_SQLXDM and SQLX_PLYCF_SQLXDM above are volatile
     * and not final. They can be assigned new values at runtime, and volatile makes each new value
     * visible to all threads.
     */
    public static final String SQLX_CQDJHZ_DM = "903";
    //注销预约代码
    public static final String SQLX_ZXYY_DM = "604";
    //抵押登记
    public static final String SQLX_DY_DM = "122";

    //批量更正
    public static final String SQLX_PLGZ_DM_ARR = "504";

    //沈阳预注销
    public static final String SQLX_SH_YZX_DM = "15200";
    //沈阳抵押预注销
    public static final String SQLX_SH_YDYZX_DM = "15210";
    //哈尔滨房地产备案
    public static final String SQLX_HRB_FFCTDZ_DM = "520";
    //合村 1往来 2非往来
    public static final String SQLX_HC_YZX_DM = "115";

    //转let交建筑物抵押 1244
    public static final String SQLX_ZJJZWDY_CHANGE_DY_DM = "1244";
    //批量交地交房抵押 1526交建筑物抵押
    public static final String SQLX_ZJJZWDY_PLDY_DM = "1526";
    public static final String TDSYQR_QTYZ = "全体业主";

    /**
     * 是否注销
     */
    public static final String XMZT_BJ = "1";

    /**
     * 抵押方式
     */
    public static final String DYFS_YBDY = "1";
    public static final String DYFS_ZGEDY = "2";


    /**
     * 不动产类型
     */
    public static final String DJFW_EMPTY_DYH = " ";

    /**
     * 权利类型
     */
    public static final Integer QLLX_QSZT_LS = 0;
    /**
     * These codes are Integer objects, so compare them with equals. == compares references and
     * matches for 0, 1 and 2 only because Integer caches small values.
     */
    public static final Integer QLLX_QSZT_XS = 1;
    public static final Integer QLLX_QSZT_HR = 2;

    /**
     * sjlx
     */
    public static final String DJSJ_FWDZ_DM = "1";
    /**
     * The data type codes are "1", "2" and "4"; there is no "3".
     */
    public static final String DJSJ_FW_DM = "2";
    public static final String DJSJ_FWHS_DM = "4";

    /**
     * 权利类型
     */
    public static final String QLLX_JTTD_SUQ = "1";  //权利类型 集体土地所有权
    public static final String QLLX_JTTD_SUQ_ZH = "集体土地所有权"; //权利类型 集体土地所有权战士
    /**
     * Right type codes are numeric text. The _ZH constant beside some codes holds that code's
     * display label; for example, "3" pairs with QLLX_GYTD_JSYDSYQ_ZH.
     */
    public static final String QLLX_GYTD_JSYDSYQ = "3"; //权利类型 国有建设用地使用权
    public static final String QLLX_GYTD_JSYDSYQ_ZH = "国有建设用地使用权"; //权利类型 国有建设用地使用权战士
    public static final String QLLX_GYTD_FWSUQ = "4"; //权利类型 房屋所有权
    public static final String QLLX_ZJD_SYQ = "5"; //宅基地使用权
    public static final String QLLX_ZJD_SYQ_ZH = "宅基地使用权";
    public static final String QLLX_ZJD_FWSUQ = "6";  //宅基地房屋所有权
    public static final String QLLX_JTTD_JSYDSYQ = "7"; //集体建设用地使用权
    public static final String QLLX_JTTD_JSYDSYQ_ZH = "集体建设用地使用权";
    public static final String QLLX_JTTD_JSYDFWSUQ = "8"; //集体建设用地房屋所有权
    public static final String QLLX_JTTD_CBJYQ = "9"; //土地承包经营权
    public static final String QLLX_JTTD_CBJYQ_ZH = "土地承包经营权";
    public static final String QLLX_LQ_TDCBJYQ = "10"; //林权
    public static final String QLLX_JTTD_NYDQTSYQ = "11"; //权利类型 农用地的其他使用权
    public static final String QLLX_JTTD_NYDQTSYQ_ZH = "农用地的其他使用权"; //权利类型 农用地其他使用权
    public static final String QLLX_LQ_SYQ = "12"; //林权
    public static final String QLLX_DYQ = "17"; //权利类型 抵押权
    public static final String QLLX_DYAQ = "18"; //权利类型 地役权
    public static final String QLLX_YGDJ = "19"; //权利类型 预告登记
    public static final String QLLX_YYDJ = "20"; //权利类型 异议登记
    public static final String QLLX_CFDJ = "21"; //权利类型 查封登记
    public static final String QLLX_JZWSYQ = "24"; //建筑物所有权  TODO 待修改
    /**
     * "qt" is the only non-numeric right type code, so code that parses right types as integers
     * must handle it first.
     */
    public static final String QLLX_QT = "qt"; //权利类型 其他

    /**
     * 登记事由
     */
    public static final String DJSY_QT = "15"; //登记事由 其他

    /**
     * 系统角色版本
     */
    @Deprecated
    public static final String SYS_VERSION = "sys.version";
    /**
     * These version constants are deprecated, so the compiler warns wherever they are still
     * referenced.
     */
    @Deprecated
    public static final String SYS_VERSION_CHANGCHUN = "changchun";
    @Deprecated
    public static final String SYS_VERSION_CHANGCHUNWAIXIAN = "changchunwaixian";
    @Deprecated
    public static final String SYS_VERSION_HAERBIN = "haerbin";
    @Deprecated
    public static final String SYS_VERSION_MDJ = "mudanjiang";

    /**
     * 权属性质 集体土地所有权
     */
    public static final String QSXZ_JTTD_SUQ = "1";
    /**
     * 权属性质 国有建设用地使用权
     */
    public static final String QSXZ_GYTD_JSYDSYQ = "3";
    /**
     * 权属性质 宅基地使用权
     */
    public static final String QSXZ_ZJD_SYQ = "5";
    /**
     * 权属性质 集体建设用地使用权
     */
    public static final String QSXZ_JTTD_JSYDSYQ = "7";
    /**
     * 权属性质 土地承包经营权
     */
    public static final String QSXZ_JTTD_CBJYQ_NINE = "9";

    /**
     * The QSXZ codes reuse the values of their QLLX counterparts: "1", "3", "5", "7" and "9" are
     * the same strings in both groups, and the contract variants add "11" and "13".
     */
    public static final String QSXZ_JTTD_CBJYQ_ELEVEN = "11";

    public static final String QSXZ_JTTD_CBJYQ_THIRTEEN = "13";

    /**
     * 不动产信息来源
     */
    public static final Integer BDCDYLY_ALL = 2;
    /**
     * BDCDYLY_ALL is 2, not the largest value, because CF is 3; test for "all" by equality, not by
     * a greater-or-equal comparison.
     */
    public static final Integer BDCDYLY_BDCDY = 0;
    public static final Integer BDCDYLY_BDCQZ = 1;
    public static final Integer BDCDYLY_CF = 3;
    /**
     * 共地通地 代码
     */
    public static final String GDTD_SYQLX_CR = "102";

    /**
     * "$" is a regex anchor, so "a$b".split(SPLIT_STR) returns the whole string unsplit; split
     * with Pattern.quote(SPLIT_STR) instead. ";" has no such special meaning.
     */
    public static final String SPLIT_STR = "$";
    public static final String SPLIT_FH = ";";

    /**
     * 不动产登记表名
     */
    public static final String BDC_FDCQ_DZ = "bdc_fdcq_dz";

    public static final String BDC_FDCQ = "bdc_fdcq";

    public static final String FR_BDCDYXX_FM = "bdcdydjxx";



    /**
     * 购地且持证证号是否回写入建设用地映射表
     */
    public static final String GD_PPZT_WPPZFZ = "4";
    /**
     * The five match states use single digits from "0" to "4", so sorting them as text gives the
     * same order as sorting them as numbers.
     */
    public static final String GD_PPZT_PPZZFZ = "3";
    public static final String GD_PPZT_PPWFZ = "2";
    public static final String GD_PPZT_BFPPWFZ = "1";
    public static final String GD_PPZT_WPP = "0";


    /**
     * 证书证明号
     */
    public static final String ZDZHTZM_JC = "JC";
    public static final String ZDZHTZM_JB = "JB";
    public static final String DZWTZM_F = "F";

    public static final String BDCXM_FBCZ = "是";

    public static final String XMLY_QT = "1";
    public static final String XMLY_BDC = "0";
    public static final String APPCONFIG_ADDXTDYT = "djsj.addXtdyt";
    public static final String ZSSD_XZZT_NORMAL = "0";
    public static final String ZSSD_XZZT_LOCK = "1";
    public static final String BDC_XT_CHECK_TYPE_BDCDY = "1";
    public static final String BDC_XT_CHECK_TYPE_ZF = "2";
    public static final String BDC_XT_CHECK_TYPE_ALL = "0";
    public static final String activityidXzbdcdy = "xzbdcdy";
    public static final String activityidSjppcj = "sjppcj";
    /**
     * ZDZHH_LENGTH is an int, unlike the string codes around it, so it can be compared directly
     * with String.length().
     */
    public static final int ZDZHH_LENGTH = 19;
    public static final String SEPARATOR = "/";
    /**
     * The JHJK arrays overlap. "dybg", "dyzy" and "dyzx" appear in both NOCHECK_SFFBCZ and
     * NOCHECK_BDCZH, and "spfzydy", "clfzydy" and "dyhzhbbl" appear in both NOCHECK_BDCZMH and
     * CHECK_CQJYJG. One business code can therefore skip one check and still require another.
     */
    public static final String[] JHJK_NOCHECK_SFFBCZ = {"dydj", "dyhzhbbl", "dybg", "dyzy", "dyzx"};
    public static final String[] JHJK_NOCHECK_BDCZH = {"dybg", "dyzy", "dyzx"};
    public static final String[] JHJK_NOCHECK_BDCZMH = {"dydj", "spfzydy", "clfzydy", "dyhzhbbl"};
    public static final String[] JHJK_CHECK_CQJYJG = {"spfzydy", "clfzydy", "dyhzhbbl", "ygyw"};
    public static final String CLLX_DM_YJ = "1";

    /**
     * 是否分别持证 0-不分别持证；1-分别持证
     */
    public static final String SF_S = "1";
    /**
     * SF_S "1" pairs with SF_F "0", declared further down; FCSL_SUCCESS and FCSL_ERROR use the
     * same "1"/"0" split.
     */
    public static final String FCSL_SUCCESS = "1";
    public static final String FCSL_ERROR = "0";

    /**
     * 自动登簿规则参数 1 有限目 2  查询规则
     */
    public static final String JIDONG_DAHLX_YXM = "yxm";
    /**
     * YXM is a word code, while the other three are the digits "0" to "2".
     */
    public static final String JIDONG_DAHLX_CQ = "0";
    public static final String JIDONG_DAHLX_DYAQ = "1";
    public static final String JIDONG_DAHLX_LS = "2";
    /**
     * 表名常量
     */
    public static final String TABLE_NAME_GD_FWSYQ = "GD_FWSYQ";
    public static final String TABLE_NAME_GD_TDSYQ = "GD_TDSYQ";
    public static final String TABLE_NAME_GD_DY = "GD_DY";
    /**
     * 国土权属性质代码（地籍调查）
     */
    public static final String GDTD_QSXZ_GENGDI = "11";
    public static final String SF_F = "0";
    /**
     * 承受令类型
     */
    public static final String CSLX_JO = "jo";

    public static final String CSLX_JA = "ja";
    /**
     * 抵押贷款方式映射
     */
    public static volatile Map<String,String> BDC_DYAQ_DKFS_MAP = new HashMap<>();
    /**
     * 带出项目类型
     */
    public static final String CC_SPBM_BDC = "2";
    /**
     * The CC_SPBM values are not in declaration order: BDC is "2", BDCFC is "1" and FC is "3".
     */
    public static final String CC_SPBM_BDCFC = "1";
    public static final String CC_SPBM_FC = "3";
    public static final String CC_LCLX_PT = "0";
    public static final String CC_LCLX_PL = "1";
    public static final String CC_LCLX_ZH = "2";
    public static final String CC_FCSL_XNXM = "1";

    /**
     * 哈尔滨，房地产登记，，集体建设用地数据，清空权属性质和宗地号。mysql特有sql，
     */
    public static final String HRB_FDCQ_JGSJ_SETNULL = "hrb.fdcq.jgsj.setnull";


    /** 平台获取查询参数 */
    public static final String PARAMLIST = "paramList";
    public static final String KEYLIST = "keyList";

    /**平台查询常量*/
    public static final String SQL_ERROR = "SQL语句存在错误";
    public static final String CXTJ_NOT_INPUT_ERROR = "存在未填写的条件字段id";
    public static final String CXTJ_NOT_EXISTS_ERROR = "存在不存在于SQL中的查询条件";

    // wps带表
    public static final String PDF_WORD_SUBTABLE_PRE = "TABLE_";
    /**
     * These prefixes and checkbox image names duplicate those in CommonConstantUtils with
     * identical values, so a change to one set has to be mirrored in the other.
     */
    public static final String PDF_WORD_INCELL_TABLE_PRE1 = "TABLE_NQ_";
    public static final String PDF_WORD_INCELL_TABLE_PRE2 = "TABLE_nq_";
    public static final String PDF_WORD_SUBTABLE_ZT1_PRE = "TABLE_ZT_";
    public static final String PDF_WORD_SUBTABLE_ZT2_PRE = "TABLE_zt_";
    // wps多选
    public static final String PDF_WORD_CHECKBOX_UPPER_PRE = "CHECKBOX#";
    public static final String PDF_WORD_CHECKBOX_LOWER_PRE = "checkbox#";
    public static final String PDF_WORD_CHECKBOX_PICTURE_Y = "CheckboxY.png";
    public static final String PDF_WORD_CHECKBOX_PICTURE_N = "CheckboxN.png";


    /**
     * Fills BDC_DYAQ_DKFS_MAP with four loan mode labels keyed "1" to "4". put overwrites existing
     * keys, so running it again leaves the same four entries.
     */
    @PostConstruct
    public static void init(){
        BDC_DYAQ_DKFS_MAP.put("1","公积金");
        BDC_DYAQ_DKFS_MAP.put("2","商业");
        BDC_DYAQ_DKFS_MAP.put("3","组合");
        BDC_DYAQ_DKFS_MAP.put("4","其他");
    }
}
