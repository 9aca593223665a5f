/*
 * Shows three checkboxes bound to CoreApi settings 1, 2 and 3, and each box writes its new state
 * back through its own listener class. Before binding them, it opens the settings popup when
 * CoreApi's popup count is 5 or more.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;

public class SettingsFragment extends Fragment {

	private Context context;

    public SettingsFragment() {
        this.setRetainInstance(true);
    }

	@Override    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.settings, container, false);
		context = inflater.getContext();
		
		// The check runs on every onCreateView, so while the count is 5 or more the popup appears
		// each time this view is created.
		if(CoreApiHolder.getCoreApi().getSettingsPopupCount()>=5){
			this.getFragmentManager().beginTransaction();
		    DialogFragment newFragment = new SettingsPopupDialog();
		    newFragment.show(this.getFragmentManager(), "dialog");
		}

		CheckBox cellularDataCheckbox = (CheckBox) view.findViewById(R.id.cellular_data_checkbox);
		CheckBox tripEndsCheckbox = (CheckBox) view.findViewById(R.id.trip_ends_checkbox);
		CheckBox earnedBadgesCheckbox = (CheckBox) view.findViewById(R.id.earned_badges_checkbox);
		
		// The starting states are set before the listeners are attached, so loading them does not
		// call setSetting back with the same values.
		cellularDataCheckbox.setChecked(CoreApiHolder.getCoreApi().getSetting(1));
		tripEndsCheckbox.setChecked(CoreApiHolder.getCoreApi().getSetting(2));
		earnedBadgesCheckbox.setChecked(CoreApiHolder.getCoreApi().getSetting(3));

		cellularDataCheckbox.setOnCheckedChangeListener(new CellularDataCheckedListener(this));
		tripEndsCheckbox.setOnCheckedChangeListener(new TripEndsCheckedListener(this));
		earnedBadgesCheckbox.setOnCheckedChangeListener(new EarnedBadgesCheckedListener(this));

		return view;
	}
}
