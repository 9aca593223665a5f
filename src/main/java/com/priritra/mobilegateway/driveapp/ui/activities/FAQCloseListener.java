/*
 * Finishes the FAQ activity held since construction when its close button is clicked, without
 * setting any result.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Close button listener for the FAQ.
 */
class FAQCloseListener implements View.OnClickListener {
    
    final FAQActivity activity;
    
    FAQCloseListener(final FAQActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.finish();
    }
    
}
