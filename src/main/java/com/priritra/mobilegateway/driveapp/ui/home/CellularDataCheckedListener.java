/*
 * Writes each change of the cellular-data checkbox straight to CoreApi setting 1, the same key
 * that SettingsFragment and the settings wizard read to tick that box.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.widget.CompoundButton;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;

class CellularDataCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingsFragment settingsFragment;

	CellularDataCheckedListener(SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		CoreApiHolder.getCoreApi().setSetting(1, isChecked);
	}	
		
}
