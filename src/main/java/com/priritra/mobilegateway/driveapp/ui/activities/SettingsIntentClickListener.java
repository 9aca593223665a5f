/*
 * Dialog button handler that opens a system settings screen for the action string given at
 * construction.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.pririvia.device.DeviceInfo;

class SettingsIntentClickListener implements android.content.DialogInterface.OnClickListener
{
	final SideMenuActivity activity;
	final String action;


	SettingsIntentClickListener( SideMenuActivity activity, String action )
	{
		this.activity = activity;
		this.action = action;
	}


	@Override
	public void onClick( DialogInterface dialog, int id )
	{
		// On Lollipop or later a data roaming action is ignored and no screen opens; other actions
		// go on as normal.
		if (DeviceInfo.isAtLeastLollipop() && action.equals(Settings.ACTION_DATA_ROAMING_SETTINGS)) {
			return;
		}

		// Below Ice Cream Sandwich the roaming action is sent to the phone app's settings
		// component by explicit name, not resolved by the action alone.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && action.equals(Settings.ACTION_DATA_ROAMING_SETTINGS))
		{
			Intent intent = new Intent(action);
			intent.setComponent(new ComponentName(
					"com.android.phone",
					"com.android.phone.Settings"));
			activity.startActivity(intent);
		}
		else
			activity.startActivity( new Intent( action ) );
	}
}
