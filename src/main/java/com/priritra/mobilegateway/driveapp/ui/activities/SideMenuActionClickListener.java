/*
 * Toggles the sliding side menu on tap, opening it when closed and closing it when open.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

class SideMenuActionClickListener implements View.OnClickListener
{
	final SideMenuActivity activity;


	SideMenuActionClickListener( SideMenuActivity activity )
	{
		this.activity = activity;
	}


	@Override
	public void onClick( View arg0 )
	{
		activity.toggle();
	}
}
