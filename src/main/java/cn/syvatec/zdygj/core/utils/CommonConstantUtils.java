/*
 * Shared string constants: a comma separator, a salt name, WPS template table and checkbox
 * prefixes, and a Redisson lock name.
 */
package cn.syvatec.zdygj.core.utils;

public class CommonConstantUtils {

    public static final String ZF_YW_DH = ",";
    public static final String SALTS = "network-salts";
    // wps带表
    public static final String PDF_WORD_SUBTABLE_PRE = "TABLE_";
    /**
     * All four longer table prefixes also start with "TABLE_", so they must be tested before
     * PDF_WORD_SUBTABLE_PRE. Otherwise the plain prefix matches first.
     */
    public static final String PDF_WORD_INCELL_TABLE_PRE1 = "TABLE_NQ_";
    public static final String PDF_WORD_INCELL_TABLE_PRE2 = "TABLE_nq_";
    public static final String PDF_WORD_SUBTABLE_ZT1_PRE = "TABLE_ZT_";
    public static final String PDF_WORD_SUBTABLE_ZT2_PRE = "TABLE_zt_";
    // wps多选
    public static final String PDF_WORD_CHECKBOX_UPPER_PRE = "CHECKBOX#";
    /**
     * The upper- and lower-case forms exist because startsWith is case-sensitive.
     */
    public static final String PDF_WORD_CHECKBOX_LOWER_PRE = "checkbox#";
    public static final String PDF_WORD_CHECKBOX_PICTURE_Y = "CheckboxY.png";
    public static final String PDF_WORD_CHECKBOX_PICTURE_N = "CheckboxN.png";

    // redisson
    public static final String REDISSON_LOCK_HLWSQBH = "REDISSON_LOCK_HLWSQBH";

}
