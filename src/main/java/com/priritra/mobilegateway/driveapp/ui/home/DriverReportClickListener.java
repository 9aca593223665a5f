package com.priritra.mobilegateway.driveapp.ui.home;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.ui.activities.SideMenuActivity;

/**
 * The host activity must be a SideMenuActivity, or the cast below throws.
 */
class DriverReportClickListener implements View.OnClickListener {
    final WelcomeFragment host;
    DriverReportClickListener(WelcomeFragment host){
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Replaces the main content, closes the side menu and sets the matching title.
        FragmentManager fragmentManager = host.getFragmentManager();
        fragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, new DriverReportFragment())
                .commit();
        final SideMenuActivity activity =  (SideMenuActivity) host.getActivity();
        activity .getSlidingMenu().showContent();
        activity.titleView.setText("DRIVER REPORT");
    }
}
