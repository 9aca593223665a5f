/*
 * Collects one trip's GPS trail and writes it out when the trip ends. start clears all trail
 * state, starts fresh gyroscope, accelerometer and magnetometer readers, and puts device and
 * format data into summary. addLocation calls start itself when needed, appends each fix to
 * parallel lists, and tracks distance and the last fix at or above minSpeedMph. stop adds the
 * start and end summary, the sensor logs and a thinned copy of the fixes, then writes the JSON to
 * gpstrail.txt, zips it, stores metadata and uploads the zip. Trail fields are shared under lock,
 * and started lets only one stop per start produce output.
 */
package com.pririvia.co.trip;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.device.DeviceInfo;
import com.pririvia.co.trip.SensorReader.SensorLog;

public class GpsTrailRecorder {

    public static final String TAG = GpsTrailRecorder.class.getCanonicalName();
    static org.json.simple.parser.JSONParser jsonParser;

    static {
        jsonParser = new org.json.simple.parser.JSONParser();
    }

    /**
     * Passed to each sensor reader and to the upload in stop.
     */
    private Context context;

    private SensorFilter accelerometer;
    private GyroscopeReader gyroscope;
    private MagnetometerReader magnetometer;
    /**
     * restartSensors replaces each log with a new one of the same name, so these first instances
     * only supply the names.
     */
    private SensorLog gyroLog = new SensorLog("GyroStreamingData");
    private SensorLog accelLog = new SensorLog("AccelStreamingData");
    private SensorLog magnetLog = new SensorLog("MagnetStreamingData");

    /**
     * Guards the trail lists, counters and started in reset, start, stop and addLocation. Java
     * monitors are reentrant, so start can call reset while already holding it.
     */
    private Object lock = new Object();
    /**
     * This class only reads it. In stop it is the reported miles when useLastFix is true.
     */
    public float miles;

    /**
     * Returns the live list itself, so later addLocation and reset calls change what the caller
     * holds; the lock only covers fetching the reference.
     */
    public LinkedList<String> getSpeeds() {
        synchronized (lock) {
            return speeds;
        }
    }

    public LinkedList<LinkedList<Double>> getLatLongs() {
        synchronized (lock) {
            return latLongs;
        }
    }

    public LinkedList<Double> getAltitudes() {
        synchronized (lock) {
            return altitudes;
        }
    }

    public LinkedList<Long> getTimestamps() {
        return timestamps;
    }

    public LinkedList<String> getBearings() {
        return bearings;
    }

    float maxSpeed = 0;

    /**
     * Set by start, then replaced in stop by its startMillis argument; it names the zip, feeds the
     * metadata and is the base for lastMovingSeconds.
     */
    long startTime = 0;
    // formatted startTime
    String startDate = "";
    String note = "";

    String label = "";

    /**
     * When true, stop and trimTail treat the last fix at or above minSpeedMph as the trip end
     * instead of the last fix overall.
     */
    private boolean useLastFix = true;
    /**
     * Compared directly with the speed argument of addLocation, with no unit conversion here.
     */
    private float minSpeedMph = 12.4f;
    /**
     * Set true only at the end of a successful start and cleared by stop. While false, addLocation
     * tries start again.
     */
    boolean started = false;
    /**
     * Fixes accepted since the last reset; while it is 0 the next fix becomes the start position.
     */
    public long sampleCount = 0;

    // initialized in reset
    private long lastMovingIndex = 0;
    /**
     * Seconds from startTime to the wall clock at the last fix at or above minSpeedMph.
     */
    private long lastMovingSeconds = 0;
    /**
     * Formatted time of the last moving fix. reset sets it to the reset time, so a trip with no
     * moving fix reports that time as endDT.
     */
    private String endDate = "";

    /**
     * start* hold the first fix, prev* the most recent fix, and end* the most recent fix at or
     * above minSpeedMph; all are zero after reset.
     */
    private double startLat = 0.0;
    private double startLon = 0.0;
    private double startAlt = 0.0;
    private double prevLat = 0.0;
    private double prevLon = 0.0;
    private double prevAlt = 0.0;
    private double endLat = 0.0;
    private double endLon = 0.0;
    private double endAlt = 0.0;

    /**
     * Derived from totalMeters on every update rather than summed separately, so rounding does not
     * build up in the miles figure.
     */
    private float totalMiles = 0;
    private float totalMeters = 0;
    /**
     * Distance covered since the last fix at or above minSpeedMph; a moving fix sets it back to 0.
     */
    private float idleMeters = 0;

    // trail storage, appended to by addLocation
    Map<String, Object> summary = new LinkedHashMap<String, Object>();
    /**
     * These lists stay index-aligned: addLocation appends to each of them for every fix, trimTail
     * removes from their tails, and putSamples reads them by the same index.
     */
    LinkedList<Long> timestamps = new LinkedList<Long>();
    LinkedList<String> dateTimes = new LinkedList<String>();
    LinkedList<LinkedList<Double>> latLongs = new LinkedList<LinkedList<Double>>();
    LinkedList<Double> altitudes = new LinkedList<Double>();
    LinkedList<String> speeds = new LinkedList<String>();
    LinkedList<String> bearings = new LinkedList<String>();
    /**
     * The float accuracy is cast to int, so 7.9 is stored as 7.
     */
    LinkedList<Integer> accuracies = new LinkedList<Integer>();
    LinkedList<LinkedList<String>> extras = new LinkedList<LinkedList<String>>();

    LinkedList<String> pending = new LinkedList<String>();
    Map startDebug = new LinkedHashMap();
    Map endDebug = new LinkedHashMap();

    String separator = ",";

    public GpsTrailRecorder(Context ctx) {
        this.context = ctx;
    }

    /**
     * Clears the trail and counters and stamps startDate and endDate with the current time. It
     * leaves started and the sensor readers untouched; start handles those.
     */
    public void reset() {
        synchronized (lock) {

            startDate = DateFormat.format("MM-dd-yyyy,kk:mm:ss", new java.util.Date()).toString();
            endDate = DateFormat.format("MM-dd-yyyy,kk:mm:ss", new java.util.Date()).toString();
            sampleCount = 0;

            summary.clear();
            timestamps.clear();
            dateTimes.clear();
            latLongs.clear();
            altitudes.clear();
            speeds.clear();
            bearings.clear();
            accuracies.clear();
            extras.clear();

            pending.clear();
            startDebug.clear();
            endDebug.clear();

            // With sampleCount also 0, a trimTail right after reset removes nothing.
            lastMovingIndex = 0;
            lastMovingSeconds = 0;

            totalMiles = 0;
            totalMeters = 0;
            idleMeters = 0;
            sampleCount = 0;

            startLat = 0;
            startLon = 0;
            startAlt = 0;
            prevLat = 0;
            prevLon = 0;
            prevAlt = 0;
            endLat = 0;
            endLon = 0;
            endAlt = 0;
        }
    }

    /**
     * Stops any earlier readers and registers new ones against three empty SensorLog objects, so
     * a trip's logs hold only its own samples.
     */
    private void restartSensors() {
        // Both clocks are read at the same moment and given to each reader, so toAdjustedTime can
        // map sensor event times onto wall-clock milliseconds.
        long uptime = SystemClock.uptimeMillis();
        long millis = System.currentTimeMillis();

        // The previous readers must unregister and quit their handler threads before new ones
        // replace them.
        stopSensors();
        gyroLog = new SensorLog(gyroLog.getName());
        accelLog = new SensorLog(accelLog.getName());
        magnetLog = new SensorLog(magnetLog.getName());

        // GyroscopeReader and MagnetometerReader register their listeners in their constructors,
        // so sampling starts here.
        gyroscope = new GyroscopeReader(context, millis, uptime, gyroLog);
        accelerometer = new SensorFilter(context, millis, uptime, accelLog);
        magnetometer = new MagnetometerReader(context, millis, uptime, magnetLog);
    }

    /**
     * Stops the three readers when the trip ends. Their logs stay for stop to write.
     */
    public void stopSensors() {
        // The readers are null until the first restartSensors, so this does nothing before any
        // trip.
        if (gyroscope != null)
            gyroscope.stop();

        if (accelerometer != null)
            accelerometer.stop();

        if (magnetometer != null)
            magnetometer.stop();
    }

    /**
     * Does nothing if a trip is already started. Otherwise it resets, restarts the sensors,
     * records startTime and seeds summary.
     */
    public void start(long startTime) {
        synchronized (lock) {
            if (!started) {

                reset();
                restartSensors();

                try {
                    this.startTime = startTime;

                    String device = Build.MODEL;
                    String brand = Build.BRAND;
                    String fingerprint = Build.FINGERPRINT;
                    String osVer = Build.VERSION.RELEASE;

                    String deviceId = AppUtils.getOrCreateDeviceId();
                    String appVerStr = AppUtils.getVersionName();
                    int appBuildVer = AppUtils.getVersionCode();
                    // summary is a LinkedHashMap, so these keys are written first, ahead of
                    // Summary, StreamingData, the sample lists and Debug added in stop.
                    String formatVer = AppController.getInstance().getComponents().getCallbacks().getFormatVersion();
                    int testing = AppController.getInstance().getComponents().getCallbacks().getTestingFlag();
                    summary.put("format_ver", formatVer);
                    summary.put("testing", testing);

                    Map<String, Object> deviceData = AppUtils.getDeviceInfo();
                    summary.put("phoneData", deviceData);

                    String recVer = appVerStr + "_" + appBuildVer + "_" + brand + "_" + device + "_"
                            + osVer + "_IMEI_" + deviceId;
                    // Reached only if every call above succeeded.
                    started = true;
                } catch (Exception ex) {
                    // started stays false here, so the next addLocation calls start again, which
                    // resets the trail and restarts the sensors once more.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops the fixes recorded after the last moving fix from the tails of the index-aligned
     * lists.
     */
    public void trimTail() {
        //we use last fix to save - so shorten them and delete excess samples
        if (useLastFix) {
            // Example: sampleCount 10 and lastMovingIndex 7 give 3, removing the entries at
            // indices 7, 8 and 9.
            long toShorten = (sampleCount > lastMovingIndex) ? (sampleCount
                    - lastMovingIndex) : 0;
            // If no fix was moving, lastMovingIndex is 0 and toShorten equals sampleCount. This
            // line turns that into 0, so the whole trail is never removed.
            toShorten = (toShorten < sampleCount) ? toShorten : 0;
            for (int i = 0; i < toShorten; i++) {
                latLongs.removeLast();
                altitudes.removeLast();
                timestamps.removeLast();
                dateTimes.removeLast();
                speeds.removeLast();
                bearings.removeLast();
                accuracies.removeLast();
            }
        }

    }

    /**
     * Writes the trail once per start: startMillis replaces startTime, and totalSeconds is both
     * the reported duration and the divisor for AvgSamplesPerHour.
     */
    @SuppressWarnings("unchecked")
    public void stop(long startMillis, long totalSeconds) {


        synchronized (lock) {
            // Assigned before the started check, so even a call that writes nothing changes
            // startTime.
            startTime = startMillis;
            // only the first call after start writes the trail
            if (started) {
                started = false;
                try {
                    // Used as endDT only when useLastFix is false.
                    String endOfTrip = DateFormat.format("MM-dd-yyyy,kk:mm:ss", new Date()).toString();

                    float saveMiles = totalMiles;
                    Math.max(0.0f, saveMiles - idleMeters * 0.0006213712f);

                    // The first fix and the most recent fix are copied here for the startLoc and
                    // endLoc entries below.
                    double saveLat = startLat;
                    double saveLon = startLon;
                    double saveAlt = startAlt;
                    double saveEndLat = prevLat;
                    double saveEndLon = prevLon;
                    double saveEndAlt = prevAlt;

                    Map result = new LinkedHashMap<String, Object>();

                    result.put("startDT_TS", startTime);
                    result.put("startDT", startDate);
                    if (useLastFix)
                        result.put("endDT", endDate);
                    else
                        result.put("endDT", endOfTrip);
                    result.put("seconds", totalSeconds);
                    // Truncated to two decimals: the public miles field when useLastFix is true,
                    // otherwise totalMiles.
                    result.put(
                            "miles",
                            useLastFix ?
                                    DeviceInfo.truncateTo2Decimals(miles) : DeviceInfo.truncateTo2Decimals(saveMiles));

                    // Each location is stored as three strings: latitude, longitude and altitude,
                    // each truncated to six decimals.
                    LinkedList noNoteList = new LinkedList<String>();

                    noNoteList.clear();
                    noNoteList.add(String.valueOf(DeviceInfo
                            .truncateTo6Decimals(saveLat)));
                    noNoteList.add(String.valueOf(DeviceInfo
                            .truncateTo6Decimals(saveLon)));
                    noNoteList.add(String.valueOf(DeviceInfo
                            .truncateTo6Decimals(saveAlt)));

                    result.put("startLoc", noNoteList);

                    // A new list is needed because the previous one is already stored under
                    // startLoc; reusing it would change both entries.
                    noNoteList = new LinkedList<String>();
                    noNoteList.clear();
                      if (useLastFix) {
                        noNoteList.add(String.valueOf(DeviceInfo
                                .truncateTo6Decimals(endLat)));
                        noNoteList.add(String.valueOf(DeviceInfo
                                .truncateTo6Decimals(endLon)));
                        noNoteList.add(String.valueOf(DeviceInfo
                                .truncateTo6Decimals(endAlt)));
                    } else {
                        noNoteList.add(String.valueOf(DeviceInfo
                                .truncateTo6Decimals(saveEndLat)));
                        noNoteList.add(String.valueOf(DeviceInfo
                                .truncateTo6Decimals(saveEndLon)));
                        noNoteList.add(String.valueOf(DeviceInfo
                                .truncateTo6Decimals(saveEndAlt)));
                    }

                    result.put("endLoc", noNoteList);

                    summary.put("Summary", result);

                    // Stops the readers and attaches their logs before summary is serialized.
                    addStreamingData();

                    // The thinned sample lists go straight into summary as top-level keys, not
                    // into the Summary map.
                    putSamples(summary, totalSeconds);

                    Map debug = new LinkedHashMap();
                    debug.clear();
                    summary.put("Debug", debug);

                    // Serializes the whole summary, so every entry must be in place before this
                    // line.
                    String summaryMap = org.json.simple.JSONValue.toJSONString(summary);
                    // Must match the name writeTrail hard-codes, because the zip reads the file by
                    // this name.
                    String fileName = "gpstrail.txt";
                    writeTrail(summaryMap);

                    String[] files = {fileName};

                    // Named from the startTime just set; startMillis 1000 gives gpst_1000.zip.
                    String zipFileName = "gpst_" + startTime + ".zip";
                    // Metadata, upload and removal of the text file all happen only when zipping
                    // succeeds; on failure gpstrail.txt stays on storage.
                    boolean ret = AppController.getInstance().getComponents().getStorage().zipFiles(files, zipFileName);
                    if (ret) {
                        // Stores the metadata under the zip's name before the upload is started.
                        writeMetadata(zipFileName);
                        AppUtils.uploadFile(zipFileName, context);
                        AppController.getInstance().getComponents().getStorage().deleteFile(fileName);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("CreateEventsFileTail",
                            "Exception: " + ex.toString());
                    started = false;
                }
            }
        }
    }

    /**
     * Runs only after restartSensors has created the readers. It stops them again so no sample is
     * appended while their logs are read, then stores each log's JSON array under the log's name.
     */
    private void addStreamingData() {
        if (accelerometer != null) {
            try {
                accelerometer.stop();
                gyroscope.stop();
                magnetometer.stop();
                // Build json of data streamers
                JSONObject data = new JSONObject();
                data.accumulate(gyroLog.getName(), gyroLog.getSamples());
                data.accumulate(accelLog.getName(), accelLog.getSamples());
                data.accumulate(magnetLog.getName(), magnetLog.getSamples());
                summary.put("StreamingData", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void putSamples(Map<String, Object> result, long totalSeconds) {
        LinkedList<LinkedList<Double>> latLongs = this.latLongs;
        List<Long> timestamps = this.timestamps;
        List<String> bearings = this.bearings;
        List<String> speeds = this.speeds;

        LinkedList<LinkedList<Double>> keptLatLongs = new LinkedList<LinkedList<Double>>();
        List<Long> keptTimestamps = new ArrayList<Long>();
        List<String> keptDateTimes = new ArrayList<String>();
        List<Integer> keptAccuracies = new ArrayList<Integer>();
        List<Double> keptAltitudes = new ArrayList<Double>();
        List<String> keptBearings = new ArrayList<String>();
        List<String> keptSpeeds = new LinkedList<String>();

        // Both limits come from app settings. The interval is given in seconds and converted here
        // to milliseconds to compare with the timestamps.
        int minimumMilesPerHour = AppController.getInstance().getComponents().getSettings().getLowSpeedThreshold();
        int minimumSampleMillis = AppController.getInstance().getComponents().getSettings().getGpsTrailInterval() * 1000;

        float lastBearing = 0;
        float lastSpeed = 0;
        // Only a starting value: vertex 0 is always kept, and that replaces lastTime with its own
        // stamp.
        long lastTime = System.currentTimeMillis();
        for (int vertex = 0; vertex < latLongs.size(); vertex++) {
            boolean keep = false;
            // addLocation formats speeds with Locale.US, so they always use a dot decimal that
            // parseFloat reads.
            float speed = Float.parseFloat(speeds.get(vertex));
            long stamp = timestamps.get(vertex);
            float bearing = Float.parseFloat(bearings.get(vertex));

            // Example: threshold 10, previous speed 12.0 and current 9.5 give lastSpeed >= 10 and
            // speed < 10, so the fix is kept.
            keep = (vertex == 0)
                            || ((lastSpeed >= minimumMilesPerHour && speed < minimumMilesPerHour) || (lastSpeed < minimumMilesPerHour && speed >= minimumMilesPerHour));

            float currentBearingDelta = 0;
            if (vertex != 0) {
                float highBearing = Math.max(bearing, lastBearing);
                float lowBearing = Math.min(bearing, lastBearing);
                // Handles wraparound: bearings 350 and 10 give a raw gap of 340. low becomes 370,
                // so the delta is 20, which is over 15, and the fix is kept.
                if ((highBearing - lowBearing) > 180) {
                    lowBearing += 360;
                }
                currentBearingDelta = Math.abs(highBearing - lowBearing);
            }

            // Example: an interval of 5 s is 5000 ms, so with the last kept stamp at 1000 a stamp
            // of 6000 is kept.
            keep = keep
                            || (vertex == 0)
                            || currentBearingDelta > 15
                            || (stamp - lastTime) >= minimumSampleMillis;
// save if
// speed crosses the minimum speed fence
// bearing changes more than 15 degrees
// the sample interval has passed since the last saved sample
            if (keep) {
                keptLatLongs.add(latLongs.get(vertex));
                keptTimestamps.add(timestamps.get(vertex));
                keptBearings.add(bearings.get(vertex));
                keptSpeeds.add(speeds.get(vertex));
                keptDateTimes.add(dateTimes.get(vertex));
                keptAccuracies.add(accuracies.get(vertex));
                keptAltitudes.add(altitudes.get(vertex));
                lastTime = stamp;
            }
            // Updated for every fix, kept or not. Speed and bearing are therefore compared with
            // the neighbouring fix, while time is compared with the last kept one.
            lastSpeed = speed;
            lastBearing = bearing;
        }

        result.put("LatLongPair", keptLatLongs);
        result.put("Alt", keptAltitudes);
        result.put("TimeStamp", keptTimestamps);
        result.put("DateTime", keptDateTimes);
        result.put("SpeedMPH", keptSpeeds);
        result.put("BearingDeg", keptBearings);
        result.put("AccurM", keptAccuracies);

        
        // Counts kept fixes only, not every fix received.
        long sampleCount = keptSpeeds.size();
        result.put("ActualSampleCount", sampleCount);

        // Example: 120 kept fixes over 3600 seconds give 120. With totalSeconds 0 the float
        // division gives Infinity, or NaN when nothing was kept, which the cast turns into
        // Long.MAX_VALUE or 0.
        long avgSamplesPerHour = (long) (((float) sampleCount / totalSeconds) * 3600);
        result.put("AvgSamplesPerHour", avgSamplesPerHour);
    }

    /**
     * Builds a flat string map (CRC of the zip, start time, user id, app type, OS and app
     * versions, device id) and stores its Gson JSON under the zip's file name.
     */
    private void writeMetadata(String location) {

        String osVer = Build.VERSION.RELEASE;
        String deviceId = AppUtils.getOrCreateDeviceId();
        String appVerStr = AppUtils.getVersionName();
        int appBuildVer = AppUtils.getVersionCode();
        HashMap<String, String> result = new HashMap<String, String>();

        int userId = AppController.getInstance().getComponents().getStorage().getUserId();
        int applicationType = AppController.getInstance().getComponents().getCallbacks().getApplicationType();
        // Formats startTime, which stop has already replaced with startMillis.
        String date = DateFormat.format("MM-dd-yyyy,kk:mm:ss", startTime).toString();

        // Computed over the zip file named by location.
        String crc_code = AppController.getInstance().getComponents().getStorage().computeCrc(location);
        result.put("crc_code", crc_code);

        result.put("startDT_TS", String.valueOf(startTime));
        result.put("startDT", date);
        result.put("id", String.valueOf(userId));
        result.put("application_type", String.valueOf(applicationType));
        result.put("OS", "Android");

        result.put("OSVersion", osVer);
        result.put("IMEI", deviceId);
        result.put("appVer", appVerStr);
        result.put("appBuild", String.valueOf(appBuildVer));
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(result);

        // Takes the text after the last slash. With no slash, lastIndexOf is -1, so gpst_1000.zip
        // is used whole.
        String metadata = location.substring(location.lastIndexOf("/") + 1);

        AppController.getInstance().getComponents().getStorage().setString(metadata, json);
    }

    /**
     * Calls start when no trip is running. If start fails, started stays false and this fix is
     * dropped.
     */
    @SuppressWarnings("unchecked")
    public void addLocation(double lat, double lon, double alt, long timestamp, String dateTime,
                            float speed, float bearing, float accuracy) {

        if (!started)
            start(System.currentTimeMillis());
        synchronized (lock) {
            if (started) {
                try {
                    // New set of values
                    LinkedList<Double> latLong = new LinkedList<Double>();
                    latLong.clear();
                    // Only the stored pair is truncated; the distance math below uses the raw lat
                    // and lon.
                    latLong.add((double) DeviceInfo.truncateTo6Decimals(lat));
                    latLong.add((double) DeviceInfo.truncateTo6Decimals(lon));
                    latLongs.add(latLong);
                    altitudes.add(alt);
                    timestamps.add(timestamp);
                    dateTimes.add(dateTime);
                    // Locale.US keeps a dot decimal for putSamples to parse. 12.46 is stored as
                    // 12.5.
                    speeds.add(String.format(Locale.US, "%.1f", speed));
                    bearings.add(String.format(Locale.US, "%.1f", bearing));
                    accuracies.add((int) accuracy);

                    // The first fix only sets the start position and adds no distance.
                    if (sampleCount == 0) {
                        startLat = lat;
                        startLon = lon;
                        startAlt = alt;
                    } else {
                        float distance[] = new float[1];
                        // Distance in meters from the previous raw fix to this one.
                        Location.distanceBetween(prevLat, prevLon, lat, lon, distance);

                        float separation = distance[0];
                        // A hop of 100000 m or more is left out of the total. prev* still moves to
                        // the new fix, so the next hop is measured from it.
                        if (separation >= 0.0 && separation < 100000) {
                            totalMeters += separation;
                            totalMiles = totalMeters * 0.0006213712f;
                        }
                        if (speed >= minSpeedMph) {
                            idleMeters = 0;
                        } else {
                            idleMeters += separation;
                        }
                    }
                    prevLat = lat;
                    prevLon = lon;
                    prevAlt = alt;
                    // A moving fix becomes the trip end. Example: the third fix (sampleCount 2)
                    // sets lastMovingIndex to 3, the number of fixes up to and including it.
                    if (speed >= minSpeedMph) {
                        // Uses the wall clock at this call, not the timestamp argument.
                        lastMovingSeconds = (System.currentTimeMillis() - startTime) / 1000;
                        lastMovingIndex = sampleCount + 1;
                        endDate = DateFormat.format("MM-dd-yyyy,kk:mm:ss", new java.util
                                .Date()).toString();
                        endLat = lat;
                        endLon = lon;
                        endAlt = alt;
                    }

                    // Not reached when anything above throws, so sampleCount then lags behind the
                    // lists.
                    sampleCount++;
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("AddGPSTrailLoc", "Exception: " + ex.toString());
                }
            }
        }
    }

    /**
     * The name is fixed, and stop zips the file by the same name.
     */
    public void writeTrail(String data) {
        AppController.getInstance().getComponents().getStorage().writeText("gpstrail.txt", data, false);
    }

}
