/*
 * Opens FeedbackActivity from AboutFragment with request code 1, so the activity's result comes
 * back to the fragment's onActivityResult tagged with that code.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.ui.activities.FeedbackActivity;

class FeedbackClickListener implements View.OnClickListener {

    final AboutFragment host;

    FeedbackClickListener(AboutFragment parent) {
        this.host = parent;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(host.inflater.getContext(), FeedbackActivity.class);
        host.startActivityForResult(intent, 1);
    }
}
