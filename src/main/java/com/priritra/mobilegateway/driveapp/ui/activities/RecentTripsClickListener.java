/*
 * Shows recent trips from the side menu: the content frame gets a new recent trips fragment, the
 * menu slides away and a fixed title is set.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.ui.home.RecentTripsFragment;

class RecentTripsClickListener implements View.OnClickListener
{
	final SideMenuActivity activity;

	RecentTripsClickListener( SideMenuActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick( View view )
	{
		// Stored in contentFragment; then the menu's showContent() runs and the title is fixed.
		activity.contentFragment = new RecentTripsFragment();
		// commit only schedules the replace, so the new fragment is attached after this handler
		// returns.
		activity.getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, activity.contentFragment ).commit();
		activity.getSlidingMenu().showContent();
		activity.titleView.setText( "RECENT TRIPS" );
	}
}
