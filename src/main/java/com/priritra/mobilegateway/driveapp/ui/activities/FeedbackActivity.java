/*
 * Collects user feedback: a subject, a message and a one-to-five star rating picked by tapping
 * star items. Each of the five star layouts gets its own FeedbackItemClickListener. highlightStars
 * records the rating and redraws the star images. validateInput decides whether the form may be
 * submitted, showing an error dialog when it may not. Submit and back are wired to separate
 * listeners, and the title, button and bar colours follow the theme.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;

import java.util.ArrayList;

public class FeedbackActivity extends SlidingMenuActivity
{
    /**
     * Kept as fields because validateInput reads them after onCreate has run.
     */
    TextView subjectField, messageField;
    /**
     * Stays 0 until a star is tapped, and then ranges from 1 to 5.
     */
    int rating;
    private ArrayList<ImageView> starImages;
    ArrayList<RelativeLayout> starLayouts;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.feedback );

        ((RelativeLayout)findViewById(R.id.topbar)).setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().
                getColorBG()-0x01000000);
        ((TextView)findViewById(R.id.title_feedback)).setTextColor(CoreApiHolder.getCoreApi().getColorTheme().
                getColorBG()-0x01000000);

        ImageView iconImage = (ImageView)findViewById(R.id.icon);
        iconImage.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon(this));

        subjectField = (TextView) findViewById(R.id.subject_field);
        messageField = (TextView) findViewById(R.id.message_field);

        Button submitButton = (Button)findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new FeedbackSubmitListener(this));
        submitButton.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000);
        // The submit button's colour is set directly and is also passed to ButtonStyler, both
        // using the element colour with alpha lowered by one.
        ButtonStyler.applyStyle(submitButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, this);
        submitButton.setTypeface(TypefaceCache.loadTypeface(this, "fonts/BebasNeue.ttf" ));

        Button backButton = (Button)findViewById(R.id.back_button);
        backButton.setOnClickListener(new FeedbackCancelListener(this));
        ButtonStyler.applyStyle(backButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000, this);

        RelativeLayout star1 = (RelativeLayout)findViewById(R.id.star1_button);
        RelativeLayout star2 = (RelativeLayout)findViewById(R.id.star2_button);
        RelativeLayout star3 = (RelativeLayout)findViewById(R.id.star3_button);
        RelativeLayout star4 = (RelativeLayout)findViewById(R.id.star4_button);
        RelativeLayout star5 = (RelativeLayout)findViewById(R.id.star5_button);

        // The list index is the star's position from 0 to 4, in the same order as starImages, so
        // the two lists line up item by item.
        starLayouts = new ArrayList<RelativeLayout>();
        starLayouts.add(0,star1);
        starLayouts.add(1,star2);
        starLayouts.add(2,star3);
        starLayouts.add(3,star4);
        starLayouts.add(4,star5);

        for (RelativeLayout rlRatingItem : starLayouts)
        {
            rlRatingItem.setOnClickListener(new FeedbackItemClickListener(this));
        }

        ImageView startImg1 = (ImageView)findViewById(R.id.star1_img);
        ImageView startImg2 = (ImageView)findViewById(R.id.star2_img);
        ImageView startImg3 = (ImageView)findViewById(R.id.star3_img);
        ImageView startImg4 = (ImageView)findViewById(R.id.star4_img);
        ImageView startImg5 = (ImageView)findViewById(R.id.star5_img);

        // This list must be filled before highlightStars runs. Taps are only handled after
        // onCreate returns, so that order holds.
        starImages = new ArrayList<ImageView>();
        starImages.add(0,startImg1);
        starImages.add(1,startImg2);
        starImages.add(2,startImg3);
        starImages.add(3,startImg4);
        starImages.add(4,startImg5);
    }

    /**
     * Highlights the star icons from 0 to itemPosition selected
     */
    public void highlightStars(int itemPosition)
    {
        // The rating is one more than the zero-based position. Tapping the third star gives
        // itemPosition 2, so rating becomes 3, stars 0 to 2 are filled and stars 3 and 4 are
        // empty.
        rating = itemPosition+1;
        for (ImageView fg : starImages)
        {
            // indexOf finds each view's position by scanning the list; the five views are distinct
            // objects, so each one matches its own slot.
            if (starImages.indexOf(fg)<=itemPosition)
            {
                fg.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_fill));
            }
            else
            {
                fg.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_empty));
            }
        }
    }

    /**
     * Returns true only when both fields hold text. Only emptiness is checked, so a single
     * character passes even though the dialogs say "too short".
     */
    public boolean validateInput(){
        boolean result = false;
        // The subject is checked first, so a form with both fields empty shows only the subject
        // dialog.
        if (subjectField.getText().toString().isEmpty())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error").setMessage("Subject is too short").
                    setCancelable(true).setNegativeButton("OK",
                    new FeedbackDialogCancelListener(this)
            );
            builder.create().show();
        }
        else if(messageField.getText().toString().isEmpty())
        {
            // This is reached only when the subject has text and the message is empty.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error").setMessage("Message is too short").
                    setCancelable(true).setNegativeButton("OK",
                    new FeedbackDialogNeutralListener(this)
            );
            builder.create().show();
        }
        else
            result = true;
        return result;
    }
}
