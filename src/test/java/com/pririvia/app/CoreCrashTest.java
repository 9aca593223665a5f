/*
 * Tests the crash path on an uncaught exception. A security manager turns the final System.exit
 * into an exception, so the test survives the handler ending the process and can check what was
 * left behind: the process marked killed, one error report in drivedata, a started upload of that
 * file, and an RTC alarm that relaunches the app within two seconds.
 */
package com.pririvia.app;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** The crash report: CrashHandler, installed at app start, handles an uncaught exception. */
@RunWith(DriveTestRunner.class)
public class CoreCrashTest {
    @Test
    @SuppressWarnings("removal")
    public void aCrashIsStoredWithThePhoneDataQueuedForUploadAndTheAppRelaunched() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // App start must have installed CrashHandler as the default handler.
        assertTrue(handler instanceof CrashHandler);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // turns the System.exit that ends the crash into an exception
            // Every other permission check is let through; only exit is blocked.
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process should end");
        } catch (SecurityException exit) {
            // The handler exits with status 2.
            assertEquals("exit 2", exit.getMessage());
        } finally {
            // The earlier security manager is put back in every case, so later tests can exit
            // normally.
            System.setSecurityManager(before);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Only files starting with app_error_PS count, and exactly one must exist after one crash.
        File[] reports = new File(app().getFilesDir(), "drivedata").listFiles((d, n) -> n.startsWith("app_error_PS"));
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8"));
        assertEquals("boom", report.getString("source"));
        // The report stores the exception message as source and the stack text as message, with
        // severity 0 as a string.
        assertEquals("0", report.getString("severity"));
        assertTrue(report.getString("message").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals("Android", report.getJSONObject("phoneData").getString("OS"));

        Intent upload;
        // Started services are skipped in order until the upload action is found; its file name
        // must be the report's.
        do {
            upload = shadowOf(app()).getNextStartedService();
        } while (!"com.pririvia.aad".equals(upload.getAction()));
        assertEquals(reports[0].getName(), upload.getStringExtra("f_name"));

        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm relaunch = null;
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // If several alarms carry the launch action, the last one in the list is kept.
            if ("com.pririvia.dt.AppL".equals(shadowOf(a.operation).getSavedIntent().getAction())) relaunch = a;
        }
        assertEquals(AlarmManager.RTC, relaunch.type);
        // The relaunch alarm must be due at most 2000 ms after the check.
        assertTrue(relaunch.triggerAtTime - System.currentTimeMillis() <= 2000);
    }
}
