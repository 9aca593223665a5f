/*
 * Shows a LoginTroubleDialog from LoginActivity when clicked, passing it a reference code drawn
 * from the activity's carrier field.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.ui.home.LoginTroubleDialog;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        String loginRef = "9999";
        String carrierId = activity.carrierField.getText().toString();
        // Only the exact text "1002" or "1003" replaces the default; padded, empty or any other
        // text leaves "9999".
        if (carrierId.equals("1002") || carrierId.equals("1003")) {
            this.activity.isCarrierValid(carrierId);
            // Read after isCarrierValid has run with the same id.
            loginRef = activity.carrierValue;
        }
        this.activity.getSupportFragmentManager().beginTransaction();
        LoginTroubleDialog loginTrouble = new LoginTroubleDialog(loginRef);
        loginTrouble.show(this.activity.getSupportFragmentManager(), "dialog");
    }
}
