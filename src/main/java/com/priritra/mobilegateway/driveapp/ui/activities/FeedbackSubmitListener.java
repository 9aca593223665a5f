package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.Activity;
import android.view.View;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;

/**
 * Handles the submit button.
 */
class FeedbackSubmitListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackSubmitListener(final FeedbackActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // Nothing is sent and the screen stays open while the subject or message is empty.
        if (activity.validateInput()) {
            CoreApiHolder.getCoreApi().sendFeedback(
                    activity.subjectField.getText().toString(),
                    activity.messageField.getText().toString(),
                    activity.rating,
                    activity
            );
    
            // RESULT_OK is set as soon as sendFeedback returns.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
