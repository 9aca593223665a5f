/*
 * Opens ContactUsActivity from AboutFragment, taking the Context from the inflater the fragment
 * stored and starting the activity through that fragment.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.ui.activities.ContactUsActivity;

class ContactUsClickListener implements View.OnClickListener {

    final AboutFragment host;

    ContactUsClickListener(AboutFragment parent) {
        this.host = parent;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(host.inflater.getContext(), ContactUsActivity.class);
        host.startActivity(intent);
    }
}
