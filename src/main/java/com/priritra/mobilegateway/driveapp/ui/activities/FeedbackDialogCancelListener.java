/*
 * Feedback dialog button handler whose onClick body is empty, so a click only lets the dialog
 * close by its default dismissal.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing.
 */
class FeedbackDialogCancelListener implements DialogInterface.OnClickListener {
    final FeedbackActivity activity;
    
    FeedbackDialogCancelListener(final FeedbackActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int button) {

    }
}
