package com.priritra.mobilegateway.driveapp.ui.home;

import android.widget.CompoundButton;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;

/**
 * The Class WizardCellularCheckedListener.
 */
class WizardCellularCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	/** The SettingsWizardFragment property. */
	final SettingsWizardFragment wizardFragment;

	/**
	 * Instantiates a new cellular data checked listener.
	 *
	 * @param wizardFragment the settings wizard fragment
	 */
	WizardCellularCheckedListener(SettingsWizardFragment wizardFragment) {
		this.wizardFragment = wizardFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Uses the same key 1 that SettingsFragment reads, so a change made in the wizard also
		// shows on the settings screen.
		CoreApiHolder.getCoreApi().setSetting(1, isChecked);
	}	
		
}
