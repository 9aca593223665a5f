/*
 * Starts a sign-on when its button is tapped: the login activity builds a login URL from the
 * ACTIVE_DIRECTORY_URL string resource, then starts the social login with it.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;

class ActiveDirectoryClickListener implements View.OnClickListener
{

	final SsoLoginActivity activity;


	ActiveDirectoryClickListener( SsoLoginActivity activity )
	{
		this.activity = activity;
	}


	@Override
	public void onClick( View v )
	{
		String loginUrl = activity.buildLoginUrl( activity.getString( R.string.ACTIVE_DIRECTORY_URL ) );

		activity.startSocialLogin( loginUrl );
	}

}
