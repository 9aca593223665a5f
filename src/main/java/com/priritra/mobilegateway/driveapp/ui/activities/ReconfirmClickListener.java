/*
 * Runs a two-step reconfirmation on one button, with the activity's counter telling which step is
 * showing. The first tap retitles the screen for the privacy policy, bolds part of the bottom
 * text, loads the privacy URL and advances the counter. The second tap stores the current terms
 * version as the consent value and closes the activity.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.priritra.mobilegateway.driveapp.ui.home.WebPageFragment;

class ReconfirmClickListener implements View.OnClickListener
{
	final ReconfirmActivity activity;
	final TextView subtitleView;
	final TextView titleView;
	final WebPageFragment pageFragment;
	final TextView bottomView;
	final StyleSpan boldSpan;


	ReconfirmClickListener( ReconfirmActivity activity, TextView titleView, TextView subtitleView, StyleSpan boldSpan, TextView bottomView, WebPageFragment pageFragment )
	{
		this.activity = activity;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
		this.boldSpan = boldSpan;
		this.bottomView = bottomView;
		this.pageFragment = pageFragment;
	}


	@Override
	public void onClick( View v )
	{
		// A step other than 0 or 1 matches no case, so the tap does nothing.
		switch ( activity.counter.getStep() )
		{
			case 0 :
				titleView.setText( "PRIVACY POLICY" );
				subtitleView.setText( "REVIEW LEGAL INFORMATION" );
				SpannableString ss = new SpannableString( activity.getString( R.string.wizard_policy_bottom_text ) );
				// The span covers characters 12 to 19 (end index 20 is exclusive), so the resource
				// text must be at least 20 characters long or setSpan throws.
				ss.setSpan( boldSpan, 12, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
				bottomView.setText( ss );
				pageFragment.loadPage( CoreApiHolder.getCoreApi().getUrl( UICoreAPI.UrlType.privacy_url ) );
				activity.counter.nextStep();
				break;
			case 1 :
				AppServices.getDataStore().setTermsConsentValue( AppServices.getConfigurationApi().getTermsAndConditionsVersion() );
				activity.finish();
				break;
		}
	}

}
