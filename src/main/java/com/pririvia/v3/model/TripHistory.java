/*
 * One row of the trip history list, holding a start time, a score, a new flag and a prebuilt
 * description text. It is built either from trip numbers, which formats the description once, or
 * from a database cursor. Only makeRead changes it afterwards, by clearing the new flag in memory.
 */
package com.pririvia.v3.model;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TripHistory {

    private long startTime;         // start time Epoch
    private String description;     // "12:04 pm, 46min, 12.8 miles"
    private int score;              // score
    private boolean isNew;          // newly added trip

    public TripHistory() {
    }

    /**
     * A row built from trip data always starts as new.
     */
    public TripHistory(int score, long startTime, long duration, double distance) {
        this.score = score;
        this.startTime = startTime;
        isNew = true;

        buildDescription(new Date(startTime), duration, distance);
    }

    /**
     * Columns 1 to 4 hold the start time, description, score and new flag; column 0 is not read,
     * and any non-zero integer counts as new.
     */
    public TripHistory(Cursor cursor) {
        startTime = cursor.getLong(1);
        description = cursor.getString(2);
        score = cursor.getInt(3);
        isNew = cursor.getInt(4) != 0;
    }

    /**
     * Build description written in trip history list
     *
     * "12:04 am, 14min, 12.5 miles"
     *
     * @param startDate trip start
     * @param duration  trip duration in milliseconds
     * @param distance  trip distance in miles
     */
    public void buildDescription(Date startDate, long duration, double distance) {
        StringBuilder builder = new StringBuilder();
        //starttime
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
        // Lowercases the AM/PM marker, giving text such as "12:04 pm".
        builder.append(formatter.format(startDate).toLowerCase(Locale.US));
        builder.append(", ");

        //duration
        builder.append(formatTimeSegment(duration));
        builder.append(", ");

        //distance
        builder.append(String.format(Locale.US, "%.1f", distance)).append(" miles");

        description = builder.toString();
    }

    protected String formatTimeSegment(long duration) {
        // For example, 4000000 ms is 4000 s, which gives 1 hour and 6 minutes, so the result is
        // "1h6min". Exactly one hour gives "1h0min".
        long seconds = duration / 1000, hours, minutes;
        hours = (int) (seconds / 3600);
        minutes = (int) ((seconds / 60) % 60);
        StringBuilder builder = new StringBuilder();
        if (hours > 0) builder.append(hours).append("h");
        if (minutes > 0 || hours > 0) builder.append(minutes).append("min");
        // Anything under 60 s reports "1min" instead of an empty string.
        if (hours == 0 && minutes == 0) { //less than minute
            return "1min";
        }
        return builder.toString();
    }

    public String getDateDay() {
        // Uses the default locale, unlike the US locale used for the description.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        Date date = new Date(startTime);
        return formatter.format(date);
    }

    public void makeRead() {
        isNew = false;
    }

    public String getDescription() {
        return description;
    }

    public int getScore() {
        return score;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isNew() {
        return isNew;
    }
}
