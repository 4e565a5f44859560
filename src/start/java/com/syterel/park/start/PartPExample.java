package com.syterel.park.start;

import com.syterel.park.MainActivity;

import io.flutter.plugin.common.DartMessenger;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Part P's example: MainActivity as the host starts it, and the Dart side played through the engine's
 * messenger as the Flutter UI would call the channels. It prints what comes back and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartPExample {
    private final String[] args = System.getProperty("start.args", "").split("\n");
    private MainActivity activity;
    private DartMessenger dart;

    private String arg(int index, String otherwise) {
        return index < args.length && !args[index].isEmpty() ? args[index] : otherwise;
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        rsa();
        Screenshot.save(activity, "part-p");
    }

    /** P1: the server's public key (made here) and the text, then the 3DES form. */
    private void rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Map<String, Object> args = new HashMap<>();
        args.put("publicKey", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        args.put("content", arg(0, "13800000000"));
        System.out.println("rsa encrypt: " + dart.call("rsa", "encrypt", args).result);
        args.put("publicKey", arg(1, "0123456789abcdefghijklmn"));
        args.put("iv", arg(2, "12345678"));
        System.out.println("rsa encryptDes3: " + dart.call("rsa", "encryptDes3", args).result);
    }
}
