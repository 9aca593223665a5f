/*
 * Dialog button handler that finishes the route screen whichever button it is attached to, since
 * the button argument is never checked.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the screen.
 */
class TripRouteCancelDialogListener implements DialogInterface.OnClickListener {
    final TripRouteActivity activity;

    TripRouteCancelDialogListener(final TripRouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int button) {
        activity.finish();
    }
}
