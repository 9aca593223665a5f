/*
 * Opens YourTripActivity for the trip given at construction. It passes the trip's start time under
 * the same extra key RecentTripsFragment uses.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.gateway.data.TripRecord;
import com.priritra.mobilegateway.driveapp.ui.activities.YourTripActivity;

class TripClickListener implements View.OnClickListener {
    final WelcomeFragment host;
    /**
     * WelcomeFragment makes a new listener each time it fills in the last trip.
     */
    final TripRecord trip;
    TripClickListener(WelcomeFragment host, TripRecord trip){
        this.host = host;
        this.trip = trip;
    }


    @Override
    public void onClick(View v) {

        Intent intent = new Intent(host.getActivity(), YourTripActivity.class);
        intent.putExtra("b_k_s_t_y_t", trip.getStartTime());
        host.startActivity(intent);
    }
}
