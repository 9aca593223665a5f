/*
 * Tests the end of a trip as run by AppServices.getHooks().onTripEnd. Each test builds a TripData
 * through the hooks, sets its points, scores and driving events, and then calls onTripEnd.
 * Afterwards it reads the latest trip from the data store and checks the tip written for the
 * event. The first test also checks the trip summary and the trip-end notification, and the second
 * checks the empty summary before any trip and a trip carrying a speeding time.
 */
package com.priritra.mobilegateway.driveapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.data.TripSummary;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.pririvia.v3.model.DrvLocation;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

/** The end of a trip: DriveAppHooks builds TripData, writes its tips and saves it. */
@RunWith(DriveTestRunner.class)
public class AppTripEndTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTripEndWritesTheTipsSavesTheTripAndPostsTheNotice() throws Exception {
        // Setting 2 is the one the settings page's trip-ends checkbox controls; turning it on lets
        // the trip-end notification be posted.
        CoreApiHolder.getCoreApi().setSetting(2, true);
        // The trip started an hour ago and lasts 1200000 ms (20 minutes); the 10 passed here comes
        // back below as the summary's 10 miles.
        long start = System.currentTimeMillis() - 3600000;
        ArrayList<DrvLocation> points = new ArrayList<>(Arrays.asList(new DrvLocation(40.7, -74, 0), new DrvLocation(40.8, -74, 0)));
        TripData trip = AppServices.getHooks().createTripData(start, start + 1200000, 10, points.get(0));
        trip.setLocations(points);
        trip.setTripDetectionLocation(points.get(0));
        // The overall score of 60 drives the green-miles figure below, and one sub-score is set
        // low next to a single Corner event.
        trip.setScores(60, new int[]{90, 90, 40, 90, 90, 90});
        LinkedList<JSONArray> events = new LinkedList<>();
        events.add(new JSONArray("[\"Corner\",\"01-02-2020,10:00:00\",2,0.5,30,0,40.7,-74.0]"));
        trip.fillWithEvents(events);

        // Called with an empty map, zeros and a null last argument; the saved trip is then read
        // back rather than the local object.
        AppServices.getHooks().onTripEnd(new HashMap(), trip, app, 0, 0, null);

        TripData saved = AppServices.getDataStore().getLatestTrip();
        assertEquals(start, saved.getStartTime());
        // The tip text is the failure message, so a mismatch shows what was actually written.
        assertTrue(saved.getTips()[3].getTip(), saved.getTips()[3].getTip().contains("1 sharp turn(s)"));
        // Miles first, green miles (60% of 10) second.
        TripSummary summary = CoreApiHolder.getCoreApi().getTripSummary(app);
        assertEquals(10f, summary.getMiles(), 0.01);
        assertEquals(6f, summary.getGreenMiles(), 0.01);
        assertEquals(1, summary.getTripCount());

        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent carries the trip's start time under b_k_s_t_y_t, the
        // same key home uses to open a trip.
        assertEquals(start, shadowOf(notice.contentIntent).getSavedIntent().getLongExtra("b_k_s_t_y_t", 0));
    }

    @Test
    public void beforeTheFirstTripTheSummaryHasNoTipAndATripWithoutPointsIsSavedWithItsSpeedingTime() throws Exception {
        // Before any trip the summary has no tip and a trip count of 0.
        TripSummary empty = CoreApiHolder.getCoreApi().getTripSummary(app);
        assertNull(empty.getTip());
        assertEquals(0, empty.getTripCount());

        long start = System.currentTimeMillis() - 3600000;
        ArrayList<DrvLocation> points = new ArrayList<>(Arrays.asList(new DrvLocation(40.7, -74, 0)));
        TripData trip = AppServices.getHooks().createTripData(start, start + 1200000, 10, points.get(0));
        // It keeps its end location, as a stored trip read back with no points does.
        trip.setLocations(points);
        // Clearing the list after it is set is how this test reaches the trip-without-points case
        // in its name.
        points.clear();
        trip.setScores(60, new int[]{90, 90, 90, 90, 40, 90});
        LinkedList<JSONArray> events = new LinkedList<>();
        events.add(new JSONArray("[\"ExSpeed\",\"01-02-2020,10:00:00\",2,0,80,0,40.7,-74.0]"));
        trip.fillWithEvents(events);

        // The 120 passed here is the speeding time, and the tip at index 4 must report it as "You
        // drove for 120 sec at speed".
        AppServices.getHooks().onTripEnd(new HashMap(), trip, app, 120, 0, null);

        TripData saved = AppServices.getDataStore().getLatestTrip();
        assertEquals(start, saved.getStartTime());
        assertTrue(saved.getTips()[4].getTip(), saved.getTips()[4].getTip().contains("You drove for 120 sec at speed"));
    }
}
