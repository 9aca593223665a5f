/*
 * On a click, switches RecentTripsFragment to distance sorting by writing its sortOrder field,
 * swapping the three sort icons and calling loadTrips. A click while distance is already the order
 * does nothing, so the trips are not reloaded.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.gateway.api.CoreConstants;

class SortByDistanceListener implements View.OnClickListener {
	
	final RecentTripsFragment tripsFragment;

	    SortByDistanceListener(RecentTripsFragment tripsFragment) {
	        this.tripsFragment = tripsFragment;
	    }
	    
	    @Override
	    public void onClick(final View v) {

	    	if(tripsFragment.sortOrder != CoreConstants.TripsSortOrder.sortingTypeDistance){
	    		tripsFragment.sortOrder = CoreConstants.TripsSortOrder.sortingTypeDistance;
        		// Exactly one of the three sort images shows its "on" drawable. sortOrder is set
        		// before loadTrips is called.
        		tripsFragment.sortDateIcon.setImageDrawable(tripsFragment.getResources().getDrawable(R.drawable.trips_date_off));
            	tripsFragment.sortDistanceIcon.setImageDrawable(tripsFragment.getResources().getDrawable(R.drawable.trips_distance_on));
            	tripsFragment.sortRatingIcon.setImageDrawable(tripsFragment.getResources().getDrawable(R.drawable.trips_rating_off));
            	tripsFragment.loadTrips();
	    	}
	    }
}
