/*
 * Opens the system Wi-Fi settings through the wizard activity's openSettings when the button is
 * clicked.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.provider.Settings;
import android.view.View;

/**
 * Action that opens the Wi-Fi settings.
 */
class WizardWifiSettingsListener implements View.OnClickListener {
    
    final WizardActivity activity;
    
    WizardWifiSettingsListener(final WizardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.openSettings(Settings.ACTION_WIFI_SETTINGS);
    }
}
