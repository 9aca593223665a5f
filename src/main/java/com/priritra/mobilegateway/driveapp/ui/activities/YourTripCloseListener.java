/*
 * Finishes the trip activity held since construction when its close button is clicked, with no
 * result set.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Listener for close button.
 */
class YourTripCloseListener implements View.OnClickListener {
    final YourTripActivity activity;

    YourTripCloseListener(final YourTripActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
