package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.priritra.mobilegateway.driveapp.app.AppServices;

/**
 * OK on the call-us prompt: opens the dialer with the carrier's phone number.
 */
class CallUsConfirmListener implements DialogInterface.OnClickListener {
    final CallUsClickListener host;
    final String message;

    CallUsConfirmListener(CallUsClickListener host, String message) {
        this.host = host;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        host.host.context.startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + AppServices.getConfigurationApi().getCarrierPhone())));
    }
}
