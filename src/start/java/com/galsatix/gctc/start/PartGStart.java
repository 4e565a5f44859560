package com.galsatix.gctc.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start of part G on the JVM: runs {@link PartGExample} (SplashActivity under Robolectric, the Android host
 * here, against the API stand-in server on loopback). Argument: the login token of the member the "my" tab shows
 * (a token of stubs/gctc_api.json; default token-1001).
 */
public class PartGStart {
    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(PartGExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
