/*
 * Serves the Flutter channel "rsa" with two string ciphers: "encrypt" uses RSAEncryptor with a
 * caller-supplied public key, and "encryptDes3" uses Triple DES in CBC mode with PKCS5 padding.
 * Both reply with Base64 text, and any exception becomes an error reply with code
 * "ENCRYPT_FAILED". The static CBC and ECB encode and decode helpers all build their key through
 * getSecretKey. Only engine attach does any work; the other lifecycle callbacks are empty.
 */
package com.syterel.park.plugin;

import androidx.annotation.NonNull;

import com.syterel.park.util.RSAEncryptor;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * @ClassName RSAPlugin 加密插件
 */
public class RSAPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Each branch replies once, either with the Base64 ciphertext or with result.error carrying
     * the exception message.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("encrypt")) {
            // A new encryptor is made for each call; loadPublicKey must succeed before
            // encryptWithBase64 is called.
            RSAEncryptor encryptor = new RSAEncryptor();
            try {
                encryptor.loadPublicKey(call.argument("publicKey"));
                result.success(encryptor.encryptWithBase64(call.argument("content")));
            } catch (Exception e) {
                e.printStackTrace();
                result.error("ENCRYPT_FAILED", e.getMessage(), null);
            }
        } else if (call.method.equals("encryptDes3")) {
            // A missing "publicKey", "content" or "iv" argument causes a NullPointerException at
            // getBytes, which the catch turns into an error reply.
            String origin;
            try {
                // The argument named "publicKey" is used here as the Triple DES key bytes, not as
                // an RSA key.
                String key = call.argument("publicKey");
                origin = call.argument("content");
                String preKey = call.argument("iv");

                byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
                byte[] data = origin.getBytes(StandardCharsets.UTF_8);
                // The IV uses the platform default charset, which is UTF-8 on Android; CBC with
                // DESede needs exactly 8 bytes, or init throws and the call fails.
                byte[] preKeyData = preKey.getBytes();

                byte[] encrypted = encodeByCBC(keyBytes, preKeyData, data);
                // java.util.Base64 needs API level 26 or higher on Android.
                result.success(Base64.getEncoder().encodeToString(encrypted));
            } catch (Exception e) {
                result.error("ENCRYPT_FAILED", e.getMessage(), null);
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * 加密方式
     */
    private static final String ALGORITHM = "DESede";
    /**
     * 加密解密算法 / 加密模式 / 填充方式
     */
    private static final String DESEDE_CBC_PADDING = "DESede/CBC/PKCS5Padding";
    /**
     * Used only by the ECB helpers, which take no IV.
     */
    private static final String DESEDE_ECB_PADDING = "DESede/ECB/PKCS5Padding";

    /**
     * DESedeKeySpec reads the first 24 bytes of key, so a 32-byte key uses only its first 24 and a
     * 16-byte key throws InvalidKeyException. Checked exceptions are rethrown as RuntimeException
     * with a fixed message and without the cause.
     */
    private static Key getSecretKey(byte[] key) {
        try {
            DESedeKeySpec spec = new DESedeKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            Key k = keyFactory.generateSecret(spec);
            return k;
        } catch (InvalidKeyException e) {
            throw new RuntimeException("DES获取密钥出现错误,非法key异常");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("DES获取密钥出现错误,算法异常");
        } catch (InvalidKeySpecException e) {
            throw new RuntimeException("DES获取密钥出现错误,密钥规范异常");
        }
    }

    //====================CBC模式=======================

    /**
     * CBC加密
     *
     * @param key  密钥
     * @param iv 初始化向量
     * @param data 待加密的数据
     * @return 加密后的数据
     * @throws Exception
     */
    public static byte[] encodeByCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
        // 生成秘密秘钥
        Key k = getSecretKey(key);
        //生成Cipher对象,指定其支持的DESede算法 / 加密模式 / 填充方式
        Cipher cipher = Cipher.getInstance(DESEDE_CBC_PADDING);
        //为Cipher对象指定密钥
        cipher.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
        // PKCS5 padding rounds the output up to whole 8-byte blocks: 13 input bytes give 16, and
        // 16 give 24 because a full padding block is added.
        return cipher.doFinal(data);
    }

    /**
     * CBC解密
     *
     * @param key  密钥
     * @param iv 初始化向量
     * @param data 待解密的数据
     * @return 解密后的数据
     * @throws Exception
     */
    public static byte[] decodeByCBC(byte[] key, byte[] iv, byte[] data)
            throws Exception {
        // 生成秘密秘钥
        Key k = getSecretKey(key);
        //生成Cipher对象,指定其支持的DESede算法 / 加密模式 / 填充方式
        Cipher cipher = Cipher.getInstance(DESEDE_CBC_PADDING);
        //为Cipher对象指定密钥
        cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));

        // Needs the same key and IV that encryption used; otherwise doFinal usually fails the
        // padding check with BadPaddingException.
        return cipher.doFinal(data);
    }

    //====================ECB模式=======================

    /**
     * ECB加密
     *
     * @param key  密钥
     * @param data 待加密的数据
     * @return 加密后的数据
     * @throws Exception
     */
    public static byte[] encodeByECB(byte[] key, byte[] data)
            throws Exception {
        // 生成秘密秘钥
        Key k = getSecretKey(key);
        //生成Cipher对象,指定其支持的DESede算法 / 加密模式 / 填充方式
        Cipher cipher = Cipher.getInstance(DESEDE_ECB_PADDING);
        //为Cipher对象指定密钥
        cipher.init(Cipher.ENCRYPT_MODE, k);

        // Without an IV, the same key and data always give the same ciphertext, padded to 8-byte
        // blocks as in CBC.
        return cipher.doFinal(data);

    }

    /**
     * ECB解密
     *
     * @param key  密钥
     * @param data 待解密的数据
     * @return 解密后的数据
     * @throws Exception
     */
    public static byte[] decodeByECB(byte[] key, byte[] data)
            throws Exception {
        // 生成秘密秘钥
        Key k = getSecretKey(key);
        //生成Cipher对象,指定其支持的DESede算法 / 加密模式 / 填充方式
        Cipher cipher = Cipher.getInstance(DESEDE_ECB_PADDING);
        //为Cipher对象指定密钥
        cipher.init(Cipher.DECRYPT_MODE, k);

        // Reverses encodeByECB with the same key; data whose length is not a multiple of 8 throws.
        return cipher.doFinal(data);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel is not kept in a field; the messenger keeps the handler registered.
        MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "rsa");
        channel.setMethodCallHandler(this);
    }

    /**
     * Nothing is unregistered, so the handler set on the "rsa" channel stays in place.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }

    /**
     * The ciphers need no Activity, so all activity callbacks are empty.
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }
}
