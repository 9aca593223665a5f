/*
 * On click, builds a cancelable dialog titled Call with a fixed message, wiring OK to
 * InTripCallOkListener and Cancel to InTripCallCancelListener, each given this listener.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.AlertDialog;
import android.view.View;

/**
 * Shows the emergency call dialog.
 */
class InTripCallDialogListener implements View.OnClickListener {

    final InTripScreen activity;

    InTripCallDialogListener(final InTripScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The in-trip screen is the builder's context, so the dialog is shown over that screen.
        final AlertDialog.Builder callDialog = new AlertDialog.Builder(activity);
        callDialog.setTitle("Call").setMessage("911").setCancelable(true)
                .setPositiveButton("OK", new InTripCallOkListener(this))
                .setNegativeButton("Cancel", new InTripCallCancelListener(this));
        final AlertDialog alert = callDialog.create();
        alert.show();
    }
}
