/*
 * Turns a tap on a star into its position in the activity's starLayouts list and passes that index
 * to highlightStars.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Listener for clicking on the items.
 */
class FeedbackItemClickListener implements View.OnClickListener {
    final FeedbackActivity activity;
    
    FeedbackItemClickListener(final FeedbackActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // The cast throws for views that are not RelativeLayouts, and a view missing from
        // starLayouts gives index -1.
        activity.highlightStars(activity.starLayouts.indexOf((RelativeLayout) view));
    }
}
