/*
 * Shows the call-us dialog when the bar is clicked. It reads the message from the configuration
 * API and offers two buttons: OK, handled by CallUsConfirmListener with the same message, and
 * Cancel.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.app.AlertDialog;
import android.view.View;

import com.priritra.mobilegateway.driveapp.app.AppServices;

class CallUsClickListener implements View.OnClickListener {
    final WelcomeFragment host;
    CallUsClickListener(WelcomeFragment host){
        this.host = host;
    }


    @Override
    public void onClick(View v) {
        // Call us popup
        String infoMessage = AppServices.getConfigurationApi().getCallUsMessage();
        // Uses the context that WelcomeFragment stored when it created its view.
        AlertDialog.Builder builder = new AlertDialog.Builder(host.context);
        // A cancelable dialog can also be closed with the back key.
        builder.setTitle("")
                .setMessage(infoMessage)
                .setCancelable(true)
                .setPositiveButton("OK", new CallUsConfirmListener(host.context, infoMessage))
                .setNegativeButton("Cancel", new CallUsCancelListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
