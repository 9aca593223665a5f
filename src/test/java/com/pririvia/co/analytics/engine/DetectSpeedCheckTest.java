/*
 * Starts SpeChService as a fence exit would, with the startgps action and the ids endL and curL,
 * then feeds it GPS fixes, elapsed time or fence transitions. Four fast fixes in a row must start
 * TripRecorderService. Slow fixes must run out the timeout and hand the last fix to GManipulator
 * as a type-0 fence and start PolWoService. Re-entering one of its own fences must stop it early.
 */
package com.pririvia.co.analytics.engine;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.priritra.mobilegateway.driveapp.TestSteps.run;
import static com.pririvia.co.analytics.engine.DetectSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.pririvia.co.trip.TripRecorderService;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.List;

/** Job 3: the GPS speed check (SpeChService) after a fence exit or a car kit. */
@RunWith(DriveTestRunner.class)
public class DetectSpeedCheckTest {
    /**
     * Kept so the tests can shift its time marks and ask its shadow whether it stopped.
     */
    private SpeChService service;

    @Before
    public void setUp() {
        prepare();
        Intent intent = new Intent(app(), SpeChService.class).setAction("startgps")
                .putExtra("com.pririvia.dt.TDGTrTriggeredIds", "endL:curL");
        service = run(SpeChService.class, intent).get();
    }

    /** SpeedStopTask reads the wall clock, which Robolectric does not move: the marks move back. */
    private void elapse(int seconds) {
        // The marks must move before idleFor, because the tasks that run during idleFor compare
        // against them. elapse(120) moves both back by 120000 ms.
        service.checkStartTime -= seconds * 1000L;
        service.timeoutTime -= seconds * 1000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void sustainedDrivingSpeedStartsTheTripRecorder() {
        // 20 m/s is about 45 mph; the fourth fast fix in a row decides.
        for (int i = 0; i < 3; i++) {
            // Fixes 0.001 degrees apart (about 111 m) and five seconds apart; after three of them
            // the service must still be running.
            fix(LocationManager.GPS_PROVIDER, LAT + i * 0.001, LNG, 20f);
        }
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The fourth fast fix must stop the service and start the recorder, and no poll may
        // follow.
        fix(LocationManager.GPS_PROVIDER, LAT + 0.003, LNG, 20f);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, started(TripRecorderService.class).size());
        assertEquals(0, started(PolWoService.class).size());
    }

    @Test
    public void lowSpeedRunsOutTheExtendedTimeoutWithoutATrip() {
        fix(LocationManager.GPS_PROVIDER, LAT, LNG, 2f);
        fix(LocationManager.GPS_PROVIDER, LAT + 0.0001, LNG, 2f);
        // Four steps add up to 300 s. After the first three (240 s) the service still runs and
        // event 12 is logged; only the last 60 s step ends it.
        elapse(120);
        elapse(60);
        elapse(60);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(logged(12));
        elapse(60);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, started(TripRecorderService.class).size());
        // The last fix becomes the current fence, and StSpCh starts a location poll.
        List<Intent> fences = started(GManipulator.class);
        LatLng at = fences.get(0).getParcelableExtra(GManipulator.EXTRA_LO_KEY);
        assertEquals(LAT + 0.0001, at.latitude, 1e-9);
        assertEquals(0, fences.get(0).getIntExtra(GManipulator.EXTRA_TYPE_KEY, -1));
        assertEquals(1, started(PolWoService.class).size());
    }

    @Test
    public void reenteringAFenceThatStartedTheCheckEndsItAsAFalseAlarm() {
        // An id outside endL and curL leaves the check running, while curL, passed at start, ends
        // it and logs event 14.
        sendLocal(transition("in", "other"));
        assertFalse(shadowOf(service).isStoppedBySelf());
        sendLocal(transition("in", "curL"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(logged(14));
    }
}
