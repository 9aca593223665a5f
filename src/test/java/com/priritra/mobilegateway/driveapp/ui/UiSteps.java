package com.priritra.mobilegateway.driveapp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.RegistratorService;
import com.priritra.mobilegateway.driveapp.gateway.api.LoginCallback;
import com.priritra.mobilegateway.driveapp.ui.activities.SideMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

/** Steps the Ui tests share. */
final class UiSteps {
    private UiSteps() {
    }

    /**
     * Resets the stand-in server; a background crash is printed instead of ending the JVM
     * (CrashHandler); the screens of earlier tests no longer get this test's local broadcasts.
     */
    static void setUp() {
        stubserver.StubServer.start().reset();
        TestSteps.catchCrashes();
        TestSteps.forgetLocalReceivers();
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
        if (!TestSteps.pump(() -> done[0] && TestSteps.logoAndIconSaved(), RegistratorService.class)) {
            throw new AssertionError("not registered");
        }
    }

    /** register(), then the terms are accepted and the wizard finished, as the wizard does. */
    static void registerAndFinishWizard() {
        register();
        AppServices.getDataStore().setTermsConsentValue(AppServices.getConfigurationApi().getTermsAndConditionsVersion());
        CoreApiHolder.getCoreApi().markWelcomeDone();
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
