/*
 * Helpers shared by the detection tests, all static and working on the Robolectric application.
 * prepare resets state between tests: it posts a battery broadcast, drops local receivers,
 * restarts AppController and discards earlier service starts. started hands out recorded service
 * starts by class. send, sendLocal, fix and tripRunning drive the app, and each idles the main
 * looper so the effects are visible before the caller asserts.
 */
package com.pririvia.co.analytics.engine;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.priritra.mobilegateway.driveapp.TestSteps;
import com.pririvia.app.AppController;
import com.pririvia.io.storage.AbstractStorage;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the detection tests share. */
abstract class DetectSupport {
    /**
     * The coordinates that the tests' fixes and fences start from.
     */
    static final double LAT = 40.0;
    static final double LNG = -75.0;
    /**
     * Service starts already drained from the shadow but not yet claimed by a started call. It is
     * static, so it outlives a test unless prepare clears it.
     */
    private static final List<Intent> pending = new ArrayList<>();

    static AbstractStorage storage() {
        // Reads the components AppController holds at call time, so it follows the restart in
        // prepare.
        return AppController.getInstance().getComponents().getStorage();
    }

    /**
     * The battery's sticky broadcast, which Android always holds; a fresh LocalBroadcastManager
     * (a static singleton, else keeping earlier tests' receivers) with AppController's receivers.
     */
    static void prepare() {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestSteps.forgetLocalReceivers();
        // Restarts with the components already held, so AppController's receivers are registered
        // again on the emptied manager.
        AppController.start(app(), AppController.getInstance().getComponents());
        ShadowLooper.idleMainLooper();
        // Object's class name matches no component, so this only drains recorded starts into
        // pending, and clear then drops them; each test counts only its own starts.
        started(Object.class);
        pending.clear();
    }

    /** Takes the recorded startService intents for the given service class. */
    static List<Intent> started(Class<?> service) {
        Intent i;
        // The shadow hands out each recorded start once, so everything since the last call moves
        // into pending.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            pending.add(i);
        }
        List<Intent> mine = new ArrayList<>();
        // Iterates over a copy because matches are removed from pending inside the loop. For
        // example, pending [GManipulator, PolWoService] asked for GManipulator returns one intent
        // and keeps PolWoService for a later call.
        for (Intent intent : new ArrayList<>(pending)) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                mine.add(intent);
                pending.remove(intent);
            }
        }
        return mine;
    }

    static void send(Intent intent) {
        app().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** A geofence transition as RecTrIntentService sends it. */
    static Intent transition(String type, String ids) {
        return new Intent("com.pririvia.dt.TDGTr").putExtra("com.pririvia.dt.TDGTrType", type)
                .putExtra("com.pririvia.dt.TDGTrTriggeredIds", ids);
    }

    static void sendLocal(Intent intent) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** A fix 5 s after the last one, delivered as the provider would. */
    static void fix(String provider, double lat, double lng, float speedMps) {
        // Moves the main looper's clock five seconds first, so consecutive fixes are 5 s apart and
        // timers due in that span run before the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSpeed(speedMps);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    /** Marks a trip as running, as TripRecorderService's sticky broadcast does. */
    static void tripRunning() {
        // The action is taken from the configured callbacks, so it is the one the app itself uses
        // for trip state. Being sticky, it is still seen by receivers registered later.
        app().sendStickyBroadcast(new Intent(AppController.getInstance().getComponents().getCallbacks().getTripStartedAction(app())));
        ShadowLooper.idleMainLooper();
    }

    static boolean logged(int eventId) {
        // Requires the comma after the id, so event 12 does not match a stored "eventId":120 or
        // "eventId":1.
        return storage().getAppEvents().contains("\"eventId\":" + eventId + ",");
    }
}
