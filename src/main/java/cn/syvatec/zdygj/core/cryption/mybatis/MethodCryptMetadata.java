/*
 * Holds the encrypt and decrypt adapters chosen for one method and runs them, returning null for a
 * null argument before either adapter is touched. A non-null argument goes straight to the
 * adapter, so the matching adapter must be set, through its setter or the public field, before
 * encrypt or decrypt is called.
 */
package cn.syvatec.zdygj.core.cryption.mybatis;

import cn.syvatec.zdygj.core.cryption.mybatis.adapter.MethodDecryptAdapter;
import cn.syvatec.zdygj.core.cryption.mybatis.adapter.MethodEncryptAdapter;

/**
 * 方法加解密源信息
 */
public class MethodCryptMetadata {
    /**
     * Used only by encrypt; its return value replaces the argument as a whole, so an adapter may
     * hand back a new object rather than the one passed in.
     */
    public MethodEncryptAdapter methodEncryptAdapter;

    public MethodDecryptAdapter methodDecryptAdapter;

    /**
     * 执行加密方法
     * @param object
     * @return
     * @throws Exception
     */
    public Object encrypt(Object object) throws Exception {
        if (object == null) {
            return null;
        }

        return methodEncryptAdapter.doEncrypt(object);
    }

    /**
     * 执行解密方法
     * @param object
     * @return
     * @throws Exception
     */
    public Object decrypt(Object object) throws Exception {
        if (object == null) {
            return null;
        }

        // Whatever the adapter returns is passed back as is; for the common mapper adapter that is
        // a list of maps or a single entity bean.
        return methodDecryptAdapter.doDecrypt(object);
    }

    /**
     * 获取方法加密适配器
     * @return
     */
    public MethodEncryptAdapter getMethodEncryptAdapter() {
        return methodEncryptAdapter;
    }

    /**
     * 设置方法加密适配器
     * @param methodEncryptAdapter
     */
    public void setMethodEncryptAdapter(MethodEncryptAdapter methodEncryptAdapter) {
        this.methodEncryptAdapter = methodEncryptAdapter;
    }

    /**
     * 获取方法解密适配器
     * @return
     */
    public MethodDecryptAdapter getMethodDecryptAdapter() {
        return methodDecryptAdapter;
    }

    /**
     * 设置方法解密适配器
     * @param methodDecryptAdapter
     */
    public void setMethodDecryptAdapter(MethodDecryptAdapter methodDecryptAdapter) {
        this.methodDecryptAdapter = methodDecryptAdapter;
    }
}
