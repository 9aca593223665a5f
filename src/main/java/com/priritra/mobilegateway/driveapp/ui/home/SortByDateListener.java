/*
 * Switches the trip list to date order. It sets the fragment's sortOrder, shows the date icon as
 * on and the distance and rating icons as off, then reloads the list.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.gateway.api.CoreConstants;

class SortByDateListener implements View.OnClickListener {
    final RecentTripsFragment tripsFragment;
    SortByDateListener(RecentTripsFragment fragment){this.tripsFragment = fragment;}

    @Override
    public void onClick(View v) {
        // A click while date order is already active does nothing, so the cursor is not rebuilt
        // for no change.
        if (tripsFragment.sortOrder != CoreConstants.TripsSortOrder.sortingTypeDate) {
            tripsFragment.sortOrder = CoreConstants.TripsSortOrder.sortingTypeDate;
            tripsFragment.sortDateIcon.setImageDrawable(tripsFragment.getResources().getDrawable(R.drawable.trips_date_on));
            tripsFragment.sortDistanceIcon.setImageDrawable(tripsFragment.getResources().getDrawable(R.drawable.trips_distance_off));
            tripsFragment.sortRatingIcon.setImageDrawable(tripsFragment.getResources().getDrawable(R.drawable.trips_rating_off));
            tripsFragment.loadTrips();
        }
    }
}
