package com.priritra.mobilegateway.driveapp.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.RegistratorService;
import com.priritra.mobilegateway.driveapp.gateway.api.LoginCallback;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.app.TripCallbacks;
import com.pririvia.io.network.light.SenderService;
import com.pririvia.v3.model.DrvLocation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Runs the services the screens ask for and puts a driver and a trip in place through the app's code. */
final class ScreenSupport {
    /** A new process has no local receivers: drop those the screens of earlier tests left in the support library's singleton. */
    static void forgetEarlierTests() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the started SenderService / RegistratorService intents and the main looper until done. */
    @SuppressWarnings("unchecked")
    static boolean pump(BooleanSupplier done) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                for (Class<?> c : new Class<?>[] {SenderService.class, RegistratorService.class}) {
                    if (next.getComponent() != null && c.getName().equals(next.getComponent().getClassName())) {
                        Robolectric.buildService((Class<Service>) c, next).create().startCommand(0, 1);
                    }
                }
            }
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(30); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return done.getAsBoolean();
    }

    /** Alice signs in as the SSO screen does and registers (which also fetches the config). */
    static void register() {
        AppServices.getDataStore().setPushDeviceKey("7f3c2a10-51d4-4c8e-9a61-1b2c3d4e5f01");
        AppServices.getDataStore().setLastLoginTime(System.currentTimeMillis());
        CoreApiHolder.getCoreApi().login(new LoginCallback(new Handler(Looper.getMainLooper())) {
            public void onSuccess() { }
            public void onError(LoginError error) { }
            public void onProgress(String msg) { }
        }, RuntimeEnvironment.getApplication());
        // done once the config is in and the logo and icon it names are saved
        if (!pump(() -> AppUtils.isRegistered() && AppServices.getConfigurationApi().getTermsAndConditionsUrl() != null
                && AppServices.getDataStore().getLogoVersion() != null && AppServices.getDataStore().getIconVersion() != null)) {
            throw new AssertionError("registration did not finish");
        }
    }

    /** The home screen of a registered driver past the wizard, showing About as its menu item does. */
    static SideMenuActivity about() {
        register();
        AppServices.getDataStore().setWelcomeDone(true);
        SideMenuActivity home = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        home.findViewById(R.id.about_button).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Presses an About button and runs the screen it starts for a result until that screen closes, then hands its result back. */
    static <T extends Activity> T runForResult(SideMenuActivity home, int button, Class<T> screen, Consumer<T> use) {
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        use.accept(activity);
        if (!pump(activity::isFinishing)) {
            throw new AssertionError(screen.getSimpleName() + " did not close");
        }
        shadowOf(home).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A finished 10-minute trip of 12 points going north, built and saved as the recorder's end of trip does. */
    @SuppressWarnings("unchecked")
    static void storeTrip(long start) {
        TripCallbacks<TripData> hooks = AppController.getInstance().getComponents().getCallbacks();
        ArrayList<DrvLocation> points = new ArrayList<>();
        double[] speeds = new double[12];
        for (int i = 0; i < 12; i++) {
            points.add(new DrvLocation(40.70 + i * 0.002, -74.0, 0));
            speeds[i] = i < 6 ? 30 : 90;
        }
        TripData trip = hooks.createTripData(start, start + 600000, 3.456, new DrvLocation(40.69, -74.01, 0));
        trip.setScores(81, new int[] {70, 71, 72, 73, 74, 75});
        trip.setLocations(points);
        trip.setSpeeds(speeds);
        trip.setTripDetectionLocation(points.get(0));
        hooks.onTripEnd(new HashMap<>(), trip, RuntimeEnvironment.getApplication(), 0, 0, "");
    }
}
