/*
 * Opens settings from the side menu: the content frame gets a new settings fragment, the menu is
 * hidden, and the title comes from the settings_title string resource.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.ui.home.SettingsFragment;

class SettingsClickListener implements View.OnClickListener
{
	final SideMenuActivity activity;

	SettingsClickListener( SideMenuActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick( View view )
	{
		activity.contentFragment = new SettingsFragment();
		activity.getSupportFragmentManager().beginTransaction().replace( R.id.content_frame, activity.contentFragment ).commit();
		activity.getSlidingMenu().showContent();
		// This title is read from resources rather than written as a literal.
		activity.titleView.setText( activity.getResources().getString( R.string.settings_title ) );
	}

}
