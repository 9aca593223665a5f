package com.priritra.mobilegateway.driveapp.ui.home;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.app.AppServices;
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
        // Replaces the main content, closes the side menu and sets the matching title, as the
        // side menu's driver report item does, so the activity knows which page is shown.
        FragmentManager fragmentManager = host.getFragmentManager();
        final SideMenuActivity activity =  (SideMenuActivity) host.getActivity();
        activity.contentFragment = new DriverReportFragment();
        fragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, activity.contentFragment)
                .commit();
        activity .getSlidingMenu().showContent();
        String title = AppServices.getConfigurationApi().getDriverReportAlias();
        activity.titleView.setText(title != null ? title.toUpperCase() : "DRIVER REPORT");
    }
}
