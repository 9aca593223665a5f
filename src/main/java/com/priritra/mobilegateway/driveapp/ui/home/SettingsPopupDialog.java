/*
 * A popup that SettingsFragment opens, whose title includes CoreApi's settings popup count; its
 * one themed close button dismisses it through SettingsPopupDismissListener.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.ui.activities.TypefaceCache;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;

public class SettingsPopupDialog extends DialogFragment {

	private LayoutInflater inflater;

	@Override    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){   
		View view = inflater.inflate(R.layout.settings_popup, container, false);
		// The transparent window background lets only the layout's own background show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		this.inflater = inflater;

		Button close = (Button) view.findViewById(R.id.close_button);

		close.setOnClickListener(new SettingsPopupDismissListener(this));

		close.setTypeface(TypefaceCache.loadTypeface(this.inflater.getContext(), "fonts/BebasNeue.ttf"));
		// The close button gets the theme element colour with its alpha byte lowered by one, and
		// ButtonStyler is then passed that same value.
		close.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000);
		ButtonStyler.applyStyle(close, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());

		TextView title = (TextView) view.findViewById(R.id.title);
		
		// Every "*" in the layout's title text is replaced by the count, e.g. "A * B" with a count
		// of 6 becomes "A 6 B"; a title with no "*" is left unchanged.
		title.setText(title.getText().toString().replace("*", ""+CoreApiHolder.getCoreApi().getSettingsPopupCount()));
		return view;
	}
}
