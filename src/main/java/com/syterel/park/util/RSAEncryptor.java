/*
 * Encrypts text with an RSA public key. loadPublicKey parses a Base64 X.509 key and
 * encryptWithBase64 uses it, so loadPublicKey must run first.
 */
package com.syterel.park.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密: 公钥为 X.509 格式的 Base64 (可带 PEM 头尾), 结果为 Base64
 */
public class RSAEncryptor {

    private PublicKey publicKey;

    /**
     * 加载公钥
     */
    public void loadPublicKey(String publicKeyStr) throws Exception {
        // Strips PEM lines such as -----BEGIN PUBLIC KEY----- and all whitespace, because the
        // basic Base64 decoder rejects line breaks.
        String body = publicKeyStr.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] encoded = Base64.getDecoder().decode(body);
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    /**
     * 公钥加密 UTF-8 文本, 返回 Base64
     */
    public String encryptWithBase64(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 limits the input to the key size in bytes minus 11, for example 245 UTF-8
        // bytes for a 2048-bit key.
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }
}
