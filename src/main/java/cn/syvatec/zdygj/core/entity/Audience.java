/*
 * Spring bean that holds the base64-encoded token signing secret read from configuration.
 */
package cn.syvatec.zdygj.core.entity;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * token 签名配置，密钥取自设置 audience.base64Secret（base64 编码）
 */
@Component
public class Audience {

    /**
     * The placeholder has no default after a colon, so the property must be set.
     */
    @Value("${audience.base64Secret}")
    private String base64Secret;

    public String getBase64Secret() {
        return base64Secret;
    }

    public void setBase64Secret(String base64Secret) {
        this.base64Secret = base64Secret;
    }
}
