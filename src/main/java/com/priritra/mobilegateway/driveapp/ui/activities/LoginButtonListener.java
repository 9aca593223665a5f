/*
 * Forwards a click on the sign-in button to the login activity's signIn method; the clicked view
 * is not inspected.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Sign-in button handler.
 */
class LoginButtonListener implements View.OnClickListener {
    final LoginActivity activity;
    
    LoginButtonListener(final LoginActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.signIn();
    }
}
