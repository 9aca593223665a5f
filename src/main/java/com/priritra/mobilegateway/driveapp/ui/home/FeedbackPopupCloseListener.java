/*
 * Closes the FeedbackPopupFragment it was built with when its button is tapped; it does nothing
 * else.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

class FeedbackPopupCloseListener implements View.OnClickListener {

    final FeedbackPopupFragment dialog;

    FeedbackPopupCloseListener(FeedbackPopupFragment parent) {
        this.dialog = parent;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
