/*
 * Closes the policy screen on tap by finishing its activity, which returns to the previous screen.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

class PolicyCloseClickListener implements View.OnClickListener
{


	final PolicyActivity activity;


	PolicyCloseClickListener( PolicyActivity activity )
	{
		this.activity = activity;
	}


	@Override
	public void onClick( View v )
	{
		activity.finish();
	}

}
