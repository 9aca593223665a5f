/*
 * Runs the setup wizard: a web page fragment first shows the terms, three step labels mark
 * progress, and one continue button drives it, with WizardNextListener handed the title, subtitle,
 * icon, bottom bar, fragment and bold span. Once the step counter passes 3, refreshSetupStatus
 * checks location, Wi-Fi and mobile data and points the button at the matching settings screen or
 * at finishing, and onResume repeats that check on return.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.priritra.mobilegateway.driveapp.ui.home.WebPageFragment;
import com.pririvia.io.network.NetworkUtils;

/**
 * Wizard and terms activity.
 */
public class WizardActivity extends FragmentActivity {

    TextView step1Label;
    TextView step2Label;
    TextView step3Label;
    Button continueButton;

    int blackColor = Color.BLACK;
    /**
     * Replaced in onCreate by the theme background color.
     */
    int accentColor = 0x99CC65;
    int whiteColor = Color.WHITE;
    /**
     * onResume re-checks the device settings only once this count is above 3.
     */
    StepCounter counter = new StepCounter();

    private View topBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_content_frame);

        topBar = findViewById(R.id.topbar);

        this.step1Label = (TextView) findViewById(R.id.step1);
        this.step2Label = (TextView) findViewById(R.id.step2);
        this.step3Label = (TextView) findViewById(R.id.step3);

        ColorThemeData colorData = CoreApiHolder.getCoreApi().getColorTheme();
        // Step 1 starts highlighted with dark text on the theme background, while steps 2 and 3
        // use the light font; subtracting 0x1000000 turns, for example, 0x00336699 into the opaque
        // 0xFF336699.
        step1Label.setTextColor(colorData.getColorFontDark() - 0x1000000);
        step2Label.setTextColor(colorData.getColorFontLight() - 0x1000000);
        step3Label.setTextColor(colorData.getColorFontLight() - 0x1000000);

        step1Label.setBackgroundColor(colorData.getColorBG() - 0x1000000);

        topBar.setBackgroundColor(colorData.getColorBG() - 0x1000000);
        accentColor = colorData.getColorBG() - 0x1000000;

        this.continueButton = (Button) findViewById(R.id.continue_btn);


        WebPageFragment webpageFragment = new WebPageFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, webpageFragment).commit();

        webpageFragment.loadPage(CoreApiHolder.getCoreApi().getUrl(UICoreAPI.UrlType.terms_url));

        final TextView titleText = (TextView) this.findViewById(R.id.title);
        final TextView subtitleText = (TextView) this.findViewById(R.id.subtitle);
        final ImageView stepIcon = (ImageView) this.findViewById(R.id.step_icon);
        final LinearLayout bottomBar = (LinearLayout) this.findViewById(R.id.bottombar);

        final TextView bottomText = (TextView) this.findViewById(R.id.bottom_text);

        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        SpannableString spanString = new SpannableString(getString(R.string.wizard_terms_bottom_text));
        // Bolds characters 12 to 19 of the string resource; setSpan throws if that text is shorter
        // than 20 characters.
        spanString.setSpan(boldSpan, 12, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        bottomText.setText(spanString);


        this.continueButton.setTypeface(TypefaceCache.loadTypeface(WizardActivity.this, "fonts/BebasNeue.ttf"));
        ButtonStyler.applyStyle(continueButton, getResources().getColor(R.color.blue_button), this);


        this.continueButton.setOnClickListener(new WizardNextListener(this, titleText, subtitleText, boldSpan, bottomText,
                webpageFragment, stepIcon, bottomBar));

    }


    final void refreshSetupStatus() {
        // Only the first problem found is shown, checked as location, then Wi-Fi, then mobile
        // data, and each branch replaces the button's earlier listener, so FINISH appears only
        // when all three pass.
        String locationWarning = DriveHelper.getLocationWarning(this);
        if (locationWarning != null) {
            ((TextView) findViewById(R.id.warning_text)).setText(locationWarning);
            continueButton.setText("SETTINGS");
            continueButton.setOnClickListener(new WizardLocationSettingsListener(this));
        } else if (!NetworkUtils.isWifiEnabled(this)) {
            ((TextView) findViewById(R.id.warning_text)).setText(getString(R.string.wizard_settings_wifi));
            continueButton.setText("SETTINGS");
            continueButton.setOnClickListener(new WizardWifiSettingsListener(this));
        } else if (!NetworkUtils.isMobileDataEnabled(this)) {
            ((TextView) findViewById(R.id.warning_text)).setText(getString(R.string.wizard_settings_mobile));
            continueButton.setText("SETTINGS");
            continueButton.setOnClickListener(new WizardRoamingSettingsListener(this));
        } else {
            ((TextView) findViewById(R.id.warning_text)).setText(getString(R.string.wizard_settings_ok));
            continueButton.setText("FINISH");
            continueButton.setOnClickListener(new WizardFinishListener(this));
        }
    }

    final void openSettings(String action) {
        // Before API 14 the data roaming screen is opened through the phone app's settings
        // component by name; every other case launches the action directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && action.equals(Settings.ACTION_DATA_ROAMING_SETTINGS)) {
            Intent i = new Intent(action);
            i.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            startActivity(i);
        } else {
            startActivity(new Intent(action));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from a settings screen resumes here, so the warning and button reflect the
        // new state; earlier steps are left alone.
        if (counter.getCount() > 3) {
            refreshSetupStatus();
        }
    }


    /**
     * Holds the step number, starting at 0 and raised by one per increment call.
     */
    public class StepCounter {
        private int count = 0;

        public int getCount() {
            return count;
        }

        public void increment() {
            ++count;
        }

    }
}
