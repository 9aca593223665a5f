/*
 * A popup that reports the outcome of an unenroll request; AboutFragment shows it with true for
 * success or false for a cancel. The flag is stored in a field and in the arguments under
 * "succeeded". onCreateView prefers the arguments, so a dialog recreated through the empty
 * constructor keeps its outcome. The layout's own title, text and background image are the success
 * look, and only the false case replaces them.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.ui.activities.TypefaceCache;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;

public class UnenrollPopupDialog extends DialogFragment {

	private LayoutInflater inflater;
	private boolean succeeded;

	/**
	 * Used by Android when it restores the dialog; the result then comes from the arguments.
	 */
	public UnenrollPopupDialog(){
	}

	public UnenrollPopupDialog(boolean succeeded){
		this.succeeded = succeeded;
		Bundle args = new Bundle();
		args.putBoolean("succeeded", succeeded);
		setArguments(args);
	}

	@Override    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){   
		View view = inflater.inflate(R.layout.unenroll_popup, container, false);
		// getBoolean returns false when the key is missing, and with no arguments the field keeps
		// its default of false, so both paths lead to the cancel look.
		succeeded = getArguments() != null ? getArguments().getBoolean("succeeded") : succeeded;
		// The transparent window background lets only the layout's own background show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		this.inflater = inflater;

		Button close = (Button) view.findViewById(R.id.close_button);

		close.setOnClickListener(new UnenrollPopupDismissListener(this));

		close.setTypeface(TypefaceCache.loadTypeface(this.inflater.getContext(), "fonts/BebasNeue.ttf"));
		// The close button gets the theme element colour with its alpha byte lowered by one, and
		// the title below gets the theme background colour lowered the same way.
		close.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000);
		ButtonStyler.applyStyle(close, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setTextColor(CoreApiHolder.getCoreApi().getColorTheme().getColorBG()-0x01000000);
		TextView text = (TextView) view.findViewById(R.id.text);
		ImageView background = (ImageView) view.findViewById(R.id.background);
		
		// In the cancel case, the title, body text and background image are replaced with the
		// cancel strings and the decline overlay drawable.
		if(!succeeded){
			System.out.println("Canceled");
			title.setText(getResources().getString(R.string.unenroll_popup_cancel_title));
			text.setText(getResources().getString(R.string.unenroll_popup_cancel_text));
			background.setImageDrawable(getResources().getDrawable(R.drawable.unenroll_declineoverlay));
		}
		
		return view;
	}
}
