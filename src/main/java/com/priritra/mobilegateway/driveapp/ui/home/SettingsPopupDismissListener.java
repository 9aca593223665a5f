/*
 * Dismisses the given settings popup on any click of the view it is attached to.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

class SettingsPopupDismissListener implements View.OnClickListener {
	
	final SettingsPopupDialog popupDialog;

	SettingsPopupDismissListener(SettingsPopupDialog popupDialog) {
		this.popupDialog = popupDialog;
	}

	@Override
	public void onClick(View view) {
		popupDialog.dismiss();
	}	
		
}
