/*
 * Leaves the unenroll screen with RESULT_CANCELED so its caller sees the cancel; no unenroll
 * request is sent on this path.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.Activity;
import android.view.View;

/**
 * Cancel button listener.
 */
class UnEnrollCancelListener implements View.OnClickListener {

    final UnEnrollActivity activity;

    UnEnrollCancelListener(final UnEnrollActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
