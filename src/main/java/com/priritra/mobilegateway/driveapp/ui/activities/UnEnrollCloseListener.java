/*
 * Finishes the unenroll activity held since construction when its close button is clicked, with no
 * result set.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Listener for close button.
 */
class UnEnrollCloseListener implements View.OnClickListener {

    final UnEnrollActivity activity;

    UnEnrollCloseListener(final UnEnrollActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
