/*
 * On click, builds and shows a cancelable, untitled dialog whose text is the configured call-us
 * message; OK hands that same message to CallUsConfirmListener, and Cancel only closes the dialog.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.AlertDialog;
import android.view.View;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.ui.home.CallUsConfirmListener;

class FAQConfirmListener implements View.OnClickListener {

    final FAQActivity activity;

    FAQConfirmListener(final FAQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // The message is read again on each click, so a changed configuration shows the next time
        // the dialog opens.
        final String message = AppServices.getConfigurationApi().getCallUsMessage();

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("").setMessage(message).setCancelable(true)
                .setPositiveButton("OK", new CallUsConfirmListener(activity, message))
                .setNegativeButton("Cancel", new FAQDialogCancelListener(this));
        AlertDialog alert = dialog.create();
        alert.show();
    }
}
