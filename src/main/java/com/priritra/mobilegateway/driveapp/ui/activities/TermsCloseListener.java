/*
 * Finishes the terms activity held since construction when its close button is clicked, with no
 * result set.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Close button listener for the terms screen.
 */
class TermsCloseListener implements View.OnClickListener {

    final TermsActivity activity;

    TermsCloseListener(final TermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.finish();
    }
}
