package com.galsatix.gctc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galsatix.gctc.base.GlobalApplication;
import com.galsatix.gctc.common.PreferenceConstants;
import com.galsatix.gctc.http.HttpUtils;
import com.galsatix.gctc.server.ApiServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The API stand-in server on a free loopback port for part G's tests, and waiting for its answers. */
public final class ApiTestServer {
    private static ApiServer server;

    private ApiTestServer() {
    }

    public static void start() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(HttpUtils.API_SERVER, server.url());
    }

    public static void stop() {
        System.clearProperty(HttpUtils.API_SERVER);
        server.stop();
    }

    public static void storeLogin(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences(GlobalApplication.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(PreferenceConstants.USER_TOKEN_FLAG, token).commit();
    }

    public static void storeConsent() {
        ((GlobalApplication) RuntimeEnvironment.getApplication()).setWhetherShowAppPrivacyPolicy(true);
    }

    /**
     * Runs the steps with the app pointed at a server that takes its requests and answers none, then drops them
     * (each fails within the second waited); what the app's threads threw meanwhile, as stack traces.
     */
    public static String unanswered(Callable<?> steps) throws Exception {
        StringBuffer thrown = new StringBuffer();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.append(e).append(Arrays.toString(e.getStackTrace())));
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty(HttpUtils.API_SERVER, "http://127.0.0.1:" + silent.getLocalPort());
            steps.call();
        } finally {
            System.setProperty(HttpUtils.API_SERVER, server.url());
        }
        Thread.sleep(1000);
        Thread.setDefaultUncaughtExceptionHandler(before);
        return thrown.toString();
    }

    /** Runs the main looper until the answer shows (at most 5 s). */
    public static void await(BooleanSupplier shown) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!shown.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the answer did not show", shown.getAsBoolean());
    }
}
