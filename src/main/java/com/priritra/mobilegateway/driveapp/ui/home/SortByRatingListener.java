/*
 * On a click, switches RecentTripsFragment to rating sorting by writing its sortOrder field,
 * swapping the three sort icons and calling loadTrips. A click while rating is already the order
 * does nothing, so the trips are not reloaded.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.gateway.api.CoreConstants;

class SortByRatingListener implements View.OnClickListener {
	
	final RecentTripsFragment tripsFragment;

	    SortByRatingListener(RecentTripsFragment tripsFragment) {
	        this.tripsFragment = tripsFragment;
	    }
	    
	    @Override
	    public void onClick(final View v) {

	    	if(tripsFragment.sortOrder != CoreConstants.TripsSortOrder.sortingTypeRating){
	    		tripsFragment.sortOrder = CoreConstants.TripsSortOrder.sortingTypeRating;
        		// Exactly one of the three sort images shows its "on" drawable. sortOrder is set
        		// before loadTrips is called.
        		tripsFragment.sortDateIcon.setImageDrawable(tripsFragment.getResources().getDrawable(R.drawable.trips_date_off));
            	tripsFragment.sortDistanceIcon.setImageDrawable(tripsFragment.getResources().getDrawable(R.drawable.trips_distance_off));
            	tripsFragment.sortRatingIcon.setImageDrawable(tripsFragment.getResources().getDrawable(R.drawable.trips_rating_on));
            	tripsFragment.loadTrips();
	    	}
	    }
}
