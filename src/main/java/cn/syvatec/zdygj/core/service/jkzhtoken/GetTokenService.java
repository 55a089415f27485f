package cn.syvatec.zdygj.core.service.jkzhtoken;

/**
 * @描述 获取tokenservice
 **/
public interface GetTokenService {

    /**
     * token的key
     * @return
     */
    String getKey();

    /**
     * token的名称描述
     * @return
     */
    String getValue();

    /**
     * 返回的token名称
     * @return
     */
    String getTokenName();

    /**
     * 返回token的value
     * @return
     */
    String getTokenValue();
}
