/*
 * Opens the system data roaming settings through the wizard activity's openSettings when the
 * button is clicked.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.provider.Settings;
import android.view.View;

/**
 * Action that opens the data roaming settings.
 */
class WizardRoamingSettingsListener implements View.OnClickListener {
    
    final WizardActivity activity;
    
    WizardRoamingSettingsListener(final WizardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.openSettings(Settings.ACTION_DATA_ROAMING_SETTINGS);
    }
}
