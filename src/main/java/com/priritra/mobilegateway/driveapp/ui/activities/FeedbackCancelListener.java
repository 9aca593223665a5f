/*
 * Leaves the feedback screen with RESULT_CANCELED, so the caller can tell a cancel from a submit,
 * which sets RESULT_OK instead.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.Activity;
import android.view.View;

/**
 * Cancel button
 */
class FeedbackCancelListener implements View.OnClickListener {
    final FeedbackActivity activity;
    
    FeedbackCancelListener(final FeedbackActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
