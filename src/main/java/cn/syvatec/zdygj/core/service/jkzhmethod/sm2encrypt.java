/*
 * Encrypts a single String argument with SM2EncryptDecryptUtils, passing the local private key and
 * the remote public key read from configuration, and returns whatever that utility produces.
 */
package cn.syvatec.zdygj.core.service.jkzhmethod;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.utils.SM2EncryptDecryptUtils;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class sm2encrypt implements AbstractFunction {
    /**
     * The trailing colon in each placeholder makes the property optional, so startup does not fail
     * when sm2.remote.publicKey or sm2.local.privateKey is absent.
     */
    @Value("${sm2.remote.publicKey:}")
    private String remotePublicKey;
    @Value("${sm2.local.privateKey:}")
    private String localPrivateKey;

    /**
     * 数据加密
     *
     * @param objects
     * @param <T>
     * @return
     */
    @Override
    public <T> Object run(List<T> objects) {
        if (!CollectionUtils.isEmpty(objects) && objects.size() == 1) {
            return SM2EncryptDecryptUtils.encryptData((String) objects.get(0), localPrivateKey, remotePublicKey);
        } else {
            throw new AppException("参数个数不对！");
        }
    }

    /**
     * 接口实现功能描述
     *
     * @return
     */
    @Override
    public String description() {
        return "对传入的object进行加密";
    }

    /**
     * 接口使用范例
     *
     * @return
     */
    @Override
    public String sample() {
        return "sm2encrypt(StringA)";
    }
}
