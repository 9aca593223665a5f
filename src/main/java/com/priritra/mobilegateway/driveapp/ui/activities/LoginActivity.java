/*
 * Signs the user in with a username and password through the core API, or through Facebook via the
 * SDK's UiLifecycleHelper. A registered user who chose remember-me is sent on at once. Facebook
 * session changes come in through sessionCallback to onSessionStateChanged and are acted on only
 * while the activity is resumed. An opened session leads to a "me" request whose LoginUserCallback
 * shares the same LoginCallback from newLoginCallback as the email sign-in. Progress is shown in a
 * ProgressDialog that must exist before the callback dismisses it. Success stores remember-me and
 * the last login time, then routes to the wizard or the main screen.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.api.LoginCallback;
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginActivity extends FragmentActivity
{
    private Button signInButton;
    private EditText usernameField;
    private EditText passwordField;
    private Button troubleButton;
    private LoginButton facebookButton;
    private ImageView logoView;
    CheckBox rememberCheckBox;
    EditText carrierField;
    String carrierValue;
    ProgressDialog progressDialog;

    private UiLifecycleHelper facebookHelper;
    /**
     * Read once when the activity is constructed.
     */
    private UICoreAPI coreApi = CoreApiHolder.getCoreApi();
    /**
     * Set in onResume and cleared in onPause; onSessionStateChanged checks it so that session
     * changes while the activity is in the background are ignored.
     */
    private AtomicBoolean resumed = new AtomicBoolean(false);
    private Session.StatusCallback sessionCallback = new LoginSessionCallback(this);


    final void onSessionStateChanged(Session session, SessionState state,
                                     Exception exception) {
        if ( resumed.get() )
        {

            // With an open session, the carrier check decides between closing the session and
            // clearing its token, or going on to fetch the user. Remember-me is stored in either
            // case.
            if (state.isOpened()) {
                if ( !isCarrierValid(carrierField.getText().toString() ) ) {
                    Session.getActiveSession().closeAndClearTokenInformation();
                } else {
                    requestUserInfo(session);
                }
                AppServices.getDataStore().setRememberMe(rememberCheckBox.isChecked());
            } else if (state.isClosed()) {
                // A closed session raises an alert only when no driver GUID is stored yet and a
                // carrier was entered. A sign-in that was already completed, or a form with no
                // carrier, stays silent.
                if ( AppServices.getDataStore().getDriverGuid() == null && !isCarrierMissing() )
                    showAlert("Facebook", "Connecting error, try later please." );
            }
        }
    }

    /**
     * carrierValue is written in isCarrierValid, so this reflects the last carrier text that
     * passed through it, and is true while none has.
     */
    private boolean isCarrierMissing()
    {
        return carrierValue == null || carrierValue.length() == 0;
    }

    // Every carrier is currently accepted, and the checked value is kept in carrierValue.
    final boolean isCarrierValid(String name) {
        carrierValue = name;
        return true;
    }

    /**
     * runOnUiThread lets this be called from SDK callback threads; on the UI thread it runs at
     * once.
     */
    final void showAlert(String title, String text) {
        runOnUiThread(new ShowAlertRunnable(this, title, text));
    }


    /**
     * Sends an asynchronous Graph "me" request for this session; the reply goes to
     * LoginUserCallback along with the session.
     */
    private void requestUserInfo(Session session)
    {
        Request.executeBatchAsync(
                Request.newMeRequest(session, new LoginUserCallback(this, session))
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // A registered user with remember-me set skips the login form. If isWelcomeDone() is true the
        // user goes to SideMenuActivity, otherwise to WizardActivity.
        if ( CoreApiHolder.getCoreApi().isRegistered() && AppServices.getDataStore().isRememberMe() )
        {
            boolean welcomeDone = CoreApiHolder.getCoreApi().isWelcomeDone();

            if (welcomeDone){
                Intent mainIntent = new Intent(this.getBaseContext(), SideMenuActivity.class);
                startActivity(mainIntent);
                finish();
                return;
            }
            else
            {
                Intent wizardIntent = new Intent(this.getBaseContext(),
                        WizardActivity.class);
                startActivity(wizardIntent);
                finish();
                return;
            }
        }

        // The helper must be created and get onCreate before the SDK delivers session changes to
        // sessionCallback.
        facebookHelper = new UiLifecycleHelper(this, sessionCallback);
        facebookHelper.onCreate(savedInstanceState);

        Point screenSize = ButtonStyler.getScreenSize(this);

        // Only a screen exactly 480 wide and at most 840 high gets the compact layout: 480x800
        // uses it, while 480x854 and 540x960 use the standard one.
        if ( screenSize.x == 480 && screenSize.y <= 840 )
            setContentView(R.layout.login_480x800);
        else
            setContentView(R.layout.login);




        signInButton = (Button) findViewById(R.id.signin);
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        troubleButton = (Button) findViewById(R.id.troubleSigning);
        facebookButton = (LoginButton) findViewById(R.id.facebook);
        carrierField = (EditText) findViewById(R.id.carrier);
        logoView = (ImageView) findViewById(R.id.logo);
        rememberCheckBox = (CheckBox) findViewById(R.id.checkBox);
        // The checkbox starts from the stored remember-me choice.
        rememberCheckBox.setChecked(AppServices.getDataStore().isRememberMe());

        carrierField.setOnFocusChangeListener(new LoginFocusListener(this));

        SpannableString content = new SpannableString(troubleButton.getText());
        // The span covers the whole label, so all of the trouble-signing text is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        troubleButton.setText(content);

        ButtonStyler.applyStyle(signInButton, getResources().getColor(R.color.blue_button), this);
        ButtonStyler.applyStyle(troubleButton, getResources().getColor(R.color.transparent), this);
        signInButton.setTypeface(TypefaceCache.loadTypeface(this, "fonts/BebasNeue.ttf"));
        troubleButton.setTypeface(TypefaceCache.loadTypeface(this, "fonts/BentonSansCond-RegIt.ttf"));

        signInButton.setOnClickListener(new LoginButtonListener(this));
        troubleButton.setOnClickListener(new LoginClickListener(this));

        facebookButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_facebook));
        // Zero resource ids remove every compound drawable, so the button shows only the
        // background set on the line above.
        facebookButton.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null check covers the remember-me path, where onCreate returned before the helper
        // was created.
        if ( facebookHelper != null )
        {
            facebookHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        if ( facebookHelper != null )
        {
            facebookHelper.onDestroy();
            // The active Facebook session is closed and its token cleared whenever the login
            // screen is destroyed with a helper present.
            if ( Session.getActiveSession() != null )
                Session.getActiveSession().closeAndClearTokenInformation();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cleared after super.onPause so that session callbacks from now on are dropped until the
        // next resume.
        resumed.set(false);
        if ( facebookHelper != null )
        {
            facebookHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed.set(true);
        if ( facebookHelper != null )
        {
            facebookHelper.onResume();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if ( facebookHelper != null )
        {
            facebookHelper.onStop();
        }
    }

    /**
     * The dialog is shown before the login call because the callback dismisses progressDialog and
     * would fail if it had never been created.
     */
    final void signIn()
    {
        showProgressDialog();
        coreApi.loginWithProvider(usernameField.getText().toString(), passwordField.getText().toString(), "",
                false, newLoginCallback(), this);
    }

    /**
     * Routes the user on once login and registration are done. The email sign-in and the
     * Facebook sign-in (LoginUserCallback) share it; the caller shows the progress dialog first.
     */
    final LoginCallback newLoginCallback()
    {
        // new Handler() binds to the looper of the thread that calls this method.
        return new LoginCallback( new Handler())
                {
                    @Override
                    public void onProgress(String message)
                    {
                        // Each progress message gets an ellipsis; "Uploading" shows as
                        // "Uploading...".
                        showProgressMessage(message + "...");
                    }

                    @Override
                    public void onSuccess()
                    {
                        // Remember-me and the last login time are stored before routing, so the
                        // next launch of onCreate can skip the form.
                        progressDialog.dismiss();
                        AppServices.getDataStore().setRememberMe( rememberCheckBox.isChecked() );
                        AppServices.getDataStore().setLastLoginTime( System.currentTimeMillis() );
                        // This holds the negation of isWelcomeDone(), so routing matches onCreate:
                        // isWelcomeDone() true leads to SideMenuActivity and false leads to
                        // WizardActivity.
                        boolean showWizard = !CoreApiHolder.getCoreApi().isWelcomeDone();
                        if (showWizard){
                            Intent wizardIntent = new Intent(getBaseContext(), WizardActivity.class);
                            startActivity(wizardIntent);
                            finish();
                        }
                        else
                        {
                            Intent mainIntent = new Intent(getBaseContext(), SideMenuActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(LoginError loginError)
                    {
                        // Only connection_error and wrong_credentials raise an alert; any other
                        // error value just dismisses the dialog.
                        progressDialog.dismiss();
                        if ( loginError == LoginError.connection_error )
                            showAlert("Login Error", "Please try again later");

                        if ( loginError == LoginError.wrong_credentials )
                            showAlert("Wrong Credentials", "Please check your username/password");
                    }
                };
    }

    private void showProgressMessage(String message)
    {
        // progressDialog is null until showProgressDialog first runs, so an early progress message
        // is dropped.
        if ( progressDialog != null )
            progressDialog.setMessage(message);
    }

    final void showProgressDialog()
    {
        // Each call creates a new dialog and replaces the reference, so progressDialog always
        // refers to the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("Signing in");
        showProgressMessage("Connecting to network...");
        // The user cannot cancel the dialog; it closes only through onSuccess or onError.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
