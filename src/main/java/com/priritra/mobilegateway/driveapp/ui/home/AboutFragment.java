/*
 * Builds the About screen: it inflates the layout, gives seven buttons one font and the theme's
 * element and light-font colours, shows the installed version name, and gives each button a click
 * listener that holds this fragment. Results of activities started for request codes 1 and 2 come
 * back through onActivityResult. That method then shows the feedback popup, the unenroll result
 * popup or an error alert. The fragment is retained across activity recreation, so its button
 * fields are reassigned only when onCreateView runs again.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.ui.activities.TypefaceCache;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;

public class AboutFragment extends Fragment{

	private Button faqButton;
	private Button privacyPolicyButton;
	private Button rateAppstoreButton;
	private Button termsButton;
	private Button unenrollButton;
	private Button contactUsButton;
	private Button feedbackButton;

	LayoutInflater inflater;

	/**
	 * setRetainInstance(true) keeps this instance when the host activity is recreated, so this
	 * constructor runs once per fragment rather than once per recreation.
	 */
	public AboutFragment(){
        this.setRetainInstance(true);
    }

	@Override		
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState){   
		View view = inflater.inflate(R.layout.about, container, false);

		this.inflater = inflater;

		contactUsButton = ( Button )view.findViewById(R.id.contact_us);
		faqButton = ( Button )view.findViewById(R.id.faq);
		feedbackButton = ( Button )view.findViewById(R.id.feedback);
		rateAppstoreButton = ( Button )view.findViewById(R.id.rate_appstore);
		privacyPolicyButton = ( Button )view.findViewById(R.id.privacy_policy);
		termsButton = ( Button )view.findViewById(R.id.terms);
		unenrollButton = ( Button )view.findViewById(R.id.unenroll);

		contactUsButton.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(), "fonts/BebasNeue.ttf"));
		faqButton.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(), "fonts/BebasNeue.ttf"));
		feedbackButton.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(), "fonts/BebasNeue.ttf"));
		rateAppstoreButton.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(), "fonts/BebasNeue.ttf"));
		privacyPolicyButton.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(), "fonts/BebasNeue.ttf"));
		termsButton.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(), "fonts/BebasNeue.ttf"));
		unenrollButton.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(), "fonts/BebasNeue.ttf"));
		
		// The theme is fetched once here for the direct colour calls, while each ButtonStyler call
		// below fetches it again from CoreApi.
		ColorThemeData colors = CoreApiHolder.getCoreApi().getColorTheme();

		// Subtracting 0x01000000 lowers the top (alpha) byte of the ARGB colour by one and leaves
		// the low 24 colour bits unchanged, e.g. 0xFF336699 becomes 0xFE336699; a top byte of 0x00
		// wraps to 0xFF.
		contactUsButton.setBackgroundColor(colors.getColorElement() - 0x01000000);
		contactUsButton.setTextColor(colors.getColorFontLight() - 0x01000000);

		faqButton.setBackgroundColor(colors.getColorElement() - 0x01000000);
		faqButton.setTextColor(colors.getColorFontLight() - 0x01000000);

		feedbackButton.setBackgroundColor(colors.getColorElement() - 0x01000000);
		feedbackButton.setTextColor(colors.getColorFontLight() - 0x01000000);

		rateAppstoreButton.setBackgroundColor(colors.getColorElement() - 0x01000000);
		rateAppstoreButton.setTextColor(colors.getColorFontLight() - 0x01000000);

		privacyPolicyButton.setBackgroundColor(colors.getColorElement() - 0x01000000);
		privacyPolicyButton.setTextColor(colors.getColorFontLight() - 0x01000000);

		termsButton.setBackgroundColor(colors.getColorElement() - 0x01000000);
		termsButton.setTextColor(colors.getColorFontLight() - 0x01000000);

		unenrollButton.setBackgroundColor(colors.getColorElement() - 0x01000000);
		unenrollButton.setTextColor(colors.getColorFontLight() - 0x01000000);

		TextView versionText = (TextView) view.findViewById(R.id.version);
		// The version name is read from the package manager entry for this app's own package; on
		// any exception the TextView keeps its layout text and only a debug log line is written.
		try {  
			versionText.setText("Version "+inflater.getContext().getPackageManager().getPackageInfo(inflater.getContext().getPackageName(), 0).versionName);  
		} catch (Exception e){
			Log.d("LOG", "Package name not found");
		}  

		// Each listener receives this fragment, and ButtonStyler gets the same alpha-lowered
		// element colour that was set as the background above.
		contactUsButton.setOnClickListener( new ContactUsClickListener(this));
		ButtonStyler.applyStyle(contactUsButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());

		faqButton.setOnClickListener( new FaqClickListener(this));
		ButtonStyler.applyStyle(faqButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());	

		feedbackButton.setOnClickListener( new FeedbackClickListener(this));
		ButtonStyler.applyStyle(feedbackButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());	

		privacyPolicyButton.setOnClickListener( new PolicyClickListener(this));
		ButtonStyler.applyStyle(privacyPolicyButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());

		termsButton.setOnClickListener( new TermsClickListener(this));
		ButtonStyler.applyStyle(termsButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());

		unenrollButton.setOnClickListener( new UnEnrollClickListener(this));
		ButtonStyler.applyStyle(unenrollButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());

		ButtonStyler.applyStyle(privacyPolicyButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());

		rateAppstoreButton.setOnClickListener( new RateAppClickListener(this));
		ButtonStyler.applyStyle(rateAppstoreButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, inflater.getContext());

		return view;
	}


	/**
	 * Request code 1 reacts only to RESULT_OK, while request code 2 reacts to RESULT_OK and
	 * RESULT_CANCELED and ignores any other result code; each branch shows at most one popup,
	 * tagged "dialog".
	 */
	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
        	getFragmentManager().beginTransaction();
		    DialogFragment newFragment = new FeedbackPopupFragment();
		    newFragment.show(getFragmentManager(), "dialog");
        }
        
        if(requestCode == 2){
        	if(resultCode == Activity.RESULT_OK){
        		// The boolean extra defaults to true, so a RESULT_OK intent that lacks it counts
        		// as success and shows the success popup.
        		boolean success = intent.getBooleanExtra("e_k_ue_s", true);
        		if(success){
        			getFragmentManager().beginTransaction();
        		    DialogFragment newFragment = new UnenrollPopupDialog(true);
        		    newFragment.show(getFragmentManager(), "dialog");
        		} else {
        			// On failure the alert cannot be cancelled and its only button is OK, so the
        			// user has to press OK to close it.
        			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        			builder.setTitle("Error")
        		           .setMessage("Can't send request. Try later please.")
        		           .setCancelable(false)
        		           .setPositiveButton("OK", new EmptyDialogClickListener(this));
        			AlertDialog alert = builder.create();
    			    alert.show();
        		}
        	}
        	// A cancel shows the same popup class built with false, which makes it swap in the
        	// cancel title, text and overlay.
        	if(resultCode == Activity.RESULT_CANCELED){
        		getFragmentManager().beginTransaction();
        		DialogFragment newFragment = new UnenrollPopupDialog(false);
        		newFragment.show(getFragmentManager(), "dialog");
        	}
        }
    }

}
