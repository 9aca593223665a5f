/*
 * Opens the login trouble dialog on tap. The dialog is built with the customer id from the data
 * store and shown through the activity's support fragment manager under the tag "dialog".
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.ui.home.LoginTroubleDialog;

class SsoDialogClickListener implements View.OnClickListener
{
	final SsoLoginActivity activity;


	SsoDialogClickListener( SsoLoginActivity activity )
	{
		this.activity = activity;
	}


	@Override
	public void onClick( View v )
	{
		String customerId = AppServices.getDataStore().getCustomerId();
		// fall back to "9999" when no customer id is stored
		if ( TextUtils.isEmpty( customerId ) )
		{
			customerId = "9999";
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		fm.beginTransaction();
		LoginTroubleDialog dialog = new LoginTroubleDialog( customerId );

		// show adds the dialog through a transaction it commits on its own.
		dialog.show( fm, "dialog" );

	}

}
