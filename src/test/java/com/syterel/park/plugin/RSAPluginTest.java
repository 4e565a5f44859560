/*
 * Checks the "rsa" channel of a Robolectric-built MainActivity by calling it through the engine's
 * Dart executor, as Dart would. encrypt must answer Base64 that the matching private key decrypts.
 * encryptDes3 must answer what RSAPlugin.decodeByCBC turns back into the text. A bad key must give
 * ENCRYPT_FAILED, and an unknown method must be reported as not implemented.
 */
package com.syterel.park.plugin;

import static org.junit.Assert.assertEquals;

import com.syterel.park.MainActivity;

import io.flutter.plugin.common.DartMessenger;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSAPluginTest {
    private DartMessenger dart;

    @Before
    public void startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @Test
    public void encryptAnswersBase64ThatThePrivateKeyDecrypts() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // With PKCS#1 v1.5 padding a 1024-bit key carries at most 128 − 11 = 117 bytes per block.
        // The content is 18 UTF-8 bytes (12 ASCII plus two 3-byte characters), so it fits one
        // block.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded gives the X.509 SubjectPublicKeyInfo bytes, and the MIME encoder breaks them
        // into 76-character lines, so the plugin has to accept a wrapped PEM body.
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
        Map<String, Object> args = new HashMap<>();
        args.put("publicKey", pem);
        args.put("content", "13800000000:密码");

        // The basic Base64 decoder below rejects line breaks and URL-safe characters, so the
        // answer must be plain unwrapped Base64 of the cipher block.
        Object answer = dart.call("rsa", "encrypt", args).result;

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode((String) answer));
        assertEquals("13800000000:密码", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void encryptDes3AnswersCbcCipherTextOfTheContent() throws Exception {
        Map<String, Object> args = new HashMap<>();
        // 24 ASCII characters make the 24-byte key of three-key Triple DES, and the 8-byte iv
        // matches the DES block size.
        args.put("publicKey", "0123456789abcdefghijklmn");
        args.put("content", "停车 park");
        args.put("iv", "12345678");

        Object answer = dart.call("rsa", "encryptDes3", args).result;

        byte[] plain = RSAPlugin.decodeByCBC("0123456789abcdefghijklmn".getBytes(StandardCharsets.UTF_8),
                "12345678".getBytes(), Base64.getDecoder().decode((String) answer));
        assertEquals("停车 park", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void aKeyThatDoesNotLoadIsAnsweredWithAnError() {
        Map<String, Object> args = new HashMap<>();
        // This 10-byte key loads neither as PEM nor as a Triple DES key, so both methods must
        // answer with an error code.
        args.put("publicKey", "0123456789");
        args.put("content", "停车 park");
        args.put("iv", "12345678");
        assertEquals("ENCRYPT_FAILED", dart.call("rsa", "encrypt", args).errorCode);
        assertEquals("ENCRYPT_FAILED", dart.call("rsa", "encryptDes3", args).errorCode);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals(true, dart.call("rsa", "decrypt", null).notImplemented);
    }
}
