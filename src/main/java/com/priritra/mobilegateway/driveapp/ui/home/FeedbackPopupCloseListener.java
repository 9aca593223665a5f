package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

class FeedbackPopupCloseListener implements View.OnClickListener {

    final FeedbackPopupFragment dialog;

    FeedbackPopupCloseListener(FeedbackPopupFragment parent) {
        this.dialog = parent;
    }

    @Override
    public void onClick(View view) {
        // The self-reference is set in onCreateView, so it is null before then.
        dialog.dialog.dismiss();
    }
}
