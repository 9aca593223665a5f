/*
 * Opens TermsActivity from AboutFragment. The intent's Context comes from the inflater stored in
 * the fragment, and the launch goes through the fragment.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.ui.activities.TermsActivity;

class TermsClickListener implements View.OnClickListener {

    final AboutFragment host;

    TermsClickListener(AboutFragment parent) {
        this.host = parent;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.inflater.getContext(), TermsActivity.class);
        host.startActivity(intent);
    }
}
