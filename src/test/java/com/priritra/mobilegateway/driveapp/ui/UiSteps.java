package com.priritra.mobilegateway.driveapp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.DriveAppHooks;
import com.priritra.mobilegateway.driveapp.app.RegistratorService;
import com.priritra.mobilegateway.driveapp.gateway.api.LoginCallback;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.priritra.mobilegateway.driveapp.ui.activities.SideMenuActivity;
import com.pririvia.app.AppController;
import com.pririvia.io.network.light.SenderService;
import com.pririvia.v3.model.DrvLocation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Steps the Ui tests share. */
final class UiSteps {
    private UiSteps() {
    }

    /** Resets the stand-in server; a background crash is printed instead of ending the JVM (CrashHandler). */
    static void setUp() {
        stubserver.StubServer.start().reset();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    /**
     * Runs the main looper, and the services of the given classes and SenderService that the app
     * started, as Android would, until done holds (at most ~30 s).
     */
    @SuppressWarnings("unchecked")
    static boolean pump(BooleanSupplier done, Class<?>... run) {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                for (Class<?> c : run) {
                    if (c.getName().equals(next.getComponent().getClassName())) {
                        Robolectric.buildService((Class<Service>) c, next).create().startCommand(0, 1);
                    }
                }
                if (SenderService.class.getName().equals(next.getComponent().getClassName())) {
                    Robolectric.buildService(SenderService.class, next).create().startCommand(0, 1);
                }
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    /** Alice signs in with email and password (as LoginActivity does); waits for registration and config. */
    static void register() {
        final boolean[] done = {false};
        CoreApiHolder.getCoreApi().loginWithProvider("alice@example.com", "alice-pass", "", false,
                new LoginCallback(new Handler(Looper.getMainLooper())) {
                    public void onSuccess() { done[0] = true; }
                    public void onError(LoginError error) { throw new AssertionError(error); }
                    public void onProgress(String msg) { }
                }, RuntimeEnvironment.getApplication());
        AppServices.getDataStore().setLastLoginTime(System.currentTimeMillis());
        // done once the config is in and the logo and icon it names are saved
        if (!pump(() -> done[0] && AppServices.getDataStore().getLogoVersion() != null
                && AppServices.getDataStore().getIconVersion() != null, RegistratorService.class)) {
            throw new AssertionError("not registered");
        }
    }

    /** register(), then the terms are accepted and the wizard finished, as the wizard does. */
    static void registerAndFinishWizard() {
        register();
        AppServices.getDataStore().setTermsConsentValue(AppServices.getConfigurationApi().getTermsAndConditionsVersion());
        CoreApiHolder.getCoreApi().startTracking();
    }

    /** A trip ended as the trip recorder ends one (DriveAppHooks.onTripEnd writes its tips and keeps it). */
    static TripData trip(long start, int minutes, double miles, int score) {
        DriveAppHooks hooks = (DriveAppHooks) AppController.getInstance().getComponents().getCallbacks();
        TripData trip = hooks.createTripData(start, start + minutes * 60000L, miles, AppServices.getDataStore().getLastTrackedLocation());
        trip.setScores(score, new int[]{score, score, score, score, score, score});
        ArrayList<DrvLocation> route = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            route.add(new DrvLocation(40.7 + i * 0.001, -74.0, 0));
        }
        trip.setLocations(route);
        hooks.onTripEnd(null, trip, RuntimeEnvironment.getApplication(), 0, 100, null);
        return trip;
    }

    static SideMenuActivity home() {
        SideMenuActivity home = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The class of the activity started last, or null. */
    static String started(Activity activity) {
        Intent i = shadowOf(activity).peekNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    /** Where a browser is sent on from url (its redirect's Location). */
    static String redirect(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            return new URL(new URL(url), c.getHeaderField("Location")).toString();
        } finally {
            c.disconnect();
        }
    }
}
