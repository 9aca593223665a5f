/*
 * On tap, the GOOGLE_URL string resource goes through the login activity's buildLoginUrl, and the
 * social login starts with the resulting URL; the listener holds nothing but that activity.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;

/**
 * Click listener for the Google sso login
 * 
 */
class GoogleClickListener implements View.OnClickListener
{

	final SsoLoginActivity activity;


	GoogleClickListener( SsoLoginActivity activity )
	{
		this.activity = activity;
	}


	@Override
	public void onClick( View v )
	{
		String loginUrl = activity.buildLoginUrl( activity.getString( R.string.GOOGLE_URL ) );

		activity.startSocialLogin( loginUrl );
	}
}
