/*
 * Opens the route screen for one trip, passing the trip id fixed at construction to
 * TripRouteActivity as a long extra under e_t_s_t.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.Intent;
import android.view.View;

/**
 * Listener to open the route activity.
 */
class OpenTripRouteListener implements View.OnClickListener {
    
    final YourTripActivity activity;
    final long tripId;
    
    OpenTripRouteListener(
            final YourTripActivity activity,
            final long tripId
    ) {
        this.activity = activity;
        this.tripId = tripId;
    }
    
    @Override
    public void onClick(View view) {
        // The trip screen is not finished, so it stays beneath the route screen.
        final Intent intent = new Intent(activity.getBaseContext(), TripRouteActivity.class);
        intent.putExtra("e_t_s_t", tripId);
        activity.startActivity(intent);
    }
}
