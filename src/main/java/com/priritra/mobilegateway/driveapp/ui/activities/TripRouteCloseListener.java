/*
 * Finishes the route activity held since construction when its close button is clicked, with no
 * result set.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Listener for close button.
 */
class TripRouteCloseListener implements View.OnClickListener {
    final TripRouteActivity activity;

    TripRouteCloseListener(final TripRouteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
