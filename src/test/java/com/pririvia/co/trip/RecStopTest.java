package com.pririvia.co.trip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.app.AppServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** TripStopTask's rules: a manual stop, or five minutes without GPS and no recent fast fixes. */
@RunWith(DriveTestRunner.class)
@Config(instrumentedPackages = "com.pririvia.co.trip")
public class RecStopTest {

    @Test
    public void endsAfterFiveMinutesWithoutGps() {
        RecDrive d = new RecDrive().start(new Intent());
        d.stopTask();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(299));
        d.stopTask();
        assertFalse(shadowOf(d.service).isStoppedBySelf());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        d.stopTask();
        assertTrue(shadowOf(d.service).isStoppedBySelf());
        assertFalse(d.service.tripRunning);
        // The service's and the GPS trail's sensor readers are all released.
        assertTrue(shadowOf(d.sensors).getListeners().isEmpty());
        // Without speed samples nothing is saved.
        assertNull(AppServices.getDataStore().getLatestTrip());
    }

    @Test
    public void keepsGoingWhileFixesComeOrWereFastLately() {
        RecDrive d = new RecDrive().start(new Intent());
        d.seconds(10, 10, 0, 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(290));
        d.stopTask();
        d.second(10, 0, 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
        // No fix for five minutes, but the fast samples are within the window of countRecent.
        d.stopTask();
        assertFalse(shadowOf(d.service).isStoppedBySelf());
        d.command("stop_driving_manual");
        d.stopTask();
        assertTrue(shadowOf(d.service).isStoppedBySelf());
    }
}
