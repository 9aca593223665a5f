/*
 * Reacts to Facebook session changes on the login screen: an opened session records the login
 * time, unregistered users are handed back to the activity for every state, and registered users
 * with an opened session go to the main screen or the setup wizard.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.Intent;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Handles Facebook session state changes.
 */
class LoginSessionCallback implements Session.StatusCallback {
    final LoginActivity activity;
    
    LoginSessionCallback(final LoginActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void call(final Session session, final SessionState state, final Exception exception) {
        if (state.isOpened()) {
            // Stored before the registration check, so the time is saved for registered and
            // unregistered users alike.
            AppServices.getDataStore().setLastLoginTime(System.currentTimeMillis());
        }

        // A registered user whose session is not opened gets no action here.
        if (!CoreApiHolder.getCoreApi().isRegistered()) {
            activity.onSessionStateChanged(session, state, exception);
        } else if (state.isOpened()) {
            // The welcome-done check picks the main screen or the setup wizard; both paths finish the
            // login screen.
            if (CoreApiHolder.getCoreApi().isWelcomeDone()) {
                // Remember-me is stored only on the main-screen path, not the wizard path.
                AppServices.getDataStore().setRememberMe(activity.rememberCheckBox.isChecked());
                final Intent intent = new Intent(activity.getBaseContext(), SideMenuActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else {
                final Intent intent = new Intent(activity.getBaseContext(), WizardActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
