/*
 * Opens the driver report from the side menu: it puts a new report fragment in the content frame,
 * slides the menu away, then sets the title bar text.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.ui.home.DriverReportFragment;

class DriverReportClickListener implements View.OnClickListener
{
	final SideMenuActivity activity;
	
	DriverReportClickListener( SideMenuActivity activity )
	{
		this.activity = activity;
	}
	

	@Override
	public void onClick( View view )
	{
		activity.contentFragment = new DriverReportFragment();
		activity.getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, activity.contentFragment ).commit();
		activity.getSlidingMenu().showContent();
		// A configured alias is upper-cased and used as the title, so "My Report" shows as "MY
		// REPORT"; a null alias falls back to the fixed default.
		String title = AppServices.getConfigurationApi().getDriverReportAlias();
		if( title != null )
		{
			activity.titleView.setText( title.toUpperCase() );
		}
		else
		{
			activity.titleView.setText( "DRIVER REPORT" );
		}
	}

}
