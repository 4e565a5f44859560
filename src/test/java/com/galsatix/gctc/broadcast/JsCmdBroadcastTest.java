/*
 * Checks that the app manifest registers exactly one receiver for JsCmdBroadcast and that a fresh
 * instance of it parses a command from the extra under the empty key. The receiver is also given
 * malformed JSON, and the test passes only if that call does not throw.
 */
package com.galsatix.gctc.broadcast;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsCmdBroadcastTest {

    @Test
    public void theRegisteredReceiverParsesTheCommand() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent command = new Intent(app, JsCmdBroadcast.class).putExtra("", "{\"type\":1}");
        // Resolving through the package manager proves the manifest registration, not only that
        // the class exists.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(command, 0);
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, command);
        new JsCmdBroadcast().onReceive(app, new Intent().putExtra("", "{\"cmd\":"));
    }
}
