/*
 * Dismisses the given unenroll result popup on any click of the view it is attached to.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

class UnenrollPopupDismissListener implements View.OnClickListener {
	
	final UnenrollPopupDialog dialog;

	UnenrollPopupDismissListener(UnenrollPopupDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}	
		
}
