/*
 * Writes each change of the earned-badges checkbox straight to CoreApi setting 3, the key that
 * SettingsFragment reads to set that box's starting state.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.widget.CompoundButton;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;

class EarnedBadgesCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingsFragment settingsFragment;

	EarnedBadgesCheckedListener(SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		CoreApiHolder.getCoreApi().setSetting(3, isChecked);
	}	
		
}
