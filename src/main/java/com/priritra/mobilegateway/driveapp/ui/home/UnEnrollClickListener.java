/*
 * Opens UnEnrollActivity from AboutFragment with request code 2, so its result reaches the
 * fragment's onActivityResult apart from the feedback screen's code 1.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.ui.activities.UnEnrollActivity;

class UnEnrollClickListener implements View.OnClickListener {

    final AboutFragment host;

    UnEnrollClickListener(AboutFragment parent) {
        this.host = parent;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(host.inflater.getContext(), UnEnrollActivity.class);
        host.startActivityForResult(intent, 2);
    }
}
