package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;

/**
 * Callback to handle button clicks.
 */
class UnEnrollClickListener implements View.OnClickListener {

    final UnEnrollActivity activity;

    UnEnrollClickListener(final UnEnrollActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // Only sends the request; the server's reply is handled later by the
        // activity's handleResponse.
        CoreApiHolder.getCoreApi().sendUnenrollRequest(
                activity,
                new UnEnrollResponseCallback(this)
        );
    }
}
