/*
 * Holds one trip's timing, distance, scores, route points and driving events, and derives display
 * date and start-time strings from the start time. The constructor fixes the duration as end minus
 * start and formats the date strings. setCompensationDuration later moves startTime earlier by the
 * extra seconds and reformats, and setCompensationDistance adds meters, converted to miles, to the
 * distance. fillWithEvents parses JSON arrays into TripEvent objects grouped by a numeric type.
 * buildHistoryData reduces score, start, duration and distance to a TripHistory list row.
 */
package com.pririvia.v3.model;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseTripData {

    public enum UserRole {
        driver,
        bus,
        train,
        taxi,
        airplain,
        other_vehicle,
        boat,
        passenger
    }

    public enum ScoreIndices {
        acceleration, braking, cornering, speeding, gas, lowspeed
    }

    /**
     * Number of score categories, six; setScores rejects any array of a different length.
     */
    public final static int INDICES_SIZE = ScoreIndices.values().length;

    protected ArrayList<DrvLocation> locations;
    protected double distance;
    /**
     * Milliseconds, the same unit as the epoch start and end times.
     */
    protected int duration;

    protected long startTime;
    protected long endTime;

    protected DrvLocation endLocation;

    protected DrvLocation tripDetectionLocation;
    protected long tripDetectionTime;

    protected DrvLocation prevTripEndLocation;

    protected int mainScore;
    protected int[] scores;
    protected boolean isRead;
    protected double[] speeds;
    protected String date, formattedStartTime;

    protected long compensationDuration = 0;
    protected float compensationDistance = 0;

    protected ArrayList<LatLng> compensation;
    protected boolean compensationFetched = false;

    protected HashMap<Integer, ArrayList<TripEvent>> events;
    protected int speedingThreshold;

    public BaseTripData(long startTime, long endTime, double distance, DrvLocation prevEndLocation, int speedingThreshold) {
        // A zero or reversed interval is clamped to 1 ms, so the duration is always positive.
        duration = (int) (endTime - startTime);
        duration = Math.max(1, duration);

        // The detection time is set only here, so after setCompensationDuration moves startTime
        // earlier the two values differ.
        tripDetectionTime = this.startTime = startTime;
        this.endTime = endTime;

        this.distance = distance;
        prevTripEndLocation = prevEndLocation;

        // Must run after startTime is assigned, because it formats that field.
        generateFormattedTimesAndDate();
        isRead = false;
        events = new HashMap<Integer, ArrayList<TripEvent>>();
        this.speedingThreshold = speedingThreshold;
    }

    public void setScores(int mainScore, int[] scores) {
        if (scores.length != INDICES_SIZE) {
            throw new IllegalArgumentException("given score count is " + scores.length + ", while required " + INDICES_SIZE);
        }
        this.mainScore = mainScore;
        // The caller's array is kept as is, so later changes to it show through getScores.
        this.scores = scores;
    }

    /**
     * Each entry is read by position: 0 type name, 1 time text, 2 severity, 3 magnitude, 4 speed,
     * 6 and 7 coordinates. Events are appended to the map without clearing it, so repeated calls
     * accumulate. For example, a "Brake" entry followed by an "Accel" entry gives the keys 2 and
     * 1, each with a one-element list.
     */
    public void fillWithEvents(LinkedList<JSONArray> jsonEvents) {
        // The pattern has no explicit locale, so the default locale is used to parse the time
        // text.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss");
        for (JSONArray entry : jsonEvents) {
            // A malformed entry is skipped; the entries after it are still read.
            try {
                String typeStr = entry.getString(0);
                TripEvent event = null;
                if (typeStr.equals("Accel")) {
                    event = new TripEvent(1);
                } else if (typeStr.equals("Corner")) {
                    event = new TripEvent(3);
                } else if (typeStr.equals("ExSpeed")) {
                    event = new TripEvent(4);
                } else if (typeStr.equals("Brake")) {
                    event = new TripEvent(2);
                }
                // Any type name other than the four above skips the entry.
                if (event == null) {
                    continue;
                }
                // If the time text fails to parse, the event is still stored, but no timestamp is
                // set here.
                try {
                    long eventTime = formatter.parse(entry.getString(1)).getTime();
                    event.setTimestamp(eventTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A missing or non-numeric field from here on throws JSONException, so the outer
                // catch drops the whole event before it is added to the map.
                int severity = entry.getInt(2);
                event.setSeverity(severity);
                int speed = entry.getInt(4);
                event.setSpeed(speed);
                event.setLocation(new double[]{entry.getDouble(6), entry.getDouble(7)});
                // speeding events (type 4) carry no magnitude
                if (event.getType() != 4)
                    event.setMagnitude(entry.getDouble(3));
                // The list for a type is created the first time an event of that type appears.
                ArrayList<TripEvent> list = events.get(event.getType());
                if (list == null) {
                    list = new ArrayList<>();
                    events.put(event.getType(), list);
                }
                list.add(event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook for derived classes to fill the summary with their specific data.
     *
     * @param map summary data
     */
    public void fillSummaryWithSpecificData(Map map) {

    }

    /**
     * Called whenever startTime changes. It gives a date such as "MM-dd-yyyy" and a 12-hour time
     * with an AM/PM marker, both in the US locale.
     */
    protected void generateFormattedTimesAndDate() {
        SimpleDateFormat formatterDate = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Date dateInfo = new Date(startTime);
        date = formatterDate.format(dateInfo);
        SimpleDateFormat formatterTime = new SimpleDateFormat("hh:mm a", Locale.US);
        formattedStartTime = formatterTime.format(dateInfo);
    }

    /**
     * Checks whether the compensation was fetched
     *
     * @return true if the flag is set or the compensation is present
     */
    public boolean isCompensationFetched() {
        // True once a compensation list has been set, even if the flag was never set.
        return compensationFetched || compensation != null;
    }

    /**
     * Sets the flag that defines whether the compensation is loaded or not
     *
     * @param fetched the flag value
     */
    public void setCompensationFetched(boolean fetched) {
        compensationFetched = fetched;
    }

    /**
     * Uses the current start time and duration, so any compensation must be applied before this
     * call to show in the history row.
     */
    public TripHistory buildHistoryData() {
        return new TripHistory(mainScore, startTime, duration, distance);
    }

    //setters & getters

    public double[] getSpeeds() {
        return speeds;
    }

    public DrvLocation getEndLocation() {
        // Caches the last route point on first use. An explicitly cached value is kept even if the
        // list is replaced by an empty one.
        if (endLocation == null && locations != null && locations.size() > 0)
            endLocation = locations.get(locations.size() - 1);
        return endLocation;
    }

    public DrvLocation getTripDetectionLocation() {
        // The first route point is the fallback unless a detection location was set explicitly.
        if (tripDetectionLocation == null && locations != null && locations.size() > 0)
            tripDetectionLocation = locations.get(0);
        return tripDetectionLocation;
    }

    public long getTripDetectionTime() {
        return tripDetectionTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setCompensationDuration(long compensationDuration) {
        this.compensationDuration = compensationDuration;
        // The compensation is in seconds. For example, a 600000 ms trip with 120 s of compensation
        // becomes 720000 ms, and startTime moves to endTime - 720000. Each call adds to the
        // duration again.
        duration += (compensationDuration * 1000);
        startTime = endTime - duration;
        generateFormattedTimesAndDate();
    }

    /**
     * Each call adds to the distance. For example, 1609.34 m adds 1.0 mile.
     */
    public void setCompensationDistance(float compensationDistance) {
        this.compensationDistance = compensationDistance;
        // meters to miles
        distance += compensationDistance / 1609.34F;
    }

    public String getDate() {
        return date;
    }

    public String getFormattedStartTime() {
        return formattedStartTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public double getDistance() {
        return distance;
    }

    public int getMainScore() {
        return mainScore;
    }

    public int[] getScores() {
        return scores;
    }

    public boolean isRead() {
        return isRead;
    }

    public HashMap<Integer, ArrayList<TripEvent>> getEvents() {
        return events;
    }

    public void setSpeeds(double[] speeds) {
        this.speeds = speeds;
    }

    public DrvLocation getPrevTripEndLocation() {
        // Falls back to the raw field rather than the lazy getter, so this returns null when
        // neither location was set and getTripDetectionLocation has not yet run.
        return prevTripEndLocation == null ? tripDetectionLocation : prevTripEndLocation;
    }

    public List<LatLng> getCompensation() {
        return compensation;
    }

    public void setCompensation(ArrayList<LatLng> compensation) {
        this.compensation = compensation;
    }

    public void setTripDetectionLocation(DrvLocation tripDetectionLocation) {
        this.tripDetectionLocation = tripDetectionLocation;
    }

    public long getCompensationDuration() {
        return compensationDuration;
    }

    public float getCompensationDistance() {
        return compensationDistance;
    }

    public int getSpeedingThreshold() {
        return speedingThreshold;
    }

    public void setLocations(ArrayList<DrvLocation> locations) {
        this.locations = locations;
        // Keeps the cached end location in step with the newest non-empty route.
        if (locations != null && locations.size() > 0)
            endLocation = locations.get(locations.size() - 1);
    }

    public ArrayList<DrvLocation> getLocations() {
        return locations;
    }
}
