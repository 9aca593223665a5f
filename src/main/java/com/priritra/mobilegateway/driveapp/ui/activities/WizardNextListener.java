/*
 * Drives the setup wizard one page per click of the next button, using the activity's counter as
 * the page index. Count 0 shows the privacy policy web page, 1 the geolocation consent page with
 * an ACCEPT button, 2 swaps in the policy confirmation fragment and moves the step highlight to
 * step two, and 3 stores the accepted terms version and swaps in the settings fragment for step
 * three. Each case ends by incrementing the counter, so the next click lands on the following
 * case; from count 4 on no case matches and clicks do nothing.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.ui.home.ConfirmPolicyFragment;
import com.priritra.mobilegateway.driveapp.ui.home.SettingsWizardFragment;
import com.priritra.mobilegateway.driveapp.ui.home.WebPageFragment;

/**
 * Callback for the 'next' button.
 */
class WizardNextListener implements View.OnClickListener {
    /**
     * Views and helpers handed in by the wizard activity; the one bold span is applied to each
     * page's bottom text.
     */
    final WizardActivity activity;
    final TextView titleView;
    final TextView subtitleView;
    final StyleSpan boldSpan;
    final TextView bodyView;
    final WebPageFragment webFragment;
    final ImageView stepIcon;
    final LinearLayout bottomBar;

    WizardNextListener(final WizardActivity activity, final TextView titleView, final TextView subtitleView, final StyleSpan boldSpan, final TextView bodyView, final WebPageFragment webFragment, final ImageView stepIcon, final LinearLayout bottomBar) {
        this.activity = activity;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.boldSpan = boldSpan;
        this.bodyView = bodyView;
        this.webFragment = webFragment;
        this.stepIcon = stepIcon;
        this.bottomBar = bottomBar;
    }
    
    @Override
    public void onClick(final View  view) {
        // Example: the first click sees count 0, loads the privacy page and leaves the count at 1;
        // the fourth click sees 3 and leaves 4.
        switch (activity.counter.getCount()) {
            case 0: {
                titleView.setText("PRIVACY POLICY");
                subtitleView.setText("REVIEW LEGAL INFORMATION");
                
                final SpannableString content = new SpannableString(
                        activity.getString(R.string.wizard_policy_bottom_text)
                );
                // Bolds characters 12 through 19 of the string resource; SPAN_INCLUSIVE_INCLUSIVE
                // lets text inserted at either edge join the span, and offsets past the string's
                // length make setSpan throw.
                content.setSpan(boldSpan, 12, 20, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                bodyView.setText(content);
                
                webFragment.loadPage(
                        CoreApiHolder.getCoreApi().getUrl(
                                UICoreAPI.UrlType.privacy_url
                        )
                );
                activity.counter.increment();
                break;
            }
            
            case 1: {
                titleView.setText("GEO-LOCATION CONSENT AGREEMENT");
                subtitleView.setText("");
                
                // A bundled asset page, unlike case 0, which asks the core API for the privacy
                // URL.
                webFragment.loadPage("file:///android_asset/GeolocationConsent.html");
                
                final SpannableString content = new SpannableString(
                        activity.getString(R.string.wizard_geo_consent_bottom_text)
                );
                // Here the bold range is six characters, 12 through 17.
                content.setSpan(boldSpan, 12, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // Shrinks the body to 12sp for the consent text; case 2 sets it back to 15sp.
                bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                activity.continueButton.setText("ACCEPT");
                bodyView.setText(content);
                activity.counter.increment();
                break;
            }
            
            case 2: {
                // Step one's label turns white on black and step two's takes the accent color,
                // marking step two as current; case 3 repeats this shift from two to three.
                activity.step1Label.setBackgroundColor(activity.blackColor);
                activity.step1Label.setTextColor(activity.whiteColor);
                
                activity.step2Label.setBackgroundColor(activity.accentColor);
                activity.step2Label.setTextColor(activity.blackColor);
                
                titleView.setText("POLICY INFORMATION");
                subtitleView.setText("CONFIRM YOUR");
                
                bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                activity.continueButton.setText("CONTINUE");
                stepIcon.setImageResource(R.drawable.terms_step2);
                bottomBar.setBackgroundResource(R.color.white);
                
                final ConfirmPolicyFragment fragment = new ConfirmPolicyFragment();
                // Replaces the current content of content_frame with the confirmation fragment.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment).commit();
                
                final SpannableString content = new SpannableString(
                        activity.getString(R.string.wizard_policy_info_bottom_text)
                );
                content.setSpan(boldSpan, 12, 20, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                bodyView.setText(content);
                
                activity.counter.increment();
                break;
            }
            
            case 3: {
                // Records the current terms and conditions version as consented to when the user
                // continues past the policy confirmation page.
                AppServices.getDataStore().setTermsConsentValue(
                        AppServices.getConfigurationApi().getTermsAndConditionsVersion()
                );
    
                activity.step2Label.setBackgroundColor(activity.blackColor);
                activity.step2Label.setTextColor(activity.whiteColor);
    
                activity.step3Label.setBackgroundColor(activity.accentColor);
                activity.step3Label.setTextColor(activity.blackColor);
                
                titleView.setText("SETTINGS");
                subtitleView.setText("DATA TRANSMISSION");
    
                bodyView.setText("");
                stepIcon.setImageResource(R.drawable.terms_step3);
                bottomBar.setBackgroundResource(R.drawable.terms_bottombar);
                
                final SettingsWizardFragment fragment = new SettingsWizardFragment();
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment).commit();
                
                // Runs the commit at once so the settings fragment is in place before
                // refreshSetupStatus is called; a plain commit runs later.
                activity.getSupportFragmentManager().executePendingTransactions();
                
                activity.refreshSetupStatus();
                
                activity.counter.increment();
                break;
            }
        }
    }
}
