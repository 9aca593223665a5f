/*
 * Opens PolicyActivity from AboutFragment. The intent's Context comes from the inflater stored in
 * the fragment, and the launch goes through the fragment.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.ui.activities.PolicyActivity;

class PolicyClickListener implements View.OnClickListener {

    final AboutFragment host;

    PolicyClickListener(AboutFragment parent) {
        this.host = parent;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.inflater.getContext(), PolicyActivity.class);
        host.startActivity(intent);
    }
}
