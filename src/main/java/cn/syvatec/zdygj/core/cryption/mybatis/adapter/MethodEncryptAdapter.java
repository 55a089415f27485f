/*
 * Contract for turning a mapper method's parameter into its encrypted form; the returned object
 * replaces the parameter.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

/**
 * 方法加密适配器
 *
 */
public interface MethodEncryptAdapter {
    Object doEncrypt(Object param) throws Exception;

}
