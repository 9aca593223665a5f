/*
 * Asks the trip screen to show its flag dialog when the action button is clicked; the clicked view
 * is not inspected.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Opens the trip flag dialog.
 */
class YourTripActionListener implements View.OnClickListener {
    final YourTripActivity activity;

    YourTripActionListener(final YourTripActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.showFlagDialog();
    }
}
