/*
 * Dismisses the trip screen's current flag dialog on click, leaving the trip's flag and the screen
 * unchanged.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Listener for dismissing the dialog.
 */
class YourTripDismissListener implements View.OnClickListener {
    final YourTripActivity activity;

    YourTripDismissListener(final YourTripActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.flagDialog.dismiss();
    }
}
