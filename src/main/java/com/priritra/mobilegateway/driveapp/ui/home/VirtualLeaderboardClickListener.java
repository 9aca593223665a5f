/*
 * Starts LeaderboardActivity from the host fragment when the welcome screen's leaderboard area is
 * clicked, passing no extras.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.view.View;

import com.priritra.mobilegateway.driveapp.ui.activities.LeaderboardActivity;

class VirtualLeaderboardClickListener implements View.OnClickListener {
    final WelcomeFragment host;
    VirtualLeaderboardClickListener(WelcomeFragment host){
        this.host = host;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.getActivity(), LeaderboardActivity.class);
        host.startActivity(intent);
    }
}
