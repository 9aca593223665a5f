/*
 * Robolectric tests for three trip screens. The in-trip screen starts trip recording, shows the
 * distance and speed sent to it over a local broadcast, ignores Back, dials for help and closes
 * when the trip stops. The trip details screen shows a stored trip, flags it as driven by a
 * passenger and opens its route. The route screen draws the trip on the map and saves the
 * compensation it fetches. Each test stores its own trip through ScreenSupport and builds the
 * activity with or without the extra that names that trip's start time.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.pririvia.app.AppController;
import com.pririvia.co.trip.TripRecorderService;
import com.pririvia.v3.model.BaseTripData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 10, jobs 1-3: the in-trip screen, a trip's details and flagging, and its route on the map. */
@RunWith(DriveTestRunner.class)
public class ScreenTripTest {
    @Before
    public void setUp() {
        // Clears any local receivers left from an earlier test, so a broadcast here reaches only
        // this test's screens.
        TestSteps.forgetLocalReceivers();
    }

    @Test
    public void showsTripDataIgnoresBackDialsForHelpAndClosesOnTripStop() {
        // The start time is 61 seconds in the past, so the duration clock should read 01:00 or a
        // few seconds more.
        InTripScreen screen = Robolectric.buildActivity(InTripScreen.class,
                new Intent().putExtra("t_st_t", System.currentTimeMillis() - 61000)).setup().get();
        Intent started;
        // The screen may start other services first; started services are taken in order until the
        // one for TripRecorderService is reached.
        do {
            started = shadowOf(screen).getNextStartedService();
        } while (!TripRecorderService.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("start_reporting_data", started.getAction());

        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("update_trip_data")
                .putExtra("b_k_distance", 12.36f).putExtra("b_k_speed", 57.9f));
        // The broadcast is delivered on the main looper, so it must run before the text views are
        // read.
        ShadowLooper.idleMainLooper();
        // The expected text is built with the same default-locale format, so the decimal separator
        // matches whatever the screen writes.
        assertEquals(String.format("%.1f", 12.36f), ((TextView) screen.findViewById(R.id.textView4)).getText().toString());
        // A speed of 57.9 is shown as 57: the fraction is cut off, not rounded up to 58.
        assertEquals("57", ((TextView) screen.findViewById(R.id.textView6)).getText().toString());
        // Sixty-one seconds after the start gives 01:01; the pattern allows any second from 00 to
        // 09 in case the run is slow.
        assertTrue(((TextView) screen.findViewById(R.id.duration)).getText().toString().matches("01:0\\d"));

        // Back during a trip must not close the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.call_for_help).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only the positive button of the confirmation dialog leads to the dial intent, so help is
        // never dialled on the first tap.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:911", dial.getDataString());

        // The trip-stopped action comes from the app's callbacks and goes out as a global
        // broadcast, not a local one.
        screen.sendBroadcast(new Intent(AppController.getInstance().getComponents().getCallbacks().getTripStoppedAction(screen)));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClosedInTripScreenStopsItsClock() {
        ActivityController<InTripScreen> controller = Robolectric.buildActivity(InTripScreen.class).setup();
        TextView duration = controller.get().findViewById(R.id.duration);
        // Destroying the activity after its clock has started stands in for a rotation or a close.
        controller.pause().stop().destroy(); // e.g. the phone is turned
        // The text is blanked after destroy; had the clock kept ticking, the three idle seconds
        // would fill it again.
        duration.setText("");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("", duration.getText().toString());
    }

    private static String text(YourTripActivity a, int id) {
        // Reads the text of a view on the given screen by its id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTripFlagsItAsPassengerAndOpensItsRoute() {
        // The start is cut to whole seconds and then taken one hour back, e.g. now 5,000,123,456
        // ms gives 5,000,123,000 and then 4,996,523,000. The stored trip's key and the extra
        // therefore match exactly.
        long start = System.currentTimeMillis() / 1000 * 1000 - 3600000;
        ScreenSupport.storeTrip(start);
        YourTripActivity screen = Robolectric.buildActivity(YourTripActivity.class,
                new Intent().putExtra("b_k_s_t_y_t", start)).setup().get();
        // The distance is expected with two decimals in the default locale, unlike the one decimal
        // on the in-trip screen.
        assertEquals(String.format("%.2f", 3.456f), text(screen, R.id.distance));
        assertEquals("10:00", text(screen, R.id.duration));
        assertEquals("MIN", text(screen, R.id.durationunits));
        assertEquals("81", text(screen, R.id.ratingnumber));
        assertTrue(text(screen, R.id.date).length() > 0 && text(screen, R.id.summary_tip).length() > 0);
        // Each of the four score bars must contain a full-bar view.
        for (int bar : new int[] {R.id.bar1_container, R.id.bar2_container, R.id.bar3_container, R.id.bar4_container}) {
            assertTrue(((ViewGroup) screen.findViewById(bar)).findViewById(R.id.bar_full) != null);
        }
        // Before any flag is set, the flag caption is expected to be blank.
        assertEquals("", text(screen, R.id.flag_caption_txt));

        screen.findViewById(R.id.flag).performClick();
        // flagDialog is read straight from the activity, so the option is clicked inside the
        // dialog it opened.
        screen.flagDialog.findViewById(R.id.option_passenger).performClick();
        assertEquals(screen.getString(R.string.role_passenger), text(screen, R.id.flag_caption_txt));
        // The flag is checked through ScreenSupport.pump instead of being read straight away, and
        // the result of pump must be true.
        assertTrue(ScreenSupport.pump(() -> AppServices.getDataStore().getTrip(start).isFlaggedByUser()));
        assertEquals(BaseTripData.UserRole.passenger, AppServices.getDataStore().getTrip(start).getRole());
        // Besides the local flag, the flag must also appear in the trip updates queued for the
        // server: an entry with this start time and a tripType of 7.
        assertTrue(AppServices.getDataStore().getTripUpdates().toJson().toString()
                .contains("{\"startTimeTS\":" + start + ",\"tripType\":7}"));

        screen.findViewById(R.id.trip_route_btn).performClick();
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(TripRouteActivity.class.getName(), route.getComponent().getClassName());
        // The route screen gets the same start time under the extra it reads, which is how it
        // finds the trip.
        assertEquals(start, route.getLongExtra("e_t_s_t", 0));
    }

    @Test
    public void withoutAnExtraItShowsTheLatestTripAndRoutesToThatTrip() {
        long latest = System.currentTimeMillis() / 1000 * 1000 - 3600000;
        // Two trips two hours apart; with no extra, the screen must choose the later one and not
        // the first one stored.
        ScreenSupport.storeTrip(latest - 7200000);
        ScreenSupport.storeTrip(latest);
        YourTripActivity screen = Robolectric.buildActivity(YourTripActivity.class).setup().get();
        screen.findViewById(R.id.trip_route_btn).performClick();
        // The route intent is read only after the main looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals(latest, shadowOf(screen).getNextStartedActivity().getLongExtra("e_t_s_t", 0));
    }

    @Test
    public void drawsSpeedColouredLinesAndMarkersThenFetchesAndSavesTheCompensation() {
        long start = System.currentTimeMillis() / 1000 * 1000 - 3600000;
        ScreenSupport.storeTrip(start);
        TripRouteActivity screen = Robolectric.buildActivity(TripRouteActivity.class,
                new Intent().putExtra("e_t_s_t", start)).setup().get();
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment)).getMap();
        // The two markers show that the route has been drawn; pump is given that condition.
        assertTrue(ScreenSupport.pump(() -> map.getMarkers().size() == 2));

        // Saving the fetched compensation stores the trip again with an earlier start time, so the
        // old key no longer finds it and the latest trip is the saved copy.
        TripData saved = AppServices.getDataStore().getLatestTrip();
        assertTrue(saved.isCompensationFetched() && saved.getCompensation().size() > 1);
        assertTrue(saved.getStartTime() < start);
        assertNull(AppServices.getDataStore().getTrip(start));
        // After the save, the history entry under the new start time is no longer marked new.
        assertFalse(AppServices.getDataStore().getTripHistoryItem(saved.getStartTime()).isNew());

        List<Integer> colours = new ArrayList<>();
        map.getPolylines().forEach(p -> colours.add(p.getColor()));
        int medium = screen.getResources().getColor(R.color.medium_speed);
        int high = screen.getResources().getColor(R.color.high_speed);
        // Three polylines in drawing order: medium speed, then high, then medium again.
        assertEquals(List.of(medium, high, medium), colours);
        List<String> titles = new ArrayList<>();
        map.getMarkers().forEach(m -> titles.add(m.getTitle()));
        // The end marker is added before the start marker, so index 1 below is the start, at
        // latitude 40.69.
        assertEquals(List.of("End", "Start"), titles);
        assertEquals(40.69, map.getMarkers().get(1).getPosition().latitude, 1e-9);
    }

    @Test
    public void withoutATripItSaysTheMapIsNotAvailableAndCloses() {
        TripRouteActivity screen = Robolectric.buildActivity(TripRouteActivity.class).setup().get();
        // The dialog may appear after setup returns, so pump waits for it.
        assertTrue(ScreenSupport.pump(() -> ShadowAlertDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("map is not available.", shadowOf(dialog).getMessage().toString());
        // The neutral button closes the dialog and then the screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
