package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.priritra.mobilegateway.driveapp.app.AppServices;

/**
 * OK on a call-us prompt (home page, FAQ and un-enrol screens): opens the dialer with the
 * carrier's phone number.
 */
public class CallUsConfirmListener implements DialogInterface.OnClickListener {
    final Context context;
    final String message;

    public CallUsConfirmListener(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        context.startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + AppServices.getConfigurationApi().getCarrierPhone())));
    }
}
