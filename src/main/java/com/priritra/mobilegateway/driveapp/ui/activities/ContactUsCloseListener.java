/*
 * Closes the contact screen on a click of its close button by finishing the activity given at
 * construction, with no result set.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Close button listener for the contact screen.
 */
class ContactUsCloseListener implements View.OnClickListener {
    
    final ContactUsActivity activity;
    
    ContactUsCloseListener(final ContactUsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.finish();
    }
    
}
