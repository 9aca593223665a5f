/*
 * Receiver tied to one side menu activity: each intent it receives is passed, together with its
 * context, to that activity's handleBroadcast.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards received broadcasts to the side menu activity
 */
class SideMenuReceiver extends BroadcastReceiver
{

	final SideMenuActivity activity;


	SideMenuReceiver( SideMenuActivity activity )
	{
		this.activity = activity;
	}


	@Override
	public void onReceive( Context context, Intent intent )
	{
		activity.handleBroadcast( intent, context );
	}



}
