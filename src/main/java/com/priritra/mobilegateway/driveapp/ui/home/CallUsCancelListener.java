/*
 * Handles the Cancel button of the call-us dialog; the empty onClick leaves only the dialog's own
 * dismissal.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.DialogInterface;

class CallUsCancelListener implements DialogInterface.OnClickListener {
    final CallUsClickListener host;
    CallUsCancelListener(CallUsClickListener host){
        this.host = host;
    }


    @Override
    public void onClick(DialogInterface dialog, int id) {

    }

}
