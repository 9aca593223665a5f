package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.ui.home.WelcomeFragment;

class WelcomeClickListener implements View.OnClickListener
{
	final SideMenuActivity activity;
	
	WelcomeClickListener( SideMenuActivity activity )
	{
		this.activity = activity;
	}
	

	@Override
	public void onClick( View view )
	{
		// Kept in contentFragment so the activity can reach the fragment currently shown.
		activity.contentFragment = new WelcomeFragment();
		activity.getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, activity.contentFragment ).commit();
		// Swaps the content first, then calls showContent() on the menu, then sets a fixed title.
		activity.getSlidingMenu().showContent();
		activity.titleView.setText( "WELCOME" );
	}

}
