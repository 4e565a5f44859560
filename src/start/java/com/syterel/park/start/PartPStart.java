package com.syterel.park.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start of part P on the JVM: runs {@link PartPExample} (MainActivity under Robolectric, the Android host
 * here, with the Dart side played by the example). Arguments: the text to encrypt, then optionally the
 * 24-byte 3DES key and its 8-byte IV.
 */
public class PartPStart {
    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(PartPExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
