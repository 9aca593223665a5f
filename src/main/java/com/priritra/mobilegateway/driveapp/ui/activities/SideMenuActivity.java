/*
 * Main screen with a sliding menu. The content frame shows a restored or new WelcomeFragment, and
 * the menu items get their listeners and theme styling each time the activity starts. While no
 * trip is active, onStart may show one settings warning, which is kept in a field so it can be
 * dismissed later. A receiver registered in onResume and removed in onPause passes trip start and
 * stop broadcasts to handleBroadcast, which keeps tripActive in step and can open InTripScreen. A
 * launch or new intent carrying a positive "b_k_s_t_y_t" extra opens YourTripActivity, and
 * onResume sends unregistered users to SsoLoginActivity.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.priritra.mobilegateway.driveapp.ui.home.WelcomeFragment;
import com.pririvia.app.AppController;
import com.pririvia.device.DeviceInfo;
import com.pririvia.io.network.NetworkUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class SideMenuActivity extends SlidingMenuActivity {
    public static final String TAG = SideMenuActivity.class.getCanonicalName();
    /**
     * The fragment currently in content_frame. Back presses, trip intents and trip-start
     * broadcasts set it back to a WelcomeFragment.
     */
    public Fragment contentFragment;
    /**
     * The most recent warning dialog. Each showDialog call overwrites it, and onStart and
     * onDestroy dismiss it.
     */
    private AlertDialog dialog;
    public TextView titleView;
    /**
     * Set by a trip-start broadcast and cleared by a trip-stop broadcast. While it is true,
     * onStart shows no settings warning and handleTripIntent does nothing.
     */
    private AtomicBoolean tripActive = new AtomicBoolean(false);
    /**
     * Null whenever no receiver is registered, which lets unregisterTripReceiver be called
     * repeatedly.
     */
    private BroadcastReceiver tripReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the Above View
        if (savedInstanceState != null)
            contentFragment = getSupportFragmentManager().getFragment(
                    savedInstanceState, "mContent");
        // The fragment saved under the key "mContent" comes back when the activity is recreated.
        // If there is no saved state, or nothing was saved under that key, the welcome fragment is
        // used.
        if (contentFragment == null)
            contentFragment = new WelcomeFragment();

        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contentFragment).commit();

        // configure the SlidingMenu
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        View test = findViewById(R.id.test);
        test.setOnClickListener(new SideMenuNoOpClickListener(this));

        Button actionButton = (Button) findViewById(R.id.menu_button);
        actionButton.setOnClickListener(new SideMenuActionClickListener(this));

        ButtonStyler.applyStyle(actionButton, getResources().getColor(R.color.transparent), this);

        titleView = (TextView) findViewById(R.id.title);
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topbar);
        // The alpha byte is added so the theme colour is drawn opaque.
        topBar.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorBG() + 0xff000000);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon(this));

        getSlidingMenu().setOnOpenListener(new NotificationBadgeListener(this));

        // A trip start time passed in the launching intent opens YourTripActivity at once; a
        // recreated activity has handled it already.
        if (savedInstanceState == null)
            handleTripIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent delivered to the running activity goes through the same trip check as the
        // launching intent.
        handleTripIntent(intent);

    }

    /**
     * A missing extra reads as 0, so only a positive start time does anything. For example, 1500
     * starts YourTripActivity with 1500 under the same key, after the content has been reset to
     * the welcome fragment.
     */
    private void handleTripIntent(Intent intent) {
        if (!tripActive.get() && intent.getLongExtra("b_k_s_t_y_t", 0) > 0) {
            long start = intent.getLongExtra("b_k_s_t_y_t", 0);
            final Intent i = new Intent(SideMenuActivity.this, YourTripActivity.class);
            i.putExtra("b_k_s_t_y_t", start);
            // isAssignableFrom is true when the fragment's class is WelcomeFragment or one of its
            // superclasses, so any other fragment, including a WelcomeFragment subclass, is
            // swapped out. commitAllowingStateLoss lets the swap happen even after the state has
            // been saved.
            if ( !(contentFragment.getClass().isAssignableFrom(WelcomeFragment.class)) ) {
                contentFragment = new WelcomeFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, contentFragment).commitAllowingStateLoss();
                getSlidingMenu().showContent();
                titleView.setText("WELCOME");
            }
            startActivity(i);

        }
    }

    /**
     * Runs on every onResume. An unregistered user is sent to the SSO login screen and this
     * activity is finished.
     */
    private void checkRegistered() {
        if (!CoreApiHolder.getCoreApi().isRegistered()) {
            startActivity(new Intent(getApplicationContext(), SsoLoginActivity.class));
            finish();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window. Unregistering does nothing
        // when the receiver was already removed in onPause.
        super.onDestroy();
        if (dialog != null)
            dialog.dismiss();
        unregisterTripReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An older warning is closed first, so that at most one is on screen after a restart.
        if (dialog != null)
            dialog.dismiss();


        if (!tripActive.get()) {
            showSettingsWarning();
        }

        // Listeners and styles are applied again on every start. The menu items receive the theme
        // colour exactly as returned, without the alpha byte that the top bars add.
        menuFragment.getWelcomeItem().setOnClickListener(new WelcomeClickListener(this));
        ButtonStyler.applyStyle(menuFragment.getWelcomeItem(),
                CoreApiHolder.getCoreApi().getColorTheme().getColorBG(), this);

        menuFragment.getDriverReportItem().setOnClickListener(new DriverReportClickListener(this));
        ButtonStyler.applyStyle(menuFragment.getDriverReportItem(),
                CoreApiHolder.getCoreApi().getColorTheme().getColorBG(), this);

        menuFragment.getRecentTripsItem().setOnClickListener(new RecentTripsClickListener(this));
        ButtonStyler.applyStyle(menuFragment.getRecentTripsItem(),
                CoreApiHolder.getCoreApi().getColorTheme().getColorBG(), this);

        menuFragment.getContactUsItem().setOnClickListener(new ContactUsClickListener(this));
        ButtonStyler.applyStyle(menuFragment.getContactUsItem(),
                CoreApiHolder.getCoreApi().getColorTheme().getColorBG(), this);

        menuFragment.getSettingsItem().setOnClickListener(new SettingsClickListener(this));
        ButtonStyler.applyStyle(menuFragment.getSettingsItem(),
                CoreApiHolder.getCoreApi().getColorTheme().getColorBG(), this);

        ButtonStyler.applyStyle(menuFragment.getAboutItem(),
                CoreApiHolder.getCoreApi().getColorTheme().getColorBG(), this);
        menuFragment.getAboutItem().setOnClickListener(new AboutClickListener(this));

    }

    /**
     * Shows at most one warning, checked in this order: location, Wi-Fi, mobile data.
     */
    private void showSettingsWarning() {
        // A null result means no location warning, and the Wi-Fi check comes next.
        String warning = DriveHelper.getLocationWarning(this);

        if (warning != null) {

            showDialog(warning, android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, "SETTINGS");

        } else if (NetworkUtils.isWifiEnabled(this) == false) {
            showDialog(getString(R.string.wizard_settings_wifi), android.provider.Settings.ACTION_WIFI_SETTINGS, "SETTINGS");

        } else if (NetworkUtils.isMobileDataEnabled(this) == false) {

            // Lollipop and later get a different message with an "OK" button. Both branches open
            // the data roaming settings.
            if (DeviceInfo.isAtLeastLollipop()) {
                showDialog(getResources().getString(
                        R.string.noMobileMessage21), android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS, "OK");
            } else {
                showDialog(getResources().getString(
                        R.string.wizard_settings_mobile), android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS, "SETTINGS");
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so only its button closes it, and that button also opens the
     * given settings action. It is kept in a field so onStart and onDestroy can dismiss it.
     */
    private void showDialog(String warning, final String action, String buttonText) {

        // A null message shows nothing and leaves the dialog field as it was.
        if (warning != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning")
                    .setMessage(warning)
                    .setCancelable(false)
                    .setPositiveButton(buttonText,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(
                                            action);
                                    startActivity(intent);
                                }
                            });
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any non-welcome fragment returns to the welcome fragment and closes the menu.
        // Only from the welcome fragment does back fall through to the default behaviour.
        if ( !(contentFragment.getClass().isAssignableFrom(WelcomeFragment.class)) ) {
            contentFragment = new WelcomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, contentFragment).commitAllowingStateLoss();
            getSlidingMenu().showContent();
            titleView.setText("WELCOME");
        } else super.onBackPressed();
    }

    /**
     * Synchronized so that two broadcasts cannot interleave their fragment swaps. A start action
     * marks the trip active, and a stop action clears it. Other actions, and a null intent, change
     * nothing.
     */
    synchronized void handleBroadcast(Intent intent, Context context) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals(AppController.getInstance().getComponents().getCallbacks().getTripStartedAction(context))) {
                if (!tripActive.get()) tripActive.set(true);
                // A start broadcast without "t_st_t" uses the current time as the trip start.
                long start = intent.getLongExtra("t_st_t", System.currentTimeMillis());

                // InTripScreen is opened only while this activity is the current one. Otherwise
                // only tripActive changes.
                if (isCurrentActivity()) {
                    if ( !(contentFragment.getClass().isAssignableFrom(WelcomeFragment.class)) ) {
                        contentFragment = new WelcomeFragment();
                        getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, contentFragment).commitAllowingStateLoss();
                        getSlidingMenu().showContent();
                        titleView.setText("WELCOME");
                    }
                    Intent i = new Intent(SideMenuActivity.this, InTripScreen.class);
                    i.putExtra("t_st_t", start);
                    startActivity(i);
                }
            } else if (action.equals(
                    AppController.getInstance().getComponents().getCallbacks().getTripStoppedAction(this))) {
                tripActive.set(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering first means a second receiver is never left registered next to an earlier
        // one.
        unregisterTripReceiver();
        registerTripReceiver();

        // Runs after the receiver is registered and may finish the activity. onPause then removes
        // the receiver.
        checkRegistered();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterTripReceiver();
    }

    /**
     * Creates and registers a new receiver for the trip start and stop actions. Callers must
     * unregister the previous receiver first.
     */
    private void registerTripReceiver() {
        tripReceiver = new SideMenuReceiver(this);

        final IntentFilter filter = new IntentFilter(
                AppController.getInstance().getComponents().getCallbacks().getTripStartedAction(this));
        filter.addAction(AppController.getInstance().getComponents().getCallbacks().getTripStoppedAction(this));
        registerReceiver(tripReceiver, filter);
    }

    private void unregisterTripReceiver() {
        if (tripReceiver != null) {
            unregisterReceiver(tripReceiver);
            tripReceiver = null;
        }
    }

}
