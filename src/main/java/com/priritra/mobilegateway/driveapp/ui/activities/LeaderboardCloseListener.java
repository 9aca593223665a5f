/*
 * Finishes the leaderboard activity held since construction when its close button is clicked, with
 * no result set.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;

/**
 * Close button listener for the leaderboard.
 */
class LeaderboardCloseListener implements View.OnClickListener {

    final LeaderboardActivity activity;

    LeaderboardCloseListener(final LeaderboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.finish();
    }
}
