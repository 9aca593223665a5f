/*
 * When the watched view loses focus, prints a line to standard output and checks the carrier
 * field's current text with the login activity's isCarrierValid.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Focus listener.
 */
class LoginFocusListener implements View.OnFocusChangeListener {
    
    final LoginActivity activity;
    
    LoginFocusListener(final LoginActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Gaining focus does nothing.
        if (!hasFocus) {
            System.out.println("Without focus");
            activity.isCarrierValid(activity.carrierField.getText().toString());
        }
    }
}
