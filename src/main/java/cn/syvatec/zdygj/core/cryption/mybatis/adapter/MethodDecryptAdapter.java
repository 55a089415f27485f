/*
 * Contract for turning a mapper method's raw result into its decrypted form; the returned object
 * replaces the result.
 */
package cn.syvatec.zdygj.core.cryption.mybatis.adapter;

/**
 * 方法解密适配器
 *
 */
public interface MethodDecryptAdapter {
    Object doDecrypt(Object param) throws Exception;

}
