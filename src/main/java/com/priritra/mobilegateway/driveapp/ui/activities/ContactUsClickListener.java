package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.Intent;
import android.view.View;

class ContactUsClickListener implements View.OnClickListener
{
	final SideMenuActivity activity;

	ContactUsClickListener( SideMenuActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick( View view )
	{
		// Opens a separate activity instead of swapping the content fragment. showContent() is not called
		// here.
		Intent myIntent = new Intent( activity.getBaseContext(), ContactUsActivity.class );
		activity.startActivity( myIntent );
	}

}
