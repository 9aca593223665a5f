/*
 * Handler that does nothing; setting it on a view makes the view clickable, so taps are taken
 * without any effect.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

class SideMenuNoOpClickListener implements View.OnClickListener
{
	final SideMenuActivity activity;

	SideMenuNoOpClickListener( SideMenuActivity activity )
	{
		this.activity = activity;
	}


	@Override
	public void onClick( View view )
	{
		// no-op
	}


}
