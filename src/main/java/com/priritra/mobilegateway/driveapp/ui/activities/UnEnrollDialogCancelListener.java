/*
 * Cancel handler for the unenroll call-us dialog; its body is empty, so the dialog's default
 * dismissal is the only effect.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.DialogInterface;

class UnEnrollDialogCancelListener implements DialogInterface.OnClickListener {
    final UnEnrollConfirmListener outer;

    UnEnrollDialogCancelListener(final UnEnrollConfirmListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
