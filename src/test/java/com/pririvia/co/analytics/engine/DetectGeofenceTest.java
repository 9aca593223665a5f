/*
 * Follows a geofence from creation to exit. GManipulator is run directly to store a trip-end fence
 * and to set it again after boot. Two network fixes about 1.1 km apart are then passed through
 * RecTrIntentService, whose transition must start SpeChService with that fence's id. The other
 * tests send transitions straight to the local broadcast manager, checking that they are dropped
 * while a trip runs or only logged when detection is disabled.
 */
package com.pririvia.co.analytics.engine;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.priritra.mobilegateway.driveapp.TestSteps.run;
import static com.pririvia.co.analytics.engine.DetectSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.app.DriveAppHooks;
import com.priritra.mobilegateway.driveapp.app.DriveConfigurationApi;
import com.priritra.mobilegateway.driveapp.io.prefs.TripPreferences;
import com.pririvia.app.AppComponents;
import com.pririvia.app.AppController;
import com.pririvia.co.trip.TripRecorderService;
import com.pririvia.geo.RecTrIntentService;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 2: fences set by GManipulator; leaving one starts the speed check (EventsReceiver). */
@RunWith(DriveTestRunner.class)
public class DetectGeofenceTest {
    @Before
    public void setUp() {
        prepare();
    }

    /**
     * Runs GManipulator for one intent and lets queued main-thread work finish. The service must
     * have stopped itself, so a run that leaves it alive fails here.
     */
    private static void runGManipulator(Intent intent) {
        GManipulator gm = run(GManipulator.class, intent).get();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(gm).isStoppedBySelf());
    }

    @Test
    public void aTripEndFenceIsKeptSetAgainAtBootAndLeavingItStartsTheSpeedCheck() {
        // As TripRecorderService sends it at a trip's end.
        runGManipulator(new Intent(app(), GManipulator.class).setAction(GManipulator.ACTION_UPDATE)
                .putExtra(GManipulator.EXTRA_LO_KEY, new LatLng(LAT, LNG)).putExtra(GManipulator.EXTRA_TYPE_KEY, 1));
        // Type 1 with the given position must be stored under the id endL, the id SpeChService
        // receives later.
        assertEquals("endL", storage().getGWrappers().get(0).getId());
        // Two reads of the same fence are one fence in a set.
        assertEquals(1, new HashSet<>(Arrays.asList(storage().getGWrappers().get(0), storage().getGWrappers().get(0))).size());
        // Storing the fence must log event 28, and setting it again after boot must log event 24.
        assertTrue(logged(28));
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The intent that boot started for GManipulator is handed to GManipulator itself, so the
        // stored fence is set again.
        runGManipulator(started(GManipulator.class).get(0));
        assertTrue(logged(24));

        // fix waits five seconds before each fix. The second fix is 0.01 degrees further north,
        // about 1.1 km away.
        fix(LocationManager.NETWORK_PROVIDER, LAT, LNG, 0f);
        fix(LocationManager.NETWORK_PROVIDER, LAT + 0.01, LNG, 0f);
        // Robolectric records started services without running them, so each recorded
        // RecTrIntentService start is run by hand.
        for (Intent t : started(RecTrIntentService.class)) {
            Robolectric.buildIntentService(RecTrIntentService.class, t).create().handleIntent();
        }
        // Delivers what those handlers posted, so the resulting SpeChService start is recorded
        // before it is counted.
        ShadowLooper.idleMainLooper();

        List<Intent> checks = started(SpeChService.class);
        assertEquals(1, checks.size());
        assertEquals("startgps", checks.get(0).getAction());
        assertEquals("endL", checks.get(0).getStringExtra("com.pririvia.dt.TDGTrTriggeredIds"));
    }

    @Test
    public void whileATripRunsTransitionsAndTripStartsAreDropped() {
        // The sticky trip-started broadcast marks a trip as running. After it, neither an exit
        // transition nor the TStD broadcast may start SpeChService or TripRecorderService.
        tripRunning();
        sendLocal(transition("out", "curL"));
        sendLocal(new Intent("com.pririvia.dt.TStD"));
        assertEquals(0, started(SpeChService.class).size());
        assertEquals(0, started(TripRecorderService.class).size());
    }

    @Test
    public void withDetectionDisabledATransitionIsOnlyLogged() {
        // Restarts AppController with hooks whose isEnabled returns false, keeping the stock
        // configuration and preferences.
        AppController.start(app(), new AppComponents(new DriveAppHooks() {
            @Override
            public boolean isEnabled(Context context) {
                return false;
            }
        }, new DriveConfigurationApi(), new TripPreferences(app())));
        // Drains whatever the restart started, so the count below sees only what the transition
        // starts.
        started(SpeChService.class);

        sendLocal(transition("out", "curL"));
        assertEquals(0, started(SpeChService.class).size());
        // The transition must still leave event 32 in the stored app events.
        assertTrue(logged(32));
    }
}
