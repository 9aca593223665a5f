/*
 * Dialog button listener for AboutFragment whose onClick does nothing, so the button has no action
 * of its own.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    final AboutFragment host;

    EmptyDialogClickListener(AboutFragment parent) {
        this.host = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
