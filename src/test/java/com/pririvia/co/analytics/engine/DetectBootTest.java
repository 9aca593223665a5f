/*
 * Checks the app's reaction to boot and launch broadcasts. A boot must start GManipulator,
 * ConfigurationManager, TripUpdsService and PolWoService, each with the expected action or extra.
 * A launch while a future polling time is stored must not poll at once; it sets an RTC_WAKEUP
 * alarm, and only firing that alarm starts PolWoService.
 */
package com.pririvia.co.analytics.engine;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.pririvia.co.analytics.engine.DetectSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.pririvia.app.ConfigurationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: boot and launch scheduling through the manifest's EngineEventsReceiver. */
@RunWith(DriveTestRunner.class)
public class DetectBootTest {
    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void bootRegistersFencesFetchesConfigSendsTripTypesAndPolls() {
        // The boot broadcast names no component, so it reaches the app's registered receivers, and
        // send idles the looper so their startService calls are recorded.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals("com.pririvia.core.dt.GM.INIT_BOOT", started(GManipulator.class).get(0).getAction());
        // The false default makes a missing qool extra fail the check, so both services must
        // receive it set to true.
        assertTrue(started(ConfigurationManager.class).get(0).getBooleanExtra("qool", false));
        assertTrue(started(TripUpdsService.class).get(0).getBooleanExtra("qool", false));
        assertEquals("com.pririvia.dt.LaunchService", started(PolWoService.class).get(0).getAction());
    }

    @Test
    public void aFutureLaunchTimeSetsTheAlarmWhoseBroadcastStartsPolling() throws Exception {
        // One hour ahead of now, so the stored time is in the future and the launch must defer
        // polling.
        long at = System.currentTimeMillis() + 3600000L;
        storage().setPollingAlarmTime(at);
        // ex_p_name carries this app's own package name.
        send(new Intent("com.pririvia.dt.AppL").putExtra("ex_p_name", app().getPackageName()));

        assertEquals(0, started(PolWoService.class).size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at, alarm.getTriggerAtMs());

        // Firing the alarm's PendingIntent and idling the looper delivers its broadcast, which
        // must then start exactly one poll.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, started(PolWoService.class).size());
    }
}
