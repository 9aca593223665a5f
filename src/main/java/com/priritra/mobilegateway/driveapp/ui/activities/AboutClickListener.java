package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.ui.home.AboutFragment;

class AboutClickListener implements View.OnClickListener
{
	final SideMenuActivity activity;
	
	AboutClickListener( SideMenuActivity activity )
	{
		this.activity = activity;
	}
	

	@Override
	public void onClick( View view )
	{
		// Stored in contentFragment, then the menu's showContent() runs and "ABOUT" is set as the title.
		activity.contentFragment = new AboutFragment();
		activity.getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, activity.contentFragment ).commit();
		activity.getSlidingMenu().showContent();
		activity.titleView.setText( "ABOUT" );
	}

}
