/*
 * Runs PolWoService once per test from its launch action and checks both outcomes of a poll. In
 * one, a GPS fix becomes a type-0 fence and a stored user location. In the other, a 61-second wait
 * with no fix logs event 36 and starts no fence. Either way the service must stop itself and leave
 * an RTC_WAKEUP alarm at the stored polling time, carrying the same launch action for the next
 * run.
 */
package com.pririvia.co.analytics.engine;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.priritra.mobilegateway.driveapp.TestSteps.run;
import static com.pririvia.co.analytics.engine.DetectSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

/** Job 4: PolWoService takes one fix, hands it on and schedules its next run. */
@RunWith(DriveTestRunner.class)
public class DetectPollingTest {
    private PolWoService service;

    @Before
    public void setUp() {
        prepare();
        Intent intent = new Intent(app(), PolWoService.class).setAction("com.pririvia.dt.LaunchService");
        // Idling after creation lets the work the service posts at start run before a test sends a
        // fix or lets time pass.
        service = run(PolWoService.class, intent).get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The alarm must match the stored polling time exactly. 3500000 ms is about 58 minutes past
     * now, so the next run must be roughly an hour away.
     */
    private void assertStoppedWithTheNextRunSet() {
        assertTrue(shadowOf(service).isStoppedBySelf());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(storage().getPollingAlarmTime(), alarm.getTriggerAtMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3500000L);
        assertEquals("com.pririvia.dt.LaunchService", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void aFixIsLoggedAndBecomesTheCurrentFence() {
        fix(LocationManager.GPS_PROVIDER, LAT, LNG, 0f);

        List<Intent> fences = started(GManipulator.class);
        assertEquals(1, fences.size());
        // The fence centre must equal the fix latitude within 1e-9 degrees and its type must be 0.
        // The -1 default makes a missing extra fail.
        LatLng at = fences.get(0).getParcelableExtra(GManipulator.EXTRA_LO_KEY);
        assertEquals(LAT, at.latitude, 1e-9);
        assertEquals(0, fences.get(0).getIntExtra(GManipulator.EXTRA_TYPE_KEY, -1));
        // User locations are stored as text, which must hold the fix as [40,-75, followed by the
        // rest of the entry.
        assertTrue(storage().getUserLocations().contains("[40,-75,"));
        assertStoppedWithTheNextRunSet();
    }

    @Test
    public void withoutAFixInTimeTheErrorIsLogged() {
        // Only the main looper's clock moves, by 61 seconds with no fix arriving, long enough for
        // the service to give up waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertTrue(logged(36));
        assertEquals(0, started(GManipulator.class).size());
        assertStoppedWithTheNextRunSet();
    }
}
