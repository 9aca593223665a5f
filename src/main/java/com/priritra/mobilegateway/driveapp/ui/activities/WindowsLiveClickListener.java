/*
 * On tap, the owning login activity builds a URL from the WINDOWS_LIVE_URL string resource, and
 * startSocialLogin is handed that URL to begin the sign-in.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.R;

class WindowsLiveClickListener implements View.OnClickListener
{
	final SsoLoginActivity activity;


	WindowsLiveClickListener( SsoLoginActivity activity )
	{
		this.activity = activity;
	}


	@Override
	public void onClick( View v )
	{
		String loginUrl = activity.buildLoginUrl( activity.getString( R.string.WINDOWS_LIVE_URL ) );

		activity.startSocialLogin( loginUrl );
	}

}
