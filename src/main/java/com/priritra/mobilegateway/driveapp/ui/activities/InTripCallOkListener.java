/*
 * Reaches the activity through the enclosing InTripCallDialogListener's activity field and starts
 * ACTION_DIAL, which only shows the number in the dialer and does not place the call; the pressed
 * button is ignored.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK on the "Call 911" dialog: opens the dialer with 911 filled in.
 */
class InTripCallOkListener implements DialogInterface.OnClickListener {

    final InTripCallDialogListener outer;

    InTripCallOkListener(InTripCallDialogListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:911")));
    }
}
