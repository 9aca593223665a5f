/*
 * Tests app start through DriveApplication.onCreate and AppController.start. The first launch sets
 * the first-run flag to false, stores the version, starts the geofencing engine with its
 * first-launch action and ConfigurationManager, and broadcasts the launch with the package name. A
 * second start with an older stored version is treated as an upgrade, which clears the last config
 * update time. The trip state in NetworkStateTracker follows the sticky trip started and stopped
 * broadcasts.
 */
package com.pririvia.app;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.priritra.mobilegateway.driveapp.TestSteps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** App start as Android runs it: DriveApplication.onCreate → AppController.start. */
@RunWith(DriveTestRunner.class)
public class CoreStartTest {
    /**
     * Drains every started service, so a second call returns only the starts since the first, each
     * written as class:action.
     */
    private static List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            actions.add(i.getComponent().getShortClassName() + ":" + i.getAction());
        }
        return actions;
    }

    @Test
    public void firstLaunchStoresTheVersionStartsGeofencingAndConfigAndAnnouncesTheLaunch() {
        assertFalse(prefs().getBoolean("is_first", true));
        assertEquals("1.0", prefs().getString("aver", null));
        List<String> started = startedActions();
        assertTrue(started.toString(), started.contains(
                "com.pririvia.co.analytics.engine.GManipulator:com.pririvia.core.dt.GM.I_F_LA"));
        // ConfigurationManager is started without an action, which prints as null.
        assertTrue(started.toString(), started.contains("com.pririvia.app.ConfigurationManager:null"));
        Intent launch = null;
        for (Intent b : shadowOf(app()).getBroadcastIntents()) {
            // The last launch broadcast in the list is kept if there are several.
            if ("com.pririvia.dt.AppL".equals(b.getAction())) launch = b;
        }
        assertEquals(app().getPackageName(), launch.getStringExtra("ex_p_name"));
    }

    @Test
    public void aNewVersionIsAnUpgradeThatForcesTheNextConfigFetch() {
        // The starts from the first launch are drained, so the upgrade check below sees only what
        // the second start begins.
        startedActions();
        // Version 0.9 differs from the app's 1.0, and a non-zero last update time shows whether
        // the upgrade resets it.
        prefs().edit().putString("aver", "0.9").putLong("p_c_l_u_ti", 12345L).commit();
        AppController.start(app(), AppController.getInstance().getComponents());
        // The last update time is reset to 0 on upgrade, which makes the next config run fetch
        // again.
        assertEquals(0L, prefs().getLong("p_c_l_u_ti", -1));
        assertEquals("1.0", prefs().getString("aver", null));
        List<String> started = startedActions();
        assertTrue(started.toString(), started.contains(
                "com.pririvia.co.analytics.engine.GManipulator:com.pririvia.core.dt.GM.I_UP_LA"));
        // An upgrade must not also be reported as a first launch.
        assertFalse(started.toString(), started.toString().contains("I_F_LA"));
    }

    @Test
    public void theTripStateFollowsTheStickyTripBroadcasts() {
        TripCallbacks hooks = AppController.getInstance().getComponents().getCallbacks();
        // Sticky broadcasts stay in place for receivers that register later; each one is handled
        // on the main looper before the state is read.
        app().sendStickyBroadcast(new Intent(hooks.getTripStartedAction(app())));
        ShadowLooper.idleMainLooper();
        assertTrue(NetworkStateTracker.getInstance().isTripRunning());
        app().sendStickyBroadcast(new Intent(hooks.getTripStoppedAction(app())));
        ShadowLooper.idleMainLooper();
        assertFalse(NetworkStateTracker.getInstance().isTripRunning());
    }
}
