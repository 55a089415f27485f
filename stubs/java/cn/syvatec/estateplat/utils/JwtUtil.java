/*
 * Stand-in for cn.syvatec.estateplat.utils.JwtUtil of the vendor's estateplat library (served by no public
 * Maven registry): creates and parses HS256 JSON web tokens, handing on to jjwt 0.9.1 (io.jsonwebtoken).
 * On JDK 9+ jjwt 0.9.1 needs javax.xml.bind.DatatypeConverter (jaxb-api) for its Base64 codec.
 */
package cn.syvatec.estateplat.utils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.Map;

/**
 * JWT 生成与解析
 */
public final class JwtUtil {

    private JwtUtil() {
    }

    /**
     * @param claims       载荷
     * @param subject      主题，可为空
     * @param ttlMillis    有效时长（毫秒）
     * @param base64Secret base64 编码的签名密钥
     * @return token
     */
    public static String createJWT(Map<String, Object> claims, String subject, long ttlMillis, String base64Secret) {
        long nowMillis = System.currentTimeMillis();
        return Jwts.builder()
                .setClaims(claims)
                .setSubject(subject)
                .setIssuedAt(new Date(nowMillis))
                .setExpiration(new Date(nowMillis + ttlMillis))
                .signWith(SignatureAlgorithm.HS256, base64Secret)
                .compact();
    }

    /**
     * 校验签名与有效期并取出载荷；签名不符、格式错误或已过期时抛出 jjwt 的异常（过期为 ExpiredJwtException）。
     *
     * @param jsonWebToken token
     * @param base64Secret base64 编码的签名密钥
     * @return 载荷
     */
    public static Claims parseJWT(String jsonWebToken, String base64Secret) {
        return Jwts.parser().setSigningKey(base64Secret).parseClaimsJws(jsonWebToken).getBody();
    }
}
