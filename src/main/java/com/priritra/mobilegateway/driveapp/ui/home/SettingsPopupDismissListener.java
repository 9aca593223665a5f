package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

class SettingsPopupDismissListener implements View.OnClickListener {
	
	final SettingsPopupDialog popupDialog;

	SettingsPopupDismissListener(SettingsPopupDialog popupDialog) {
		this.popupDialog = popupDialog;
	}

	@Override
	public void onClick(View view) {
		// Uses the dialog field set in onCreateView.
		popupDialog.dialog.dismiss();
	}	
		
}
