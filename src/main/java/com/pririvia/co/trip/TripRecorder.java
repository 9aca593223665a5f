/*
 * Records one driving trip and turns it into a scored upload payload. startTrip clears the
 * counters and collections and seeds the payload map with format metadata and device data. While
 * the trip runs, addEvent and addExSpeedEvent append JSON-array events and addLocation appends
 * coordinate strings. endTrip sets the end time, drops events at or after it and duplicate events,
 * and scores the trip through a PercentileTracker. It then builds a BaseTripData with a thinned
 * GPS trail and optional route compensation, adds Summary and Debug maps to the payload, and hands
 * both to the callbacks' onTripEnd. The static recording flag is shared by every instance and
 * gates startTrip, addLocation, addSummary and endTrip.
 */
package com.pririvia.co.trip;

import android.text.format.DateFormat;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.device.DeviceInfo;
import com.pririvia.co.analytics.engine.RouteFetchTask;
import com.pririvia.co.re.scoring.PercentileTracker;
import com.pririvia.v3.model.BaseTripData;
import com.pririvia.v3.model.DrvLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TripRecorder {

    public static final String className = TripRecorder.class.getCanonicalName();

    /**
     * Formats event timestamps at one-second resolution using the default locale and time zone.
     * removeEventsAfter parses them back with the same pattern, so the two must stay
     * identical.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss");
    private Object lock = new Object();

    /**
     * tripStart is set by startTrip and nulled by reset, and tripEnd is set by endTrip.
     * buildTripData dereferences both, so each must be set before it runs.
     */
    Date tripStart = null;
    Date tripEnd = null;

    /**
     * Overwritten in addSummary with the built trip's distance.
     */
    public float miles = 0.0f;

    /**
     * Copied from the TripResult in endTrip.
     */
    float distanceMeters = 0.0f;
    String startTimeText = "";
    String debugFileName = "";
    /**
     * Static, so one recorder that is recording makes every other instance behave as recording
     * too.
     */
    static boolean recording = false;
    public boolean uploaded = false;
    boolean enabled = true;

    /**
     * Replaces the "" initializer with null, so getDebugFileName returns null until startTrip
     * names a file.
     */
    public TripRecorder() {
        debugFileName = null;
    }

    public String getDebugFileName(){
        return debugFileName;
    }

    public void clearDebugFileName(){
        debugFileName = null;
    }

    /**
     * start is epoch milliseconds. The debug file name is regenerated on every call while
     * registered, even when a trip is already recording, so a repeated call renames the file but
     * keeps the running trip.
     */
    public void startTrip(long start) {

        if (AppUtils.isRegistered()) {
            debugFileName = "MyEventsJson_" + System.currentTimeMillis() + ".txt";
        }

        // Only the first call of a trip resets state. Later calls leave the collected events and
        // payload untouched until recording is cleared.
        if (!recording) {

            // Initialize counts
            eventCount = 0;
            brakeEvents = 0;
            cornerEvents = 0;
            accelEvents = 0;
            exSpeedCount = 0;

            // Initialize data structures
            payload.clear();
            events.clear();
            headings.clear();
            locationStrings.clear();
            debugInfo.clear();
            timestamps.clear();

            // Add metadata to payload
            String formatVer = AppController.getInstance().getComponents().getCallbacks().getFormatVersion();
            int testing = AppController.getInstance().getComponents().getCallbacks().getTestingFlag();
            payload.put("format_ver", formatVer);
            payload.put("testing", testing);

            // Add device data to payload
            Map<String, Object> detailsData = AppUtils.getDeviceInfo();
            payload.put("phoneData", detailsData);

            // The flag is raised only after the payload is seeded, and tripStart is set right
            // after, which endTrip relies on when it reads tripStart.getTime().
            recording = true;
            tripStart = new Date(start);
            startTimeText = DateFormat.format("MM-dd-yyyy,kk:mm", tripStart).toString();
        }
    }

    /**
     * Takes 30% and truncates toward zero, so a main score of 85 gives 25.5 and then 25.
     */
    int toInsuranceSavings(int mainScore) {
        return (int) (mainScore*0.3f);
    }

    /**
     * Used by buildTripData to convert kilometres to miles. For example, 8000 m is 8 km × 0.621 =
     * 4.968 miles.
     */
    float milesPerKm = 0.621f;
    float distanceFactor = milesPerKm;
    float feetPerMeter = 3.28f;
    int eventCount = 0;
    int brakeEvents = 0;
    int cornerEvents = 0;
    int accelEvents = 0;
    int exSpeedCount = 0;
    int lowSpeedCount = 0;
    long startMillis = 0;
    float distanceAccum = 0;
    long endMillis = 0;
    int maxEvents = 200;
    int eventTotal = 0;

    /**
     * A LinkedHashMap keeps keys in insertion order, so format_ver, testing and phoneData come
     * first and later keys follow the order endTrip adds them. The map is the object passed to
     * onTripEnd.
     */
    Map<String, Object> payload = new LinkedHashMap<String, Object>();
    /**
     * Each event is a JSONArray with its type at index 0, a "MM-dd-yyyy,HH:mm:ss" time string at
     * index 1 and an int at index 2. The duplicate filters read that layout. Index 2 is the
     * severity, for addEvent and ExSpeed entries alike.
     */
    LinkedList<JSONArray> events = new LinkedList<>();
    LinkedList<String> headings = new LinkedList<>();
    /**
     * A flat list with three strings per accepted point, in longitude, latitude, altitude order.
     */
    LinkedList<String> locationStrings = new LinkedList<>();
    LinkedList<Long> timestamps = new LinkedList<>();
    /**
     * Filled by addSummary with AvgGpsAccuracy and GpsAccuracies, then stored in the payload under
     * "Debug".
     */
    Map debugInfo = new LinkedHashMap();




    /**
     * Skips the point when not recording or when either coordinate is exactly 0.0. Each value is
     * truncated to six decimals and then narrowed to float, so the stored string can differ from
     * the truncated double in its last digits.
     */
    void addLocation(double latitude, double longitude, double altitude) {
        if (latitude != 0.0 && longitude != 0.0 && recording) {
            try {
                double latD = DeviceInfo.truncateTo6Decimals(latitude);
                double lonD = DeviceInfo.truncateTo6Decimals(longitude);
                double altD = DeviceInfo.truncateTo6Decimals(altitude);
                float lat = (float) latD;
                float lon = (float) lonD;
                float alt = (float) altD;
                locationStrings.add(String.valueOf(lon));
                locationStrings.add(String.valueOf(lat));
                locationStrings.add(String.valueOf(alt));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads the trip totals, the config weights and ten tables into a fresh tracker, then reads
     * back the percentiles. When the trip has a context, they are also logged to a file named from
     * the trip start, such as "03_14_09_05_deb.txt". tripStart must be set for that.
     */
    private PercentileTracker buildTripScores(TripResult tripData) {
        // A fresh tracker is built on each call, so no state carries over between trips.
        PercentileTracker scores = new PercentileTracker();
        scores.reset();
        scores.setTotalA(tripData.getDistanceMiles());
        scores.setTotalE(tripData.getDurationSeconds());
        scores.setDeltaSum(tripData.getSpeedingDistance());
        scores.setHitsE(tripData.getLowSpeedSeconds());
        scores.setHitsA(tripData.getAccelHits());
        scores.setHitsB(tripData.getBrakeHits());
        scores.setHitsC(tripData.getCornerHits());
        scores.setTotalC(tripData.getCornerCandidates());
        // Percentages become fractions, so 60 becomes 0.6. City feeds weight 1 and highway weight
        // 0, matching the 1-suffixed city tables and the 0-suffixed highway tables below.
        scores.setBlendWeight1(tripData.getCityPercent() / 100.0f);
        scores.setBlendWeight0(tripData.getHighwayPercent() / 100.0f);
        scores.setScoreWeightB(tripData.getConfig().getAccScoreSafetyWeightHighway());
        scores.setScoreWeightD(tripData.getConfig().getBrkScoreSafetyWeightHighway());
        scores.setScoreWeightF(tripData.getConfig().getCrnScoreSafetyWeightHighway());
        scores.setScoreWeightH(tripData.getConfig().getExSpeedScoreSafetyWeightHighway());
        scores.setScoreWeightJ(tripData.getConfig().getLowSpeedScoreSafetyWeightHighway());
        scores.setScoreWeightC(tripData.getConfig().getAccScoreSafetyWeightCity());
        scores.setScoreWeightE(tripData.getConfig().getBrkScoreSafetyWeightCity());
        scores.setScoreWeightG(tripData.getConfig().getCrnScoreSafetyWeightCity());
        scores.setScoreWeightI(tripData.getConfig().getExSpeedScoreSafetyWeightCity());
        scores.setScoreWeightK(tripData.getConfig().getLowSpeedScoreSafetyWeightCity());
        scores.setScoreWeightL(tripData.getConfig().getAccScoreGasWeight());
        scores.setScoreWeightM(tripData.getConfig().getBrkScoreGasWeight());
        scores.setScoreWeightN(tripData.getConfig().getCrnScoreGasWeight());
        scores.setScoreWeightO(tripData.getConfig().getExSpeedScoreGasWeight());
        scores.setScoreWeightP(tripData.getConfig().getLowSpeedScoreGasWeight());
        float[] tableValues = tripData.getConfig().getAccScoreCityTable();
        // Each table is copied element by element using the config's own length.
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableA1Value(i, tableValues[i]);
        }
        tableValues = tripData.getConfig().getAccScoreHiwayTable();
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableA0Value(i, tableValues[i]);
        }
        tableValues = tripData.getConfig().getBrkScoreCityTable();
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableB1Value(i, tableValues[i]);
        }
        tableValues = tripData.getConfig().getBrkScoreHiwayTable();
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableB0Value(i, tableValues[i]);
        }
        tableValues = tripData.getConfig().getCrnScoreCityTable();
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableC1Value(i, tableValues[i]);
        }
        tableValues = tripData.getConfig().getCrnScoreHiwayTable();
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableC0Value(i, tableValues[i]);
        }
        tableValues = tripData.getConfig().getExSpeedScoreCityTable();
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableD1Value(i, tableValues[i]);
        }
        tableValues = tripData.getConfig().getExSpeedScoreHiwayTable();
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableD0Value(i, tableValues[i]);
        }
        tableValues = tripData.getConfig().getLowSpeedScoreCityTable();
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableE1Value(i, tableValues[i]);
        }
        tableValues = tripData.getConfig().getLowSpeedScoreHiwayTable();
        for (int i = 0; i < tableValues.length; i++) {
            scores.setTableE0Value(i, tableValues[i]);
        }
        // The percentiles are read only after every total, weight and table has been loaded.
        int a1Percentile = scores.getPercentileA1();
        int b1Percentile = scores.getPercentileB1();
        int c1Percentile = scores.getPercentileC1();
        int d1Percentile = scores.getPercentileD1();
        int e1Percentile = scores.getPercentileE1();
        int a0Percentile = scores.getPercentileA0();
        int b0Percentile = scores.getPercentileB0();
        int c0Percentile = scores.getPercentileC0();
        int d0Percentile = scores.getPercentileD0();
        int e0Percentile = scores.getPercentileE0();
        int blendedPercentileA = scores.getBlendedPercentileA();
        int blendedPercentileB = scores.getBlendedPercentileB();
        int blendedPercentileC = scores.getBlendedPercentileC();
        // This getter does not return an int, so its value is cast and truncated.
        int blendedPercentileD = (int) scores.getBlendedPercentileD();
        int blendedPercentileE = scores.getBlendedPercentileE();
        int overallScore = scores.getOverallScore();
        int secondaryScore = scores.getSecondaryScore();
        // Without a context no file is written, but the loaded tracker is still returned.
        if (tripData.getContext() != null) {
            String fileName = new SimpleDateFormat("MM_dd_HH_mm_").format(tripStart);
            fileName += "deb.txt";
            tripData.logTrip(tripData.getAccelConfirmed(), tripData.getBrakeConfirmed(), tripData.getCornerConfirmed(), tripData.getAccelValid(), tripData.getBrakeValid(), tripData.getSpeedingEvents(), a1Percentile, b1Percentile, c1Percentile, d1Percentile, e1Percentile, a0Percentile, b0Percentile, c0Percentile, d0Percentile, e0Percentile, blendedPercentileA, blendedPercentileB, blendedPercentileC, blendedPercentileD, blendedPercentileE, overallScore, secondaryScore, fileName);
        }
        return scores;
    }

    /**
     * Needs tripStart and tripEnd to be set and scores already computed. Besides building the
     * result, it writes the start, end, detection and location entries and the compensation
     * entries into the payload.
     */
    private BaseTripData buildTripData(RouteFetchTask.RouteResult routes, TripResult tripData, PercentileTracker scores) {
        BaseTripData result;
        float tripMiles = (tripData.getDistanceMeters() / 1000.0f) * this.milesPerKm;
        int excessiveSpeedCount = this.exSpeedCount;
        LinkedList<LinkedList<Double>> latLongs = tripData.getTrailRecorder().getLatLongs();
        // The capacity is only a sizing hint of half the raw trail, and the lists grow if more
        // points are kept.
        ArrayList<DrvLocation> locations = new ArrayList<>(latLongs.size() / 2);
        ArrayList<Float> speeds = new ArrayList<>(latLongs.size() / 2);
        collectLocations(tripData.getTrailRecorder(), locations, speeds);
        double[] speedsArray = new double[speeds.size()];
        int index = 0;
        for (Float speed : speeds) {
            speedsArray[index] = speed.floatValue();
            index++;
        }
        // The six slots are indexed by ScoreIndices ordinal, so each ordinal used must be below 6.
        int[] eventScores = new int[6];
        eventScores[BaseTripData.ScoreIndices.speeding.ordinal()] = (int) scores.getBlendedPercentileD();
        eventScores[BaseTripData.ScoreIndices.cornering.ordinal()] = scores.getBlendedPercentileC();
        eventScores[BaseTripData.ScoreIndices.braking.ordinal()] = scores.getBlendedPercentileB();
        eventScores[BaseTripData.ScoreIndices.acceleration.ordinal()] = scores.getBlendedPercentileA();
        eventScores[BaseTripData.ScoreIndices.gas.ordinal()] = scores.getSecondaryScore();
        eventScores[BaseTripData.ScoreIndices.lowspeed.ordinal()] = scores.getBlendedPercentileE();
        int mainScore = scores.getOverallScore();
        // The last tracked location from storage is passed to createTripData as the detection
        // location.
        DrvLocation detectionLoc = AppController.getInstance().getComponents().getStorage().getLastTrackedLocation();
        result = AppController.getInstance().getComponents().getCallbacks().createTripData(this.tripStart.getTime(), this.tripEnd.getTime(), tripMiles, detectionLoc);
        // Any route result marks compensation as fetched, even when it is too long to be applied.
        if (routes != null) {
            result.setCompensationFetched(true);
            // Distance is in metres, since the payload divides it by 1609.34 for miles. A 6500 m
            // route is applied, while a 7200 m route only sets the fetched flag.
            if (routes.getDistance() < 7000) {
                result.setCompensation(routes.getPoints());
                result.setCompensationDistance(routes.getDistance());
                result.setCompensationDuration(routes.getDuration());
            }
        }
        result.setScores(mainScore, eventScores);
        result.fillWithEvents(this.events);
        // With an empty thinned trail, no locations or speeds are set. Otherwise the first kept
        // point becomes the trip detection location.
        if (locations.size() > 0) {
            result.setLocations(locations);
            result.setSpeeds(speedsArray);
            result.setTripDetectionLocation(locations.get(0));
        }
        // Uses the same pattern as the event times, in the default locale and time zone. Each
        // formatted time also gets a raw epoch-millisecond "_TS" twin.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss");
        this.payload.put("startDT", sdf.format(new Date(result.getStartTime())));
        this.payload.put("startDT_TS", Long.valueOf(result.getStartTime()));
        this.payload.put("endDT", sdf.format(new Date(result.getEndTime())));
        this.payload.put("endDT_TS", Long.valueOf(result.getEndTime()));
        this.payload.put("detectionDT", sdf.format(new Date(result.getTripDetectionTime())));
        this.payload.put("detectionDT_TS", Long.valueOf(result.getTripDetectionTime()));
        // locationToList dereferences each location, so a null one throws, and endTrip catches it.
        this.payload.put("startLoc", locationToList(result.getPrevTripEndLocation()));
        this.payload.put("detectionLoc", locationToList(result.getTripDetectionLocation()));
        this.payload.put("endLoc", locationToList(result.getEndLocation()));
        // Repeats the 7000 m test above so the payload's compensation entries agree with what was
        // set on the result.
        if (routes == null || routes.getDistance() >= 7000) {
            this.payload.put("compensationDistance", 0);
            this.payload.put("compensationDuration", 0);
            this.payload.put("compensationDistanceMiles", 0);
        } else {
            this.payload.put("compensationDistance", routes.getDistance());
            this.payload.put("compensationDuration", routes.getDuration());
            // Locale.US keeps a dot as the decimal mark. For example, 3218.68 m becomes "2.00".
            this.payload.put("compensationDistanceMiles", String.format(Locale.US, "%.2f", Float.valueOf(routes.getDistance() / 1609.34f)));
        }
        return result;
    }

    /**
     * Produces latitude, longitude, altitude, the reverse of addLocation's longitude-first order,
     * each truncated to six decimals.
     */
    private LinkedList<Double> locationToList(DrvLocation loc) {
        LinkedList<Double> configuration = new LinkedList<>();
        configuration.add(Double.valueOf(DeviceInfo.truncateTo6Decimals(loc.getLatitude())));
        configuration.add(Double.valueOf(DeviceInfo.truncateTo6Decimals(loc.getLongitude())));
        configuration.add(Double.valueOf(DeviceInfo.truncateTo6Decimals(loc.getAltitude())));
        return configuration;
    }

    /**
     * Thins the GPS trail. A point is kept if it is the first one, if speed crosses the low-speed
     * threshold in either direction, if heading changes by more than 15 degrees, or if more than
     * 10000 ms have passed since the last kept point. The trail recorder's lists are read in parallel by
     * index. Speeds, timestamps and bearings must be at least as long as latLongs, and a missing
     * altitude defaults to 0. A speed or bearing string that is not numeric throws out of this
     * method.
     */
    private void collectLocations(GpsTrailRecorder trailRecorder, ArrayList<DrvLocation> locations, ArrayList<Float> speeds) {
        LinkedList<LinkedList<Double>> latLongs = trailRecorder.getLatLongs();
        LinkedList<Double> altitudes = trailRecorder.getAltitudes();
        List timestamps = trailRecorder.getTimestamps();
        List headings = trailRecorder.getBearings();
        LinkedList<String> speedStrings = trailRecorder.getSpeeds();
        int lowSpeedThresholdLimit = AppController.getInstance().getComponents().getSettings().getLowSpeedThreshold();
        int excessiveSpeedThresholdLimit = AppController.getInstance().getComponents().getSettings().getSpeedingThreshold();
        // This starting value matters only before index 0, which is always kept and then replaces
        // it with the first timestamp.
        long previousTimeMillis = System.currentTimeMillis();
        float prevSpeed = 0.0f;
        float prevHeading = 0.0f;
        // This carries over between points and stays 0 for the first point.
        float headingDiff = 0.0f;
        DrvLocation prevLocation = null;
        for (int index = 0; index < latLongs.size(); index++) {
            double altitude = 0.0d;
            if (altitudes.size() > index) {
                altitude = altitudes.get(index).doubleValue();
            }
            DrvLocation newLoc = new DrvLocation(latLongs.get(index).get(0).doubleValue(), latLongs.get(index).get(1).doubleValue(), altitude);
            float speed = Float.parseFloat(speedStrings.get(index));
            long thisTimeStamp = ((Long) timestamps.get(index)).longValue();
            float heading = Float.parseFloat((String) headings.get(index));
            boolean speedThresholdChange = false;
            // Only when the low-speed threshold is not crossed is the excessive-speed crossing
            // checked, so only that second case also adds the previous point.
            if (index == 0) {
                speedThresholdChange = true;
            } else if (prevSpeed >= lowSpeedThresholdLimit && speed < lowSpeedThresholdLimit) {
                speedThresholdChange = true;
            } else if (prevSpeed < lowSpeedThresholdLimit && speed >= lowSpeedThresholdLimit) {
                speedThresholdChange = true;
            }
            // Crossing the excessive speed threshold also keeps the point before the crossing
            if (!speedThresholdChange && ((prevSpeed >= excessiveSpeedThresholdLimit && speed < excessiveSpeedThresholdLimit) || (prevSpeed < excessiveSpeedThresholdLimit && speed >= excessiveSpeedThresholdLimit))) {
                speedThresholdChange = true;
                if (prevLocation != null) {
                    locations.add(prevLocation);
                    speeds.add(Float.valueOf(prevSpeed));
                }
            }
            if (index != 0) {
                // This handles the wrap at north. For headings 350 and 10, the max is 350 and the
                // min 10, the gap 340 is over 180, the min becomes 370, and the difference is 20,
                // which keeps the point.
                float maxHeading = Math.max(heading, prevHeading);
                float minHeading = Math.min(heading, prevHeading);
                if (maxHeading - minHeading > 180.0f) {
                    minHeading += 360.0f;
                }
                headingDiff = Math.abs(maxHeading - minHeading);
            }
            // The time rule measures from the last kept point, not from the previous raw point.
            if (index == 0 || speedThresholdChange || headingDiff > 15 || thisTimeStamp - previousTimeMillis > 10000) {
                locations.add(newLoc);
                speeds.add(Float.valueOf(speed));
                previousTimeMillis = thisTimeStamp;
            }
            // The previous values advance on every raw point, kept or not, so speed and heading
            // changes compare consecutive samples.
            prevHeading = heading;
            prevSpeed = speed;
            prevLocation = newLoc;
        }
    }

    /**
     * Acts only while recording, which is why endTrip calls it before clearing the flag. It puts a
     * Summary map and a Debug map into the payload.
     */
    void addSummary(float peakSpeed, float avgSpeed, float drivingAvgSpeed, float share0To15, float share15To35, float share35To55, float share55To75, float share75Plus, BaseTripData trip, TripResult tripData) {
        if (recording) {
            try {
                long seconds = 0;
                if (tripEnd != null && tripStart != null) {
                    seconds = (tripEnd.getTime() - tripStart.getTime()) / 1000;
                }
                // A missing end or start, or a non-positive span, counts as 1 second.
                if (seconds <= 0) {
                    seconds = 1;
                }
                // For example, 3725 s gives sec 5, minutes 62, minute 2 and hour 1, which yields
                // "1hour2min". At 7300 s it yields "2hours1min", and leftover seconds never appear
                // in the text.
                long sec = seconds % 60;
                long minutes = (long) (((float) seconds) / 60.0f);
                long minute = minutes % 60;
                long hour = ((long) (((float) minutes) / 60.0f)) % 60;
                String durationText = "";
                if (hour > 0) {
                    durationText = String.valueOf(hour) + "hour";
                }
                if (hour > 1) {
                    durationText = durationText + "s";
                }
                if (minute > 0) {
                    durationText = durationText + String.valueOf(minute) + "min";
                }
                int intSeconds = (int) seconds;
                String dateS = "";
                String timeS = "";
                String timeE = "";
                if (tripStart != null) {
                    dateS = DateFormat.format("yyyy-MM-dd", tripStart).toString();
                    timeS = DateFormat.format("hh:mm:ss", tripStart).toString();
                }
                if (tripEnd != null) {
                    timeE = DateFormat.format("hh:mm:ss", tripEnd).toString();
                }

                // The "seconds" entry and the speed-band times use the built trip's duration in
                // milliseconds divided by 1000, not tripEnd minus tripStart.
                int second = trip.getDuration() / 1000;

                miles = (float)trip.getDistance();

                int totalDurationSeconds = (int) (trip.getDuration());

                Map summary = new LinkedHashMap();

                // Truncates to two decimals, so 4.968 becomes 496 and then 4.96.
                summary.put("miles", (((long)(miles*100.0))/100.0));
                summary.put("seconds", String.valueOf(second));
                LinkedList speedInfo = new LinkedList<>();
                speedInfo.add(Double.valueOf(DeviceInfo.truncateTo2Decimals(peakSpeed)));
                speedInfo.add(Double.valueOf(DeviceInfo.truncateTo2Decimals(avgSpeed)));
                speedInfo.add(Double.valueOf(DeviceInfo.truncateTo2Decimals(drivingAvgSpeed)));
                summary.put("speedInfo", speedInfo);
                Map speedTimes = new LinkedHashMap();
                // Each band is its share times the duration, truncated. A 600 s trip with a share
                // of 0.25 gives "150".
                speedTimes.put("0-15", String.valueOf((int) (((float) second) * share0To15)));
                speedTimes.put("15-35", String.valueOf((int) (((float) second) * share15To35)));
                speedTimes.put("35-55", String.valueOf((int) (((float) second) * share35To55)));
                speedTimes.put("55-75", String.valueOf((int) (((float) second) * share55To75)));
                speedTimes.put("75+", String.valueOf((int) (((float) second) * share75Plus)));
                summary.put("speedTimes", speedTimes);
                // The trip object adds its own fields to the same map before scores are attached.
                trip.fillSummaryWithSpecificData(summary);

                int excSpeedScore = trip.getScores()[BaseTripData.ScoreIndices.speeding.ordinal()];
                int corneringScore = trip.getScores()[BaseTripData.ScoreIndices.cornering.ordinal()];
                int brakingScore = trip.getScores()[BaseTripData.ScoreIndices.braking.ordinal()];
                int accelScore = trip.getScores()[BaseTripData.ScoreIndices.acceleration.ordinal()];
                int gasScore = trip.getScores()[BaseTripData.ScoreIndices.gas.ordinal()];
                int lowSpeedScore = trip.getScores()[BaseTripData.ScoreIndices.lowspeed.ordinal()];

                int mainScore = trip.getMainScore();
                int gasSavingsScore = clampGasScore(gasScore);
                int insuranceSavings = toInsuranceSavings(mainScore);

                // Every score is stored as a decimal string, not a number.
                Map scores = new LinkedHashMap();
                scores.put("DrivingScore", Integer.toString(mainScore));
                scores.put("GasSavings", Integer.toString(gasSavingsScore));
                scores.put("InsuranceSavings", Integer.toString(insuranceSavings));
                scores.put("Accel", Integer.toString(accelScore));
                scores.put("Brake", Integer.toString(brakingScore));
                scores.put("Corner", Integer.toString(corneringScore));
                scores.put("ExSpeed", Integer.toString(excSpeedScore));
                scores.put("LowSpeed", Integer.toString(lowSpeedScore));
                summary.put("scores", scores);
                payload.put("Summary", summary);

                // A non-positive total is treated as 1, so with no samples every percentage comes
                // out 0 instead of dividing by zero.
                long totalSamples = tripData.getAccuracyCountTotal();
                if (totalSamples <= 0) {
                    totalSamples = 1;
                }
                // For example, 30 of 120 samples gives 25.0, stored as "25" after int truncation.
                float accuracyPct0To15 = (100.0f*tripData.getAccuracyCount0To15())/totalSamples;
                float accuracyPct15To30 = (100.0f*tripData.getAccuracyCount15To30())/totalSamples;
                float accuracyPct30To50 = (100.0f*tripData.getAccuracyCount30To50())/totalSamples;
                float accuracyPct50To65 = (100.0f*tripData.getAccuracyCount50To65())/totalSamples;
                float accuracyPct65To100 = (100.0f*tripData.getAccuracyCount65To100())/totalSamples;
                float accuracyPct100Plus = (100.0f*tripData.getAccuracyCount100Plus())/totalSamples;

                float accuracy = tripData.getAverageAccuracy();
                // Scaled by the same 3.28 factor as feetPerMeter, so 10.0 prints as "32.8".
                debugInfo.put("AvgGpsAccuracy", String.format(Locale.US, "%.1f", accuracy*3.28f));

                Map accuracies = new LinkedHashMap();
                accuracies.put("0-15", String.valueOf((int) accuracyPct0To15));
                accuracies.put("15-30", String.valueOf((int) accuracyPct15To30));
                accuracies.put("30-50", String.valueOf((int) accuracyPct30To50));
                accuracies.put("50-65", String.valueOf((int) accuracyPct50To65));
                accuracies.put("65-100", String.valueOf((int) accuracyPct65To100));
                accuracies.put("100+", String.valueOf((int) accuracyPct100Plus));

                debugInfo.put("GpsAccuracies", accuracies);

                payload.put("Debug", debugInfo);
            }
            catch (Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a gas score onto 0 to 30. For example, 85 becomes 25.5 and then 25, 150 becomes 45 and
     * is capped at 30, and -10 becomes -3 and is raised to 0.
     */
    private int clampGasScore(int gasScore) {
        return Math.max(Math.min((int) (gasScore / 100.0f * 30.0f), 30), 0);
    }

    /**
     * Returns 0 when no trip is recording. Otherwise it returns the built trip's start time, or
     * the recorder's start time if something throws before that. On an exception, recording is
     * cleared and saveTrip is not reached.
     */
    public long endTrip(RouteFetchTask.RouteResult routes, TripResult tripData) {
        // This local shadows the field of the same name.
        long tripStart = 0l;

        if (!recording) {
            return 0;
        }

        // Captured before the try, so a failure returns the recorder's own start time.
        tripStart = this.tripStart.getTime();

        try {

            // tripEnd is set first because buildTripData and addSummary both read it.
            tripEnd = new Date(tripData.getEndMillis());
            addLocation(tripData.getLatitude(), tripData.getLongitude(), tripData.getAltitude());
            // Events are trimmed to the end time before duplicates are removed, and both steps
            // lower the type counters through removeEvent.
            removeEventsAfter(tripData.getEndMillis());
            removeDuplicateEvents();

            distanceMeters = tripData.getDistanceMeters();
            // Float division does not throw when the total is 0. It gives NaN, which later casts
            // to 0, or Infinity, which casts to Integer.MAX_VALUE unless the duration is 0.
            float share0To15 = ((float)tripData.getSpeedCount0To15())/tripData.getSpeedCountTotal();
            float share15To35 = ((float)tripData.getSpeedCount15To35())/tripData.getSpeedCountTotal();
            float share35To55 = ((float)tripData.getSpeedCount35To55())/tripData.getSpeedCountTotal();
            float share55To75 = ((float)tripData.getSpeedCount55To75())/tripData.getSpeedCountTotal();
            float share75Plus = ((float)tripData.getSpeedCount75Plus())/tripData.getSpeedCountTotal();
            float peakSpeed = tripData.getPeakSpeed();
            float avgSpeed = tripData.getAvgSpeed();
            float drivingAvgSpeed = tripData.getDrivingAvgSpeed();

            // The same list object is stored, so any later change to events also shows in the
            // payload.
            payload.put("events", this.events);
            // Bluetooth events are added only when the device log has an address.
            if (tripData.getDeviceLog().hasAddress()) {
                payload.put("bluetooth_events", tripData.getDeviceLog().toJson());
            }

            // The scores must exist before the trip data, which reads the blended percentiles and
            // the overall score.
            PercentileTracker scores = buildTripScores(tripData);
            BaseTripData data = buildTripData(routes, tripData, scores);

            tripStart = data.getStartTime();
            addSummary(peakSpeed, avgSpeed, drivingAvgSpeed, share0To15, share15To35, share35To55, share55To75, share75Plus, data, tripData);

            boolean persistOnDevice = tripData.getAccuracyCountTotal() <= 0;

            // The flag is cleared after addSummary, which needs it set, and before onTripEnd
            // receives the payload.
            recording = false;

            // These pass the 0-15 and 75+ speed-bucket counts as the low-speed and speeding
            // values.
            int lowSpeedSeconds = tripData.getSpeedCount0To15();
            int speedingSeconds = tripData.getSpeedCount75Plus();
            AppController.getInstance().getComponents().getCallbacks().onTripEnd(payload, data, tripData.getContext(), speedingSeconds, lowSpeedSeconds, this.debugFileName);

            tripStart = data.getStartTime();
        }
        catch (Exception e) {
            e.printStackTrace();
            // The trip is not saved, but the next one must start afresh.
            recording = false;
        }

        return tripStart;
    }

    /**
     * Only the flag, the start time, the start text and the debug name are cleared. Events, the
     * payload and the counters stay until the next startTrip, and getStartTimeMillis returns -1
     * afterwards.
     */
    public void reset() {
        recording = false;
        tripStart = null;
        startTimeText = null;
        debugFileName = null;
    }

    /**
     * Only Accel, Brake and Corner, matched ignoring case, adjust the counters, and each counter
     * stops at zero. ExSpeed, Turn and any other type leave every counter unchanged.
     */
    public void removeEvent(String type, int sev) {
        if (type.equalsIgnoreCase("Accel")) {
            if (eventCount > 0) {
                eventCount--;
            }
            if (accelEvents > 0) {
                accelEvents--;
            }
        }
        if (type.equalsIgnoreCase("Brake")) {
            if (eventCount > 0) {
                eventCount--;
            }
            if (brakeEvents > 0) {
                brakeEvents--;
            }
        }
        if (type.equalsIgnoreCase("Corner")) {
            if (eventCount > 0) {
                eventCount--;
            }
            if (cornerEvents > 0) {
                cornerEvents--;
            }
        }
    }

    /**
     * Each call builds a new formatter in the default locale and time zone. An unparseable string
     * yields null after the stack trace is printed.
     */
    public static Date parseDate(String dateString, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date result = null;
        try {
            result = formatter.parse(dateString);
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps the first event for each pair of type and time string, both compared ignoring case,
     * and removes every later match. Because times have one-second resolution, two same-type
     * events within one second collapse into one.
     */
    public void removeDuplicateEvents() {
        try {
            int count = events.size();
            // count is the starting size. As the list shrinks, the size check stops the outer loop
            // once i reaches the last remaining event.
            for (int i = 0; i < count; i++) {
                if (i < events.size()-1) {
                    JSONArray event = events.get(i);
                    String type = (String) event.get(0);
                    String stamp = (String) event.get(1);
                    // Scanning from the end means removing index j never shifts the unvisited
                    // indices between i and j.
                    for (int j = events.size() - 1; j > i; j--) {
                        JSONArray event2 = events.get(j);
                        String type2 = (String) event2.get(0);
                        String stamp2 = (String) event2.get(1);
                        int sev2 = event2.getInt(2);
                        if (stamp.equalsIgnoreCase(stamp2) && type.equalsIgnoreCase(type2)) {
                            events.remove(j);
                            removeEvent(type2, sev2);
                        }
                    }
                }
                else {
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes events whose parsed time is at or after mseconds, in epoch milliseconds. An event at
     * 12:00:05.700 is stored as :05 and parses back to :05.000, so with an end of :05.500 it is
     * kept. An unparseable time keeps its event.
     */
    public void removeEventsAfter(long mseconds) {
        try {

            // Walking backwards keeps the indices still to be visited valid after a removal.
            for (int j = events.size()-1; j >= 0; j--) {
                JSONArray event = events.get(j);
                String type = (String) event.get(0);
                String stamp = (String) event.get(1);
                int sev = event.getInt(2);
                Date eventDate = parseDate(stamp, "MM-dd-yyyy,HH:mm:ss");
                if (eventDate != null) {
                    if (eventDate.getTime() >= mseconds) {
                        events.remove(j);removeEvent(type, sev);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout is [type, time, severity, minSpeed, topSpeed, startTime, startLat, startLon, endLat,
     * endLon]. Speeds are truncated to int, so 64.9 becomes 64. It appends whether or not a trip
     * is recording and changes no counter.
     */
    public void addExSpeedEvent(long timeStamp, float minSpeed, float topSpeed, int severity, long startTime, double startLat, double startLon, double endLat, double endLon) {
        try {
            JSONArray eventArray = new JSONArray();
            eventArray.put("ExSpeed");
            Date dt = new Date(timeStamp);
            String timeString = dateFormat.format(dt);
            eventArray.put(timeString);
            eventArray.put(severity);
            eventArray.put((int) minSpeed);
            eventArray.put((int) topSpeed);
            eventArray.put(startTime);

            eventArray.put(DeviceInfo.truncateTo6Decimals(startLat));
            eventArray.put(DeviceInfo.truncateTo6Decimals(startLon));
            eventArray.put(DeviceInfo.truncateTo6Decimals(endLat));
            eventArray.put(DeviceInfo.truncateTo6Decimals(endLon));

            events.add(eventArray);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 1, 2, 3 and 5 map to Accel, Brake, Corner and Turn, and any other code, including 4,
     * is stored as "InvalidPeriod". The layout is [type, time, severity, startSpeed to two
     * decimals, speed as int, value, lat, lon, accuracy]. It appends whether or not recording and
     * changes no counter.
     */
    public void addEvent(int eventType, long timeStamp, float speed, float value, double latitude, double longitude, double accuracy, int eventSeverity, float startSpeed) {
        try {
            String et = "InvalidPeriod";
            switch (eventType) {
                case 1:
                    et = "Accel";
                    break;
                case 2:
                    et = "Brake";
                    break;
                case 3:
                    et = "Corner";
                    break;
                case 5:
                    et = "Turn";
                    break;
            }
            JSONArray eventArray = new JSONArray();
            eventArray.put(et);
            Date dt = new Date(timeStamp);

            // The time is formatted with the shared formatter at one-second resolution, the same
            // text that the duplicate filter compares.
            String timeString = dateFormat.format(dt);
            eventArray.put(timeString);
            eventArray.put(eventSeverity);
            eventArray.put(DeviceInfo.truncateTo2Decimals(startSpeed));
            eventArray.put((int) speed);
            eventArray.put(value);
            eventArray.put(DeviceInfo.truncateTo6Decimals(latitude));
            eventArray.put(DeviceInfo.truncateTo6Decimals(longitude));
            eventArray.put(DeviceInfo.truncateTo6Decimals(accuracy));

            events.add(eventArray);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns -1 before the first startTrip and after reset.
     */
    public long getStartTimeMillis() {
        if (tripStart != null) {
            return tripStart.getTime();
        }
        return -1;
    }



    private boolean active = false;
}
