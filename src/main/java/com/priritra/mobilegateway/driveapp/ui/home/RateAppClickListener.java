/*
 * A click listener for AboutFragment that builds a market details URI from the app's package name
 * and starts it through that fragment.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's page in the store app.
 */
class RateAppClickListener implements View.OnClickListener {

    final AboutFragment host;

    RateAppClickListener(AboutFragment parent) {
        this.host = parent;
    }

    @Override
    public void onClick(View view) {
        // host.inflater must be set before any click, since the package name is read from its
        // context.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + host.inflater.getContext().getPackageName()));
        host.startActivity(intent);
    }
}
