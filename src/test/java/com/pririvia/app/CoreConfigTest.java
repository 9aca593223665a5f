/*
 * Robolectric tests for the daily configuration fetch. A test registers, runs the started
 * ConfigurationManager and then SenderService, and reads the outcome from preferences and from the
 * next ConfigurationManager alarm. The delay of that alarm marks the outcome: one day after a
 * success, 5 minutes with no registered user, 10 minutes after a connection error and 30 minutes
 * after an answer without a message. The last test gives a parsed response straight to
 * handleResponse, bypassing the network.
 */
package com.pririvia.app;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.priritra.mobilegateway.driveapp.TestSteps.await;
import static com.priritra.mobilegateway.driveapp.TestSteps.catchCrashes;
import static com.priritra.mobilegateway.driveapp.TestSteps.prefs;
import static com.pririvia.CoreTestSupport.fetchConfig;
import static com.pririvia.CoreTestSupport.register;
import static com.pririvia.CoreTestSupport.runStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.pririvia.io.network.light.SenderService;
import com.pririvia.io.network.light.request.ConfigResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The daily config: ConfigurationManager → NetworkManager → SenderService → the server. */
@RunWith(DriveTestRunner.class)
public class CoreConfigTest {
    @Before
    public void setUp() {
        catchCrashes();
    }

    /** Minutes from now to ConfigurationManager's next alarm, -1 when there is none. */
    private static long nextRunInMinutes() {
        // Finds the alarm whose pending intent targets ConfigurationManager; alarms without a
        // pending intent are skipped.
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (a.operation != null && ConfigurationManager.class.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                // The delay is rounded to whole minutes, so a few milliseconds spent in the test
                // still count as the full time: 86,399,950 ms is 1439.999 minutes, which rounds to
                // 1440.
                return Math.round((a.triggerAtTime - System.currentTimeMillis()) / 60000.0);
            }
        }
        return -1;
    }

    @Test
    public void theBootStartFetchesTheConfigAppliesItAndRunsAgainInADay() throws Exception {
        fetchConfig();
        // The config from the server is applied: its id 70 and version 3 are stored, and its ping
        // URL is used by the settings.
        assertEquals(70, prefs().getInt("p_co_i_k", 0));
        assertEquals(3, prefs().getInt("p_co_v_k", 0));
        assertEquals("https://localhost/ping",
                AppController.getInstance().getComponents().getSettings().getPingUrl());
        // The alarm may be set after the fetch returns, so the test waits for the one-day delay.
        await(() -> nextRunInMinutes() == 24 * 60);
    }

    @Test
    public void anUnregisteredUserWaitsFiveMinutes() {
        // Without registration the manager only sets a 5-minute alarm and starts no send.
        runStarted(ConfigurationManager.class);
        assertEquals(5, nextRunInMinutes());
        assertTrue(runStarted(SenderService.class).isEmpty());
    }

    @Test
    public void aConnectionErrorRetriesInTenMinutes() throws Exception {
        register();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the send fails at once, which sets a 10-minute retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        runStarted(ConfigurationManager.class);
        runStarted(SenderService.class);
        await(() -> nextRunInMinutes() == 10);
        // The last-update time stays 0, so a failed fetch is never recorded as a success.
        assertEquals(0L, prefs().getLong("p_c_l_u_ti", 0));
    }

    @Test
    public void anAnswerWithoutMessageIsNotAppliedAndRetriedInHalfAnHour() {
        ConfigurationManager manager = Robolectric.buildService(ConfigurationManager.class).create().get();
        ConfigResponse response = new ConfigResponse(-1);
        // The body has a status, id and version but no message, so nothing from it is applied.
        response.parseBody("{\"status\":1,\"configID\":71,\"configVer\":1,\"data\":{}}");
        manager.handleResponse(response);
        assertEquals(30, nextRunInMinutes());
        assertEquals(0, prefs().getInt("p_co_i_k", 0));
        assertEquals(0L, prefs().getLong("p_c_l_u_ti", 0));
    }
}
