/*
 * Cancel handler for the in-trip call dialog; its empty body leaves the dialog's default dismissal
 * as the only effect.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.DialogInterface;

class InTripCallCancelListener implements DialogInterface.OnClickListener {

    final InTripCallDialogListener outer;

    InTripCallCancelListener(InTripCallDialogListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
