/*
 * Sign-in screen for provider-based login. A user who is already registered and logged in is
 * forwarded at once to the side menu or the wizard. Otherwise, buildLoginUrl records the chosen
 * provider path and returns its URL, and startSocialLogin opens SocialMediaLoginScreen for request
 * 1001 when a connection exists. onActivityResult stores the returned user id and provider path
 * and calls finishLogin. finishLogin either forwards the user or, for an unregistered device,
 * shows a progress dialog and runs the core login, which reports back through SsoLoginCallback.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.drivesso.SignInFragment;
import com.priritra.mobilegateway.driveapp.drivesso.device.DeviceIdHelper;
import com.priritra.mobilegateway.driveapp.drivesso.model.UserInfo;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.pririvia.io.network.NetworkUtils;

public class SsoLoginActivity extends FragmentActivity {

    public static final String TAG = SsoLoginActivity.class.getCanonicalName();
    /**
     * Package-private so that SsoLoginCallback can dismiss it. It is null until showProgress
     * creates it.
     */
    ProgressDialog progressDialog;
    private TextView troubleSigningView;
    /**
     * Set by buildLoginUrl and saved in the data store when a sign-in succeeds.
     */
    private String authPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CoreApiHolder.getCoreApi().isRegistered() && AppServices.getDataStore().isLoggedIn()) {
            // isWelcomeDone true goes to the side menu and false to the wizard. finishLogin and
            // SsoLoginCallback.onSuccess use the same mapping, so keep all three in step.
            if (CoreApiHolder.getCoreApi().isWelcomeDone()) {
                startActivity(new Intent(getBaseContext(), SideMenuActivity.class));
                finish();
                return;
            } else {
                startActivity(new Intent(getBaseContext(), WizardActivity.class));
                finish();
                return;
            }
        }

        setContentView(R.layout.sso_login_screen);
        setupButtonListeners();
        // Called after the listeners are attached. It only changes which buttons are enabled.
        updateSocialButtons();

        troubleSigningView = (TextView) findViewById(R.id.troubleSigning);
        SpannableString content = new SpannableString(troubleSigningView.getText());
        // The whole text is underlined. Flag 0 is passed as the span flags.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        troubleSigningView.setText(content);
        ButtonStyler.applyStyle(troubleSigningView, getResources().getColor(R.color.white), this);
        Typeface bentonSansCondense = TypefaceCache.loadTypeface(this, "fonts/BentonSansCond-RegIt.ttf");
        troubleSigningView.setTypeface(bentonSansCondense);

        troubleSigningView.setOnClickListener(new SsoDialogClickListener(this));

    }

    /**
     * Without a connection an error dialog appears and nothing is started.
     */
    public void startSocialLogin(String url) {
        if (checkConnection()) {
            Intent intent = new Intent(this, SocialMediaLoginScreen.class);
            intent.putExtra("url", url);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored, and cookies are left alone.
        if (requestCode == 1001) {
            switch (resultCode) {

                case Activity.RESULT_OK:
                    // A missing code gives -1, which matches no case and shows nothing. The two
                    // sign-in timeouts share the slow connection message.
                    int code = data.getIntExtra("code_key", -1);
                    switch (code) {
                        case SignInFragment.SETUP_SUCCESS:
                            if (data != null) {
                                UserInfo userInfo = data.getParcelableExtra("User");
                                // Stores the user id together with the auth path recorded by
                                // buildLoginUrl, so updateSocialButtons later enables only that
                                // provider. The user id is the driver GUID that registration sends.
                                AppServices.getDataStore().setDriverGuid(userInfo.getUserId());
                                // Persisting the path lets updateSocialButtons on a later visit
                                // enable only this provider's button.
                                AppServices.getDataStore().setAuthPath(authPath);
                                finishLogin();
                            } else {
                                authPath = null;
                                AppServices.getDataStore().setDriverGuid(null);
                                AppServices.getDataStore().setAuthPath(null);
                            }
                            break;
                        case SignInFragment.SSO_LINK_TIMEOUT:
                            showError(getString(R.string.error_title), getString(R.string.error_slow_connection_message));
                            break;
                        case SignInFragment.SSO_TIMEOUT:
                            showError(getString(R.string.error_title), getString(R.string.error_slow_connection_message));
                            break;
                        case SignInFragment.APP_SRV_TIMEOUT:
                            showError(getString(R.string.error_title), getString(R.string.error_session_expired_message));
                            break;
                        case SignInFragment.UNKNOWN_USER:
                            showError(getString(R.string.error_title), getString(R.string.error_unknown_user_message));
                            break;
                        case SignInFragment.GENERIC_ERROR:
                            showError(getString(R.string.error_title), getString(R.string.error_generic_message));
                            break;
                    }
                    break;
            }
            // Runs for every result of request 1001, whatever the result code, so the next web
            // sign-in starts without the previous session's cookies.
            CookieManager.getInstance().removeAllCookie();
        }

    }

    private boolean checkConnection() {
        boolean isConnected = NetworkUtils.isConnected(SsoLoginActivity.this);
        if (!isConnected) {
            showError(getString(R.string.error_title), getString(R.string.error_no_connection_message));
        }
        return isConnected;
    }

    /**
     * A null or empty stored path leaves every button as the layout defines it. Otherwise each of
     * the seven buttons is enabled only if its URL string equals the stored path. For example, a
     * stored Google URL enables only the Google button, and a path matching none of them disables
     * all seven.
     */
    private void updateSocialButtons() {
        String authPath = AppServices.getDataStore().getAuthPath();
        if (!TextUtils.isEmpty(authPath)) {
            if (!getString(R.string.FACEBOOK_URL).equals(authPath)) {
                findViewById(R.id.facebook_button).setEnabled(false);
            } else {
                findViewById(R.id.facebook_button).setEnabled(true);
            }
            if (!getString(R.string.TWITTER_URL).equals(authPath)) {
                findViewById(R.id.twitter_button).setEnabled(false);
            } else {
                findViewById(R.id.twitter_button).setEnabled(true);
            }
            if (!getString(R.string.LINKEDIN_URL).equals(authPath)) {
                findViewById(R.id.linkedin_button).setEnabled(false);
            } else {
                findViewById(R.id.linkedin_button).setEnabled(true);
            }
            if (!getString(R.string.ACTIVE_DIRECTORY_URL).equals(authPath)) {
                findViewById(R.id.active_directory_button).setEnabled(false);
            } else {
                findViewById(R.id.active_directory_button).setEnabled(true);
            }
            if (!getString(R.string.WINDOWS_LIVE_URL).equals(authPath)) {
                findViewById(R.id.windows_live_button).setEnabled(false);
            } else {
                findViewById(R.id.windows_live_button).setEnabled(true);
            }
            if (!getString(R.string.YAHOO_URL).equals(authPath)) {
                findViewById(R.id.yahoo_button).setEnabled(false);
            } else {
                findViewById(R.id.yahoo_button).setEnabled(true);
            }
            if (!getString(R.string.GOOGLE_URL).equals(authPath)) {
                findViewById(R.id.google_button).setEnabled(false);
            } else {
                findViewById(R.id.google_button).setEnabled(true);
            }
        }
    }

    /**
     * Each listener receives this activity.
     */
    private void setupButtonListeners() {
        findViewById(R.id.facebook_button)
            .setOnClickListener(new FacebookClickListener(this));

        findViewById(R.id.twitter_button)
            .setOnClickListener(new TwitterClickListener(this));

        findViewById(R.id.linkedin_button)
            .setOnClickListener(new LinkedInClickListener(this));

        findViewById(R.id.active_directory_button)
            .setOnClickListener(new ActiveDirectoryClickListener(this));

        findViewById(R.id.windows_live_button)
            .setOnClickListener(new WindowsLiveClickListener(this));

        findViewById(R.id.yahoo_button).setOnClickListener(new YahooClickListener(this));

        findViewById(R.id.google_button).setOnClickListener(new GoogleClickListener(this));

    }

    /**
     * Side effect: the provider path is remembered as authPath and persisted on success. Base
     * "B/", provider path "t" and device id "42" give "B/t?deviceid=42". The device id must not be
     * null, because String.concat throws NullPointerException on null.
     */
    protected String buildLoginUrl(String providerPath) {
        authPath = providerPath;
        return getString(R.string.BASE_URL).concat(providerPath).concat("?deviceid=")
            .concat(DeviceIdHelper.getDeviceId(getApplicationContext()));
    }

    /**
     * Package-private and final so that SsoLoginCallback can report errors. The dialog is
     * cancelable, and its OK button only closes it.
     */
    final void showError(String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
            .setMessage(msg)
            .setCancelable(true)
            .setNeutralButton("OK", null);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * The login time and logged-in flag are stored first, so that the check in onCreate forwards
     * the user on a later launch. An unregistered device runs the core login. The Handler created
     * here is bound to the calling thread's Looper.
     */
    private void finishLogin() {
        AppServices.getDataStore().setLastLoginTime(System.currentTimeMillis());
        AppServices.getDataStore().setLoggedIn(true);
        if (CoreApiHolder.getCoreApi().isRegistered()) {
            if (!CoreApiHolder.getCoreApi().isWelcomeDone()) {
                startActivity(new Intent(getBaseContext(), WizardActivity.class));
                finish();
            } else {
                startActivity(new Intent(getBaseContext(), SideMenuActivity.class));
                finish();
            }
        } else {
            showProgress();
            CoreApiHolder.getCoreApi().login(new SsoLoginCallback(this, new Handler()), this);
        }
    }

    /**
     * Does nothing before showProgress has created the dialog.
     */
    final void setProgressMessage(String message) {
        if (progressDialog != null) progressDialog.setMessage(message);
    }

    /**
     * Each call creates a new dialog and replaces the field's earlier reference.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("Signing in");
        setProgressMessage("Connecting to network...");
        progressDialog.setCancelable(false);
        progressDialog.show();


    }

    public void pleaseClicked(View v) {
        // Finishes the screen only when the testing boolean resource is true.
        if (getResources().getBoolean(R.bool.testing)) finish();
    }

}
