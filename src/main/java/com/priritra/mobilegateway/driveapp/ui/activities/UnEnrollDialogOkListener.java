package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.priritra.mobilegateway.driveapp.app.AppServices;

/**
 * OK on the un-enrol screen's call prompt: opens the dialer with the carrier's phone number.
 */
class UnEnrollDialogOkListener implements DialogInterface.OnClickListener {
    final UnEnrollConfirmListener outer;
    final String message;

    UnEnrollDialogOkListener(final UnEnrollConfirmListener outer, final String message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.activity.startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + AppServices.getConfigurationApi().getCarrierPhone())));
    }
}
