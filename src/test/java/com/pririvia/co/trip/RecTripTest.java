/*
 * Runs the trip recorder service end to end under Robolectric through the RecDrive helper, which
 * starts the service, feeds GPS fixes, sends commands and runs the stop task. Each test starts a
 * fresh recording and then checks what the service leaves behind: the wake lock, the foreground
 * notification, the registered sensor listeners, local and sticky broadcasts, the detected events,
 * the saved TripData and the queued uploads. Several tests read private fields by name with
 * ReflectionHelpers, so renaming routeAttempts, wakeLock or count in the service or detector
 * breaks them.
 */
package com.pririvia.co.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gms.maps.model.LatLng;
import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.pririvia.app.AppController;
import com.pririvia.app.TripCallbacks;
import com.pririvia.co.analytics.engine.RouteFetchTask;
import com.pririvia.v3.model.DrvLocation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** The trip recorder's jobs, each through TripRecorderService as Android runs it. */
@RunWith(DriveTestRunner.class)
@Config(instrumentedPackages = "com.pririvia.co.trip")
public class RecTripTest {

    /**
     * Supplies the notification id and the start and stop broadcast actions that the service's
     * outputs are compared with.
     */
    private final TripCallbacks hooks = AppController.getInstance().getComponents().getCallbacks();

    @Test
    public void recordsFromGpsAndSensorsAndReportsMilesAndMph() {
        RecDrive d = new RecDrive().start(new Intent());
        // The wake lock is taken as soon as the service starts, before any fix arrives.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(hooks.getNotificationId(), shadowOf(d.service).getLastForegroundNotificationId());
        List<String> listeners = new ArrayList<>();
        for (SensorEventListener l : shadowOf(d.sensors).getListeners()) {
            listeners.add(l.getClass().getSimpleName());
        }
        // Listeners are matched by simple class name, and containsAll lets the service register
        // further listeners without failing the test.
        assertTrue(listeners.containsAll(Arrays.asList("TripSensorListener", "SensorHandler",
                "SensorFilter", "GyroscopeReader", "MagnetometerReader")));
        // With a null receiver, registerReceiver returns the last sticky broadcast that matches
        // the filter, so this reads the start broadcast without listening for it.
        Intent started = d.app.registerReceiver(null, new IntentFilter(hooks.getTripStartedAction(d.app)));
        assertEquals(d.service.tripRecorder.getStartTimeMillis(), started.getLongExtra("t_st_t", 0));
        assertEquals(1, d.local("start_trip").size());
        d.seconds(5, 4, 0, 0);
        // Fixes that arrive before "start_reporting_data" produce no update broadcasts.
        assertTrue(d.local("update_trip_data").isEmpty());
        d.command("start_reporting_data");
        d.seconds(55, 13.4f, 0, 0);
        List<Intent> updates = d.local("update_trip_data");
        // 55 fixes give 56 updates; the extra first update carries speed 0.
        assertEquals(56, updates.size());
        assertEquals(0, updates.get(0).getFloatExtra("b_k_speed", -1), 0);
        // b_k_speed is in mph: 13.4 m/s × 2.23694 ≈ 29.97 mph.
        assertEquals(13.4 * 2.23694, updates.get(55).getFloatExtra("b_k_speed", 0), 0.01);
        // b_k_distance is in miles: the metres RecDrive has driven divided by 1609.34.
        assertEquals(d.metres / 1609.34, updates.get(55).getFloatExtra("b_k_distance", 0), 0.005);
    }

    @Test
    public void confirmsTheHardBrakeAndTheCornerWithTheSensors() throws Exception {
        RecDrive d = new RecDrive().start(new Intent());
        d.drive();
        List<String> types = new ArrayList<>();
        // Index 0 of each event array holds its type name.
        for (JSONArray e : d.service.tripRecorder.events) {
            types.add(e.getString(0));
        }
        // Turn is the GPS corner and Corner its gyro confirmation; the GPS-only fast start is
        // not an Accel event.
        assertEquals(Arrays.asList("Turn", "Corner", "Brake"), types);
        JSONArray corner = d.service.tripRecorder.events.get(1);
        JSONArray brake = d.service.tripRecorder.events.get(2);
        // The remaining event fields are read by position, so changing the layout of the event
        // arrays breaks these checks.
        assertEquals(3, corner.getInt(2));
        assertTrue(corner.getDouble(5) >= 70 && corner.getDouble(5) < 120);
        assertEquals(2, brake.getInt(2));
        assertEquals(0.42, brake.getDouble(3), 0.001);
        assertEquals(20, brake.getInt(4));
    }

    @Test
    public void endsTheTripOnManualStopAndSavesIt() throws Exception {
        AppServices.getDataStore().setUserId(7);
        RecDrive d = new RecDrive().start(new Intent());
        d.drive();
        d.command("stop_driving_manual");
        d.stopTask();
        assertTrue(shadowOf(d.service).isStoppedBySelf());
        // The saved trip is read only after the service has been destroyed.
        d.controller.destroy();

        TripData trip = AppServices.getDataStore().getLatestTrip();
        long start = d.service.tripStartMillis;
        assertEquals(start, trip.getStartTime());
        // 183000 ms is 183 seconds, the length of the drive that d.drive() feeds.
        assertEquals(183000, trip.getDuration());
        assertEquals(d.metres / 1609.34, trip.getDistance(), 0.01);
        // Two event groups hold one event each, and group 1 has no entry at all rather than an
        // empty one.
        assertEquals(1, trip.getEvents().get(2).size());
        assertEquals(1, trip.getEvents().get(3).size());
        assertNull(trip.getEvents().get(1));
        int[] s = trip.getScores();
        assertEquals(100, s[0]);
        assertTrue(s[1] < 100);
        // Below 50 mph only city counts: 0.3 accel + 0.3 brake + 0.2 corner + 0.2 speeding.
        assertEquals((int) (0.3f * s[0] + 0.3f * s[1] + 0.2f * s[2] + 0.2f * s[3]), trip.getMainScore());

        // The GPS trail archive is named after the trip's start millis, and its prefs entry under
        // the same name holds a "crc_code".
        String zip = "gpst_" + start + ".zip";
        assertTrue(AppServices.getDataStore().fileExists(zip, false));
        assertTrue(AppServices.getDataStore().getPref(zip).contains("crc_code"));
        List<String> uploads = new ArrayList<>();
        Intent gm = null;
        // Drains every started service intent; upload requests carry the file name in "f_name",
        // and the order in which they were started is kept.
        for (Intent i; (i = shadowOf(d.app).getNextStartedService()) != null; ) {
            if ("com.pririvia.aad".equals(i.getAction())) {
                uploads.add(i.getStringExtra("f_name"));
            } else if ("com.pririvia.core.dt.GM.UP_BY_T".equals(i.getAction())) {
                gm = i;
            }
        }
        // The trail zip is queued first, then the session JSON file.
        assertEquals(zip, uploads.get(0));
        assertTrue(uploads.get(1).startsWith("MyEventsJson_"));
        String session = new String(java.nio.file.Files.readAllBytes(
                new java.io.File(AppServices.getDataStore().resolvePath(uploads.get(1))).toPath()));
        // The session file records the same start millis under "startDT_TS".
        assertTrue(session.contains("\"startDT_TS\":" + start));
        // The end location sent with the GM intent has the latitude of the last fix.
        LatLng end = gm.getParcelableExtra("com.pririvia.core.dt.GM.EXTRA_LO_KEY");
        assertEquals(d.lat, end.latitude, 1e-9);

        // The end point is stored longitude first: -75 before 40.
        assertEquals(-75, Float.parseFloat(d.service.tripRecorder.locationStrings.get(0)), 0.1);

        assertEquals(1, d.local("stop_trip_manual").size());
        assertTrue(d.app.registerReceiver(null, new IntentFilter(hooks.getTripStoppedAction(d.app))) != null);
        assertTrue(shadowOf(d.sensors).getListeners().isEmpty());
        // After the stop, the wake lock is released along with every sensor listener.
        assertTrue(!((PowerManager.WakeLock) ReflectionHelpers.getField(d.service, "wakeLock")).isHeld());
    }

    @Test
    public void addsTheRouteFromWhereTheLastTripEnded() throws Exception {
        // A stored end point from an earlier trip makes the service fetch a route from there to
        // the new trip's start.
        AppServices.getDataStore().setLastTrackedLocation(new DrvLocation(39.99, -75.01, 0));
        RecDrive d = new RecDrive().start(new Intent());
        d.seconds(15, 13.4f, 0, 0);
        // The route arrives asynchronously, so the test polls until routeResult is set.
        assertTrue(TestSteps.waitFor(() -> d.service.routeResult != null));
        RouteFetchTask.RouteResult route = d.service.routeResult;
        assertEquals(39.99, route.getPoints().get(0).latitude, 1e-6);
        assertTrue(route.getDistance() > 1900 && route.getDistance() < 2100);
        d.seconds(30, 13.4f, 0, 0);
        d.seconds(9, 0, 0, 0);
        d.command("stop_driving_manual");
        d.stopTask();

        TripData trip = AppServices.getDataStore().getLatestTrip();
        // The saved trip's compensation holds one entry per route point.
        assertEquals(route.getPoints().size(), trip.getCompensation().size());
        assertEquals(route.getDistance(), trip.getCompensationDistance(), 0.01);
        // The trip's start time is moved back by the route's duration, which is in seconds and so
        // is multiplied by 1000.
        assertEquals(d.service.tripStartMillis - route.getDuration() * 1000, trip.getStartTime());
        // The saved distance is the driven metres plus the route distance, converted to miles.
        assertEquals((d.metres + route.getDistance()) / 1609.34, trip.getDistance(), 0.01);
    }

    @Test
    public void givesUpTheRouteAfterFiveTries() throws Exception {
        // No trip ended before, so each fetch comes back empty and the next fix tries again.
        RecDrive d = new RecDrive().start(new Intent());
        // Feeds at least 20 fixes and at most 200, stopping once routeAttempts reaches 5; the
        // sleep gives each fetch time to return between fixes.
        for (int i = 0; i < 20 || i < 200 && (int) ReflectionHelpers.getField(d.service, "routeAttempts") < 5; i++) {
            d.second(10, 0, 0);
            Thread.sleep(20);
        }
        // Exactly 5 even after extra fixes, so no attempt follows the fifth.
        assertEquals(5, (int) ReflectionHelpers.getField(d.service, "routeAttempts"));
        assertNull(d.service.routeResult);
    }

    @Test
    public void replaysARecordedTripWithTheQoolExtra() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            // Each row moves latitude on by 0.0001, so the 20th row (i = 19) is at 40.0019.
            rows.append(40 + i * 0.0001).append(",-75.0,10,5,13.4\n");
        }
        AppServices.getDataStore().writeText("replay_trip.csv", rows.toString(), false);
        // The "qool" extra makes the service replay replay_trip.csv instead of waiting for live
        // fixes.
        RecDrive d = new RecDrive().start(new Intent().putExtra("qool", true));
        for (int i = 0; i < 22; i++) {
            // 22 one-second steps leave time for all 20 rows plus the end of the replay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(d.service.replayFinished);
        assertEquals(20, d.service.trailRecorder.sampleCount);
        assertEquals(40.0019, d.service.lastLocation.getLatitude(), 1e-9);
        // Each of the 20 replayed rows counts once in the speed histogram.
        assertEquals(20, d.service.metrics.getSpeedHistogramTotal());
    }

    @Test
    public void writesTheDebugSummaryWithTheSpeedingRuns() throws Exception {
        RecDrive d = new RecDrive().start(new Intent());
        // 33.5 m/s × 2.23694 ≈ 74.9 mph, so these 40 seconds are one run above 70 mph.
        d.seconds(20, 33.5f, 0, 0);
        d.seconds(20, 33.5f, 0, 0);
        d.seconds(10, 20, 0, 0);
        d.seconds(10, 0, 0, 0);
        d.command("stop_driving_manual");
        d.stopTask();
        // The debug file is named after the trip start formatted as MM_dd_HH_mm_, followed by
        // "deb.txt".
        String name = new SimpleDateFormat("MM_dd_HH_mm_").format(d.service.tripRecorder.tripStart) + "deb.txt";
        String deb = new String(Files.readAllBytes(Paths.get(AppServices.getDataStore().resolvePath(name))));
        // One run over 70 mph: the candidate rate per 100 miles is not zero.
        String line = deb.substring(deb.indexOf("#SpdPer100Miles(Cand): ")).split("\\R")[0];
        assertNotEquals(deb, "#SpdPer100Miles(Cand): 0.0", line);
    }

    @Test
    public void aTripThatFailsToEndDoesNotBlockTheNextOne() {
        RecDrive d = new RecDrive().start(new Intent());
        d.seconds(20, 13.4f, 0, 0);
        // A trail without points and no earlier trip: the trip has no location and is not saved.
        d.service.trailRecorder = new GpsTrailRecorder(d.app);
        d.command("stop_driving_manual");
        d.stopTask();
        assertNull(AppServices.getDataStore().getLatestTrip());

        // The same RecDrive starts a second trip after the failed one.
        d.start(new Intent());
        d.seconds(20, 13.4f, 0, 0);
        d.seconds(10, 0, 0, 0);
        d.command("stop_driving_manual");
        d.stopTask();
        // The latest saved trip is the second one, so the failure left nothing behind that blocks
        // it.
        assertEquals(d.service.tripStartMillis, AppServices.getDataStore().getLatestTrip().getStartTime());
    }

    @Test
    public void aSecondTripOnTheTrailRecorderUploadsOnlyItsOwnSensorSamples() throws Exception {
        RecDrive d = new RecDrive().start(new Intent());
        d.seconds(5, 10, 0, 0);
        GpsTrailRecorder trail = d.service.trailRecorder;
        // The first argument to stop appears in the archive name, giving gpst_1.zip.
        trail.stop(1, 5);
        assertTrue(accelSamples("gpst_1.zip").length() > 0);
        trail.start(2);
        // A second start and stop with no new fixes writes an archive with no accelerometer
        // samples, so samples from the first trip are not carried over.
        trail.stop(2, 5);
        assertEquals(0, accelSamples("gpst_2.zip").length());
    }

    /**
     * Reads gpstrail.txt from the archive and returns StreamingData.AccelStreamingData.
     */
    private static JSONArray accelSamples(String zip) throws Exception {
        try (ZipFile z = new ZipFile(AppServices.getDataStore().resolvePath(zip))) {
            String text = new String(z.getInputStream(z.getEntry("gpstrail.txt")).readAllBytes(), "UTF-8");
            return new JSONObject(text).getJSONObject("StreamingData").getJSONArray("AccelStreamingData");
        }
    }

    @Test
    public void replayFeedsTheAccelerometerSamplesToTheDetector() {
        RecDrive d = new RecDrive().start(new Intent().putExtra("qool", true));
        d.seconds(2, 10, 0, 0);
        // Two seconds of replay deliver 20 accelerometer samples to the detector.
        assertEquals(20, (int) ReflectionHelpers.getField(d.service.accelDetector, "count"));
    }
}
