/*
 * Dismisses the given login-help dialog on any click of the view it is attached to.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

class LoginTroubleDismissListener implements View.OnClickListener {

	final LoginTroubleDialog dialog;

	LoginTroubleDismissListener(LoginTroubleDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}

}
