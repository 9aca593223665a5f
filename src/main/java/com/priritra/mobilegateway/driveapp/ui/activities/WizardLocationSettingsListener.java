/*
 * Opens the system location source settings through the wizard activity's openSettings when the
 * button is clicked.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.provider.Settings;
import android.view.View;

/**
 * Action that opens the location settings.
 */
class WizardLocationSettingsListener implements View.OnClickListener {
    
    final WizardActivity activity;
    
    WizardLocationSettingsListener(final WizardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.openSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }
}
