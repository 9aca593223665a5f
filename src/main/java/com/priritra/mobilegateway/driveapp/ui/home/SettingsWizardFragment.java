package com.priritra.mobilegateway.driveapp.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;

/**
 * The Class SettingsWizardFragment.
 * This is the wizard Fragment that is responsible for the cellular data setting.
 */
public class SettingsWizardFragment extends Fragment {

	 /**
 	 * Default constructor.
 	 */
 	public SettingsWizardFragment(){
        // Retained across activity recreation, but the view is still rebuilt in onCreateView.
        this.setRetainInstance(true);
    }

     /*
      * Creates the view and binds the cellular data checkbox.
      */
     @Override    
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

 		View view = inflater.inflate(R.layout.settings_wizard, container, false);

 		// Setting 1 is shared with the cellular checkbox in SettingsFragment. Its state is set
 		// before the listener is attached, so loading does not write it back.
 		CheckBox cellularCheckbox = (CheckBox) view.findViewById(R.id.checkBox_cell) ;

 		//Here are loaded the cellular data setting
 		cellularCheckbox.setChecked(CoreApiHolder.getCoreApi().getSetting(1));

 		//Cellular Data Checked listener loaded
 		cellularCheckbox.setOnCheckedChangeListener(new WizardCellularCheckedListener(this));

 		return view;
 	}
}
