/*
 * Writes each change of the trip-ends checkbox straight to CoreApi setting 2, the key that
 * SettingsFragment reads to set that box's starting state.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.widget.CompoundButton;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;

class TripEndsCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingsFragment settingsFragment;

	TripEndsCheckedListener(SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		CoreApiHolder.getCoreApi().setSetting(2, isChecked);
	}	
		
}
