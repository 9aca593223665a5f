package com.priritra.mobilegateway.driveapp.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.RegistratorService;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.pririvia.app.AppUtils;
import com.pririvia.v3.model.DrvLocation;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Runs the services the screens ask for and puts a driver and a trip in place through the app's code. */
final class ScreenSupport {
    /** The started SenderService / RegistratorService intents and the main looper run until done. */
    static boolean pump(BooleanSupplier done) {
        return TestSteps.pump(done, RegistratorService.class);
    }

    /** Alice signs in and registers (TestSteps.register); done once the config is in and the logo and icon it names are saved. */
    static void register() {
        TestSteps.register();
        if (!pump(() -> AppUtils.isRegistered() && AppServices.getConfigurationApi().getTermsAndConditionsUrl() != null
                && TestSteps.logoAndIconSaved())) {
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

    /** A finished 10-minute trip of 3.456 miles, half at 30 and half at 90 mph, ended as the recorder ends one. */
    static void storeTrip(long start) {
        AppServices.getDataStore().setLastTrackedLocation(new DrvLocation(40.69, -74.01, 0)); // where the last trip ended
        TripData trip = TestSteps.trip(start, 10, 3.456, 81);
        trip.setScores(81, new int[] {70, 71, 72, 73, 74, 75});
        double[] speeds = new double[12];
        for (int i = 0; i < 12; i++) {
            speeds[i] = i < 6 ? 30 : 90;
        }
        trip.setSpeeds(speeds);
        trip.setTripDetectionLocation(trip.getLocations().get(0));
        TestSteps.endTrip(trip);
    }
}
