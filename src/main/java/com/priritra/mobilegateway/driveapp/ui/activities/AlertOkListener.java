/*
 * Handles the OK button of ShowAlertRunnable's alert; onClick does nothing, so the button only
 * dismisses the dialog.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.DialogInterface;

class AlertOkListener implements android.content.DialogInterface.OnClickListener {
    final ShowAlertRunnable runnable;

    AlertOkListener(final ShowAlertRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
