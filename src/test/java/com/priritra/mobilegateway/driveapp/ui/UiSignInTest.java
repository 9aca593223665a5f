/*
 * Drives the sign-in screens under Robolectric against the local stub server. It covers the
 * provider buttons on SsoLoginActivity, the email and password form and the Facebook button on
 * LoginActivity, and one sign-in request sent to a server that stalls. signInWith and
 * facebookSignIn click a button, run the screen it starts for a result, and pass that screen's
 * result back to the launcher with receiveResult, so each test then checks what the launcher did
 * with it. Background work runs through pump, which is given RegistratorService and returns
 * whether its condition came true. Every test starts from setUp, which resets the stub server and
 * fixes the device id.
 */
package com.priritra.mobilegateway.driveapp.ui;

import static com.priritra.mobilegateway.driveapp.TestSteps.ALICE;
import static com.priritra.mobilegateway.driveapp.TestSteps.pump;
import static com.priritra.mobilegateway.driveapp.ui.UiSteps.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.RegistratorService;
import com.priritra.mobilegateway.driveapp.drivesso.SignInFragment;
import com.priritra.mobilegateway.driveapp.io.network.light.request.FakeSSORequest;

import com.priritra.mobilegateway.driveapp.ui.activities.*;
import com.pririvia.app.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Issue 5, jobs 1-3: signing in with an SSO provider, with email and password, and with Facebook. */
@RunWith(DriveTestRunner.class)
public class UiSignInTest {
    /**
     * The application context, set in setUp; expected messages are read from its resources so they
     * follow the app's own strings.
     */
    private Context app;

    @Before
    public void setUp() {
        // UiSteps.setUp runs first: it resets the stub server and drops local receivers of earlier
        // tests' screens, so no earlier state reaches this test.
        UiSteps.setUp();
        app = RuntimeEnvironment.getApplication();
        // The permission and the device id are set together; the first test expects this id as the
        // deviceid query parameter of the provider URL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    /** Opens the provider's sign-in screen from the launcher and hands its result back. */
    private Intent signInWith(SsoLoginActivity sso, int button) throws Exception {
        // The click must start SocialMediaLoginScreen for a result;
        // getNextStartedActivityForResult both reads and removes that started intent.
        sso.findViewById(button).performClick();
        Intent login = shadowOf(sso).getNextStartedActivityForResult().intent;
        assertEquals(SocialMediaLoginScreen.class.getName(), login.getComponent().getClassName());
        // The screen is built from the launcher's own intent so it sees the same url extra; idling
        // the main looper lets posted setup work finish before the WebView is used.
        SocialMediaLoginScreen screen = Robolectric.buildActivity(SocialMediaLoginScreen.class, login).setup().get();
        ShadowLooper.idleMainLooper();
        // The provider's page redirects with the token, as it does in a browser.
        WebView web = screen.findViewById(R.id.activity_web_view);
        // UiSteps.redirect requests the url without following redirects and resolves the Location
        // header against it; handing that URL to the WebViewClient makes the screen read the token
        // and finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, UiSteps.redirect(login.getStringExtra("url")));
        assertTrue(screen.isFinishing());
        // The screen's code and intent go back to the launcher as onActivityResult would, so the
        // launcher's handling runs here; the launch intent is returned so callers can check its
        // url.
        shadowOf(sso).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return login;
    }

    /**
     * Tests read each error through this, so it always gives the dialog shown last, not the first
     * one of the test.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void ssoProviderSignsInRegistersAndOpensTheWizard() throws Exception {
        SsoLoginActivity sso = Robolectric.buildActivity(SsoLoginActivity.class).setup().get();
        Intent login = signInWith(sso, R.id.google_button);
        // The Google button's URL carries the device id that setUp gave the telephony shadow.
        assertEquals("https://localhost/sso/google?deviceid=356938035643809", login.getStringExtra("url"));

        // The stored auth path records which provider signed in; the second half of this test
        // depends on it.
        assertTrue(AppServices.getDataStore().isLoggedIn());
        assertEquals(app.getString(R.string.GOOGLE_URL), AppServices.getDataStore().getAuthPath());
        // The sign-in answer arrives on the request worker, which starts the wizard and then finishes.
        assertTrue(pump(() -> WizardActivity.class.getName().equals(started(sso)) && sso.isFinishing(), RegistratorService.class));
        // Registration must have stored the driver guid the server answered with, ALICE.
        assertEquals(ALICE, AppServices.getDataStore().getDriverGuid());

        // A stored auth path leaves only that provider's button enabled.
        SsoLoginActivity again = Robolectric.buildActivity(SsoLoginActivity.class).setup().get();
        assertTrue(again.isFinishing()); // registered and logged in: goes straight on
        // Clearing only the logged-in flag keeps the auth path, so the next launcher stays open
        // and enables just the provider that signed in.
        AppServices.getDataStore().setLoggedIn(false);
        again = Robolectric.buildActivity(SsoLoginActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.google_button).isEnabled());
        assertFalse(again.findViewById(R.id.yahoo_button).isEnabled());
    }

    @Test
    public void turnedSignInScreenKeepsOnePageAndReadsAUrlSafeToken() {
        // recreate() rebuilds the screen as a turn does; the container must then still hold one
        // child, not a second WebView from the new instance.
        Intent login = new Intent(app, SocialMediaLoginScreen.class).putExtra("url", "https://localhost/sso/google?deviceid=1");
        SocialMediaLoginScreen screen = Robolectric.buildActivity(SocialMediaLoginScreen.class, login).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.media_login_container)).getChildCount());
        // Signed web tokens use the URL-safe alphabet: "???" encodes to "Pz8_".
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
                "{\"IsError\":false,\"IsRegistered\":true,\"name\":\"???\"}".getBytes(StandardCharsets.UTF_8));
        // The payload must contain '_', a character the standard Base64 alphabet lacks, so the
        // token really needs URL-safe decoding.
        assertTrue(payload.contains("_"));
        WebView web = screen.findViewById(R.id.activity_web_view);
        // The payload is the middle of three dot-separated parts; since it reports no error and a
        // registered user, the result intent must carry SETUP_SUCCESS under code_key.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/sso/google/callback?jwtoken=e30." + payload + ".c2ln");
        assertEquals(SignInFragment.SETUP_SUCCESS, shadowOf(screen).getResultIntent().getIntExtra("code_key", 0));
    }

    @Test
    public void ssoErrorsAndNoConnectionShowTheirMessages() throws Exception {
        SsoLoginActivity sso = Robolectric.buildActivity(SsoLoginActivity.class).setup().get();
        // No account is linked to twitter: the token says IsRegistered false.
        signInWith(sso, R.id.twitter_button);
        // An unregistered token ends in the unknown-user dialog and leaves the driver logged out.
        assertEquals(app.getString(R.string.error_unknown_user_message), dialogMessage());
        assertFalse(AppServices.getDataStore().isLoggedIn());

        // Codes pair with messages by index: 2001 and 2002 both expect the slow-connection text,
        // 2003 session expired, 2005 the generic message.
        int[] codes = {2001, 2002, 2003, 2005};
        int[] messages = {R.string.error_slow_connection_message, R.string.error_slow_connection_message,
                R.string.error_session_expired_message, R.string.error_generic_message};
        for (int i = 0; i < codes.length; i++) {
            // Each code is fed straight to the launcher as a SocialMediaLoginScreen result,
            // skipping the web page, so only the launcher's mapping from code_key to a message is
            // tested.
            shadowOf(sso).receiveResult(new Intent(sso, SocialMediaLoginScreen.class), Activity.RESULT_OK,
                    new Intent().putExtra("code_key", codes[i]));
            assertEquals(app.getString(messages[i]), dialogMessage());
        }

        // With no active network the click must show the no-connection message and start no
        // sign-in screen, which assertNull checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sso.findViewById(R.id.google_button).performClick();
        assertEquals(app.getString(R.string.error_no_connection_message), dialogMessage());
        assertNull(shadowOf(sso).getNextStartedActivityForResult());
    }

    @Test
    public void troubleSigningInOpensTheHelpPageForTheReference() {
        SsoLoginActivity sso = Robolectric.buildActivity(SsoLoginActivity.class).setup().get();
        sso.findViewById(R.id.troubleSigning).performClick();
        // The trouble link opens a dialog whose WebView loads the help page; idling the looper
        // lets the load happen before the URL is read.
        ShadowLooper.idleMainLooper();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertEquals("https://localhost/pages/trouble/9999", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void emailSignInChecksRegistersAndRememberMeSkipsTheFormNextTime() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty user name is refused by the sign-in request itself.
        assertThrows(IllegalArgumentException.class, () -> login.findViewById(R.id.signin).performClick());
        ((EditText) login.findViewById(R.id.username)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // A wrong password fails only once the server answers, so pump waits until the latest
        // dialog is no longer the ProgressDialog shown during the request.
        login.findViewById(R.id.signin).performClick();
        assertTrue(pump(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertEquals("Please check your username/password", dialogMessage());

        ((EditText) login.findViewById(R.id.password)).setText("alice-pass");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.signin).performClick();
        // pump runs RegistratorService until the wizard is started; the driver guid then shows
        // that registration stored Alice.
        assertTrue(pump(() -> WizardActivity.class.getName().equals(started(login)), RegistratorService.class));
        assertEquals(ALICE, AppServices.getDataStore().getDriverGuid());

        // With remember-me on, a new LoginActivity finishes at once and starts the wizard without
        // the form being used.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(next.isFinishing());
        assertEquals(WizardActivity.class.getName(), started(next));
    }

    /** Signs in with the Facebook button, the device's account being name; returns the screen. */
    private static LoginActivity facebookSignIn(String name) {
        // All accounts are removed first, so the named one is the only Google account on the
        // device.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
        // Remember-me is cleared so LoginActivity stays open for the click instead of going
        // straight to the wizard.
        AppServices.getDataStore().setRememberMe(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.facebook).performClick();
        Intent fb = shadowOf(login).getNextStartedActivityForResult().intent;
        // The Facebook SDK's LoginActivity is built from the intent the button started, and
        // whatever it returns under the test runner goes back to the app.
        Activity fbLogin = Robolectric.buildActivity(com.facebook.LoginActivity.class, fb).setup().get();
        shadowOf(login).receiveResult(fb, shadowOf(fbLogin).getResultCode(), shadowOf(fbLogin).getResultIntent());
        return login;
    }

    @Test
    public void facebookSignInOfANewUserRegistersTheLinkedAccountOnly() {
        // Bob's account lists no Facebook link: refused.
        facebookSignIn("bob@example.com");
        // The wait ends on the first dialog that is not the progress dialog; its title must be
        // Login Error and the device must stay unregistered.
        assertTrue(pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), RegistratorService.class));
        assertEquals("Login Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(AppUtils.isRegistered());

        // A second sign-in with Alice's account succeeds, and the selected driver's name comes
        // from that registration.
        LoginActivity login = facebookSignIn("alice@example.com");
        assertTrue(pump(() -> WizardActivity.class.getName().equals(started(login)), RegistratorService.class));
        assertEquals("Alice Driver", CoreApiHolder.getCoreApi().getSettingsData().getSelectedDriver().getName());
    }

    @Test
    public void facebookSignInOfARegisteredUserGoesOn() {
        // UiSteps.register signs Alice in and waits for registration, so the Facebook sign-in
        // finds a registered device and reaches the wizard after only idling the main looper.
        UiSteps.register();
        LoginActivity login = facebookSignIn("carol@example.com");
        ShadowLooper.idleMainLooper();
        assertEquals(WizardActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aSignInServerThatStallsFailsTheSignIn() throws Exception {
        // The socket is closed by try-with-resources; the request to its local port must end
        // within the limit of 20 given to endWithin and report status 2 instead of hanging.
        try (ServerSocket stalled = TestSteps.stalledServer()) {
            FakeSSORequest request = new FakeSSORequest("alice@example.com", "secret", "SIC",
                    "http://127.0.0.1:" + stalled.getLocalPort() + "/login");
            assertTrue(TestSteps.endWithin(20, request));
            assertEquals(2, request.getResponse().getStatus());
        }
    }
}
