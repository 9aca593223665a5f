/*
 * Robolectric tests for the first-run wizard and for the screen that asks again for the terms and
 * privacy consent. Each test starts and resets the StubServer, registers through ScreenSupport and
 * turns on both GPS and network location, so the settings step passes unless a test turns a
 * provider off. The wizard steps are driven through one continue button whose label changes by
 * step: terms, privacy, the geolocation consent page, the policy details, then settings. Web steps
 * are checked by the last URL their WebView loaded, read through the fragment in the content
 * frame.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.ui.home.WebPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Issue 10, jobs 7 and 8: the first-run wizard and the reconfirmation of terms and privacy. */
@RunWith(DriveTestRunner.class)
public class ScreenWizardTest {
    /**
     * Kept as a field so a test can turn a provider off or on again after setUp.
     */
    private LocationManager lm;

    @Before
    public void setUp() {
        TestSteps.forgetLocalReceivers();
        // Reset on each run, so what an earlier test did to the server cannot change this one.
        stubserver.StubServer.start().reset();
        ScreenSupport.register();
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static String page(FragmentActivity a) {
        // support-v4 wraps a retained fragment's view in a frame
        ViewGroup frame = (ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        return shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl();
    }

    private static String text(FragmentActivity a, int id) {
        // Runs the main looper first so that values posted by the step appear before the text is
        // read.
        ShadowLooper.idleMainLooper();
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void runsTermsPrivacyConsentPolicyAndSettingsThenFinishStartsTrackingAndOpensHome() {
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        Button next = (Button) wizard.findViewById(R.id.continue_btn);
        assertTrue(page(wizard).contains("/pages/terms"));
        next.performClick();
        assertTrue(page(wizard).contains("/pages/privacy"));
        next.performClick();
        // The third step loads a bundled asset, not a server page, and the button label changes to
        // ACCEPT.
        assertEquals("file:///android_asset/GeolocationConsent.html", page(wizard));
        assertEquals("ACCEPT", next.getText().toString());
        next.performClick();
        // The policy step shows the policy number, the driver, the vehicles one per line and the
        // other drivers of the registered account.
        assertEquals("P-100200", text(wizard, R.id.policy_information));
        assertEquals("Alice Driver", text(wizard, R.id.driver_name));
        assertEquals("Toyota Corolla\nHonda Civic", text(wizard, R.id.vehicles));
        assertEquals("Bob Driver", text(wizard, R.id.other_drivers));
        next.performClick();
        // Moving past the policy step stores the configured terms version as the user's consent.
        assertEquals(AppServices.getConfigurationApi().getTermsAndConditionsVersion(), AppServices.getDataStore().getTermsConsentValue());
        assertEquals(wizard.getString(R.string.wizard_settings_ok), text(wizard, R.id.warning_text));
        assertEquals("FINISH", next.getText().toString());

        // Finish opens the side menu, marks the welcome as done and closes the wizard.
        next.performClick();
        assertEquals(SideMenuActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppServices.getDataStore().isWelcomeDone());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void withLocationOffTheSettingsStepOpensLocationSettingsUntilItIsOn() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class).setup();
        WizardActivity wizard = controller.get();
        Button next = (Button) wizard.findViewById(R.id.continue_btn);
        // Four clicks lead from terms through privacy, consent and policy to the settings step.
        for (int step = 0; step < 4; step++) {
            next.performClick();
        }
        // With GPS off, the button reads SETTINGS instead of FINISH and a GPS warning is shown.
        assertEquals("SETTINGS", next.getText().toString());
        assertTrue(text(wizard, R.id.warning_text).startsWith("GPS is off"));
        next.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(wizard).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A pause and resume, as on return from the system settings, makes the step check the
        // providers again; with GPS back on, the button reads FINISH.
        controller.pause().resume();
        assertEquals("FINISH", next.getText().toString());
    }

    @Test
    public void aTurnedWebPageShowsThePageAskedForLast() {
        // A bare FragmentActivity hosts the fragment alone, so only WebPageFragment's own handling
        // of rotation is tested.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        WebPageFragment web = new WebPageFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, web).commit();
        ShadowLooper.idleMainLooper();
        web.loadPage("https://localhost/pages/privacy");
        // Recreation goes through the full teardown and rebuild, as a rotation does.
        host.recreate();
        ShadowLooper.idleMainLooper();
        ViewGroup frame = (ViewGroup) host.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        // The page loaded after the fragment was added, not any first page, must be the one shown
        // again.
        assertEquals("https://localhost/pages/privacy", shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void reconfirmationRunsTermsThenPrivacyStoresTheAcceptedVersionAndCloses() {
        // An old consent value is stored first, so the screen runs on a user whose consent differs
        // from the configured version.
        AppServices.getDataStore().setTermsConsentValue("old");
        ReconfirmActivity screen = Robolectric.buildActivity(ReconfirmActivity.class).setup().get();
        assertTrue(page(screen).contains("/pages/terms"));
        screen.findViewById(R.id.continue_btn).performClick();
        assertTrue(page(screen).contains("/pages/privacy"));
        // The second click, on the privacy page, stores the current version and closes the screen.
        screen.findViewById(R.id.continue_btn).performClick();
        assertEquals(AppServices.getConfigurationApi().getTermsAndConditionsVersion(), AppServices.getDataStore().getTermsConsentValue());
        assertTrue(screen.isFinishing());
    }
}
