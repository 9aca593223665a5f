/*
 * Binds trip rows from a cursor into list cells. newView inflates a trip_cell layout. bindView
 * fills in the date and distance, then either a score with a tinted star and descriptor text or a
 * flag caption, chosen by column 5. getView shades rows by position parity. Column 3 holds the
 * integer score, which is both shown as text and used to look up a ScoringDescriptor.
 */
package com.priritra.mobilegateway.driveapp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.gateway.data.ScoringDescriptor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TripHistoryAdapter extends CursorAdapter {

    private SimpleDateFormat dateFormat;

    public TripHistoryAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        // The US locale keeps month abbreviations and the AM/PM marker in English on any device;
        // bindView then upper-cases the result.
        dateFormat = new SimpleDateFormat("MMM dd, yyyy | hh:mma", Locale.US);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        RelativeLayout background = (RelativeLayout) v.findViewById(R.id.background_trip_cell);
        // Even positions (0, 2, 4…) get gray and odd ones white; the color is set on every call
        // because recycled cells keep their previous background.
        if (position % 2 == 0)
            background.setBackgroundColor(parent.getContext().getResources().getColor(R.color.cell_gray_background));
        else
            background.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white));
        return v;
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.trip_cell, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {

        String rating = String.valueOf(c.getInt(3));

        // Scores whose string form has three characters (100–999, or negatives such as -10) get
        // 2dp of right padding, converted to pixels through the display metrics. Every other score
        // resets the padding to zero so a recycled view doesn't keep the old inset.
        if (rating.length() == 3) {
            float padding = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2,
                    context.getResources().getDisplayMetrics());
            view.findViewById(R.id.rating_trip_cell).setPadding(0, 0, (int) padding, 0);
        }
        else {
            view.findViewById(R.id.rating_trip_cell).setPadding(0, 0, 0, 0);
        }

        TextView ratingTxt = (TextView) view.findViewById(R.id.rating_trip_cell);

        TextView dateView = (TextView) view.findViewById(R.id.date);
        // Column 1 is read as epoch milliseconds and formatted by the shared formatter.
        dateView.setText(formatDate(c.getLong(1)).toUpperCase(Locale.getDefault()));

        TextView distance = (TextView) view.findViewById(R.id.distance);
        // Column 2 is formatted to one decimal in the default locale, so 12.34 becomes "12.3
        // miles".
        distance.setText(String.format("%.1f", c.getFloat(2)) + " miles");

        // The descriptor is fetched for every row but only used in the rating branch below.
        ScoringDescriptor sd = CoreApiHolder.getCoreApi().getScoringDescriptor(c.getInt(3));

        ImageView ratingStar = (ImageView) view.findViewById(R.id.rating_star);
        ImageView achievedGoldStar = (ImageView) view.findViewById(R.id.star);
        TextView ratingTxtInfo = (TextView) view.findViewById(R.id.rating_text);
        ImageView flagImg = (ImageView) view.findViewById(R.id.flag_history);
        TextView flagTxt = (TextView) view.findViewById(R.id.flag_caption_history_txt);

        //set visible rating (star, star image, rating on descr) or flags img+txt
        if (c.getInt(5) == 0) {
            ratingStar.setVisibility(View.GONE);
            achievedGoldStar.setVisibility(View.GONE);
            ratingTxtInfo.setVisibility(View.GONE);
            ratingTxt.setVisibility(View.GONE);
            flagImg.setVisibility(View.VISIBLE);
            flagTxt.setVisibility(View.VISIBLE);
            // When column 5 is zero, only the flag image and the column 4 caption stay visible.
            flagTxt.setText(c.getString(4));
        }
        else {
            ratingStar.setVisibility(View.VISIBLE);
            achievedGoldStar.setVisibility(View.VISIBLE);
            ratingTxtInfo.setVisibility(View.VISIBLE);
            ratingTxt.setVisibility(View.VISIBLE);
            flagImg.setVisibility(View.GONE);
            flagTxt.setVisibility(View.GONE);
            ratingTxtInfo.setText(sd.getText());
            ratingTxt.setText(rating);
            // The descriptor's color tints the star image in place of any per-score drawable.
            ratingStar.setColorFilter(sd.getColor());
        }
    }

    private String formatDate(long date) {
        return dateFormat.format(new Date(date));
    }
}
