/*
 * Sets up one wizard screen with a themed top bar, the terms page shown in a WebPageFragment, a
 * bottom text with a bold range, and a styled continue button. onCreate hands the title, subtitle,
 * bold span, bottom text and fragment to the continue button's click listener. The inner Counter
 * keeps a step number that starts at 0 and goes up by one on each nextStep call.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.priritra.mobilegateway.driveapp.ui.home.WebPageFragment;

public class ReconfirmActivity extends FragmentActivity {

    private Button continueButton;
    private View topBar;

    int defaultColor = Color.BLACK;
    /**
     * Replaced in onCreate by the theme background with the alpha byte added, so the value written
     * here is only seen before onCreate runs.
     */
    int themeColor = 0x99CC65;
    int whiteColor = Color.WHITE;
    Counter counter = new Counter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wizard_short_content_frame);

        topBar = findViewById(R.id.topbar);

        ColorThemeData colorThemeData = CoreApiHolder.getCoreApi().getColorTheme();
        // add an opaque alpha channel to the theme colour
        topBar.setBackgroundColor(colorThemeData.getColorBG() + 0xff000000);
        // The same opaque value given to the top bar is kept in the field.
        themeColor = colorThemeData.getColorBG() + 0xff000000;

        continueButton = (Button) findViewById(R.id.continue_btn);

        WebPageFragment contentFragment = new WebPageFragment();
        // replace rather than add leaves at most one fragment in content_frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, contentFragment).commit();

        contentFragment.loadPage(CoreApiHolder.getCoreApi().getUrl(UICoreAPI.UrlType.terms_url));

        TextView title = (TextView) findViewById(R.id.title);
        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        ImageView stepIcon = (ImageView) findViewById(R.id.step_icon);
        LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottombar);
        TextView bottomText = (TextView) findViewById(R.id.bottom_text);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        SpannableString bottomString = new SpannableString(getString(R.string.wizard_terms_bottom_text));
        // Characters 12 up to 20 of the string are bolded. The resource text must be at least 20
        // characters long, or setSpan throws IndexOutOfBoundsException.
        bottomString.setSpan(boldSpan, 12, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        bottomText.setText(bottomString);

        Typeface bebas = TypefaceCache.loadTypeface(this, "fonts/BebasNeue.ttf");
        continueButton.setTypeface(bebas);

        ButtonStyler.applyStyle(continueButton, getResources().getColor(R.color.blue_button), this);

        // The listener gets the activity itself plus these views and the fragment.
        continueButton.setOnClickListener(new ReconfirmClickListener(this, title, subtitle, boldSpan, bottomText, contentFragment));

    }

    public class Counter {
        /**
         * Starts at 0 and is only ever increased, one step at a time, by nextStep.
         */
        private int count = 0;

        public int getStep() {
            return count;
        }

        public void nextStep() {
            count++;
        }
    }
}
