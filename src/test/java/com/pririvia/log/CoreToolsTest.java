/*
 * Starts the tools activity under Robolectric and checks that its command spinner starts empty. It
 * then sends three worker_log broadcasts through LocalBroadcastManager and checks the log view's
 * text: each of the two that carry a message appears with a timestamp, and the one without a
 * message adds nothing.
 */
package com.pririvia.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.pririvia.ResourceIds.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The debug tools screen shows the worker_log messages it receives. */
@RunWith(DriveTestRunner.class)
public class CoreToolsTest {
    @Test
    public void theToolsScreenAppendsEachWorkerLogMessage() {
        ToolsScreen screen = Robolectric.buildActivity(ToolsScreen.class).setup().get();
        assertEquals(0, ((Spinner) screen.findViewById(ViewIds.commands_list)).getCount());
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(screen);
        lbm.sendBroadcast(new Intent("worker_log").putExtra("message", "queue drained"));
        lbm.sendBroadcast(new Intent("worker_log"));
        lbm.sendBroadcast(new Intent("worker_log").putExtra("message", "upload done"));
        // LocalBroadcastManager delivers broadcasts to receivers through a message on the main
        // looper, so the log stays unchanged until that looper runs.
        ShadowLooper.idleMainLooper();
        String log = ((TextView) screen.findViewById(ViewIds.logs_tools)).getText().toString();
        // Each entry must read newline, a timestamp such as 09:41:07:123, space dash space, the
        // message, newline, so two entries are parted by a blank line; the log text doubles as the
        // failure message.
        assertTrue(log, log.matches("\n\\d\\d:\\d\\d:\\d\\d:\\d{3} - queue drained\n\n\\d\\d:\\d\\d:\\d\\d:\\d{3} - upload done\n"));
    }
}
