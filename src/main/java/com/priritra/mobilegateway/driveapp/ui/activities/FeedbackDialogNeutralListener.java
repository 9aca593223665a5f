/*
 * Neutral-button handler for a feedback dialog; its empty onClick leaves the dialog's default
 * dismissal as the only effect of a click.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing.
 */
class FeedbackDialogNeutralListener implements DialogInterface.OnClickListener {
    final FeedbackActivity activity;
    
    FeedbackDialogNeutralListener(final FeedbackActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int button) {

    }
}
