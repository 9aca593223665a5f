/*
 * Robolectric UI tests for the home screen, SideMenuActivity, and the pages its side menu swaps
 * into content_frame. UiSteps.setUp runs before each test. Most tests register and finish the
 * wizard, end trips through TestSteps.trip and endTrip, open home, and then check view text,
 * visibility and the activities started. ShadowLooper.idleMainLooper runs after clicks so that
 * fragment transactions and posted work finish before the checks. The other cases covered are an
 * unregistered user being sent to sign-in, intents that open a trip or the in-trip screen, empty
 * states, sorting, settings storage and the about links.
 */
package com.priritra.mobilegateway.driveapp.ui;

import static com.priritra.mobilegateway.driveapp.TestSteps.endTrip;
import static com.priritra.mobilegateway.driveapp.TestSteps.trip;
import static com.priritra.mobilegateway.driveapp.ui.UiSteps.home;
import static com.priritra.mobilegateway.driveapp.ui.UiSteps.started;
import static com.priritra.mobilegateway.driveapp.ui.UiSteps.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.*;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.priritra.mobilegateway.driveapp.ui.activities.*;
import com.priritra.mobilegateway.driveapp.ui.home.*;
import com.pririvia.io.storage.BasicBtDeviceInfo;
import com.pririvia.io.storage.BtStatisticCollector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 9: home with the side menu, the welcome page, recent trips, driver report, settings and about. */
@RunWith(DriveTestRunner.class)
public class UiHomeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        UiSteps.setUp();
    }

    /**
     * Returns the class of whatever fragment currently fills content_frame; it expects one to be
     * there.
     */
    private static Class<?> page(SideMenuActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
    }

    @Test
    public void sideMenuSwapsThePagesTogglesAndShowsBadges() {
        UiSteps.registerAndFinishWizard();
        // In TestSteps.trip the arguments are start, minutes, distance and score, as the welcome
        // test below shows: 25 minutes reads as "25:00" and 12.5 as "12.50".
        endTrip(trip(System.currentTimeMillis() - 3600000, 20, 12.5, 80));
        SideMenuActivity home = home();
        home.findViewById(R.id.menu_button).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertEquals("1", text(home, R.id.notification_trips_text)); // one new trip

        // The three arrays run in parallel: clicking items[i] must show pages[i] with title
        // titles[i]. home_button comes last so the loop ends back on the welcome page.
        int[] items = {R.id.driverreport_button, R.id.recenttrips_button, R.id.settings_button, R.id.about_button, R.id.home_button};
        Class<?>[] pages = {DriverReportFragment.class, RecentTripsFragment.class, SettingsFragment.class, AboutFragment.class, WelcomeFragment.class};
        String[] titles = {AppServices.getConfigurationApi().getDriverReportAlias().toUpperCase(), "RECENT TRIPS",
                home.getString(R.string.settings_title), "ABOUT", "WELCOME"};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            // Lets the fragment transaction from the click commit before the page is read.
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], page(home));
            assertEquals(titles[i], text(home, R.id.title));
            // Choosing any page also closes the menu.
            assertFalse(home.getSlidingMenu().isMenuShowing());
        }
        home.findViewById(R.id.contactus_button).performClick();
        // Contact us starts a separate activity instead of swapping a page.
        assertEquals(ContactUsActivity.class.getName(), started(home));
    }

    @Test
    public void unregisteredUserIsSentToSignIn() {
        SideMenuActivity home = home();
        // Without registration, home starts sign-in and finishes itself.
        assertEquals(SsoLoginActivity.class.getName(), started(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void tripExtraOpensTheTripAndTripStartOpensTheInTripScreen() {
        UiSteps.registerAndFinishWizard();
        long start = endTrip(trip(System.currentTimeMillis() - 3600000, 20, 12.5, 80)).getStartTime();
        // The trip-end notice opens home with the trip's key.
        Intent notice = new Intent(app, SideMenuActivity.class).putExtra("b_k_s_t_y_t", start);
        // setup drives the activity through create, start and resume with the notice intent.
        ActivityController<SideMenuActivity> controller = Robolectric.buildActivity(SideMenuActivity.class, notice).setup();
        Intent trip = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(YourTripActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(start, trip.getLongExtra("b_k_s_t_y_t", 0));
        // Turning the phone does not open the trip again.
        SideMenuActivity home = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        // After recreation the same intent must not start the trip screen a second time.
        assertNull(shadowOf(home).getNextStartedActivity());
        // A screen that closes after home is back does not take home's place as the current screen.
        ActivityController<FAQActivity> faq = Robolectric.buildActivity(FAQActivity.class).setup().pause();
        // The order matters: FAQ is paused, home is paused and resumed, and only then is FAQ
        // stopped and destroyed; home must still receive the broadcast below.
        controller.pause().resume();
        faq.stop().destroy();

        // A sticky broadcast named after the package plus ".TRIP_STARTED" makes home open
        // InTripScreen, which gets the t_st_t value passed through unchanged.
        app.sendStickyBroadcast(new Intent(app.getPackageName() + ".TRIP_STARTED").putExtra("t_st_t", 1234L));
        ShadowLooper.idleMainLooper();
        Intent inTrip = shadowOf(home).getNextStartedActivity();
        assertEquals(InTripScreen.class.getName(), inTrip.getComponent().getClassName());
        assertEquals(1234L, inTrip.getLongExtra("t_st_t", 0));
    }

    @Test
    public void welcomePageShowsTripStatsLeaderboardCallUsAndBluetoothChoice() {
        UiSteps.registerAndFinishWizard();
        TripData last = endTrip(trip(System.currentTimeMillis() - 3600000, 25, 12.5, 80));
        RankingManager.startRanking(app, true);
        AvatarUpdateManager.startUpdate(app, true);
        // Polls until three ranking entries are stored and an avatar image exists, so the
        // leaderboard row can show a third name.
        assertTrue(TestSteps.pump(() -> AppServices.getDataStore().getRankingList().size() == 3
                && AvatarUpdateManager.hasAvatarImage(), RankingManager.class, AvatarUpdateManager.class));
        // The trip recorder has finished gathering Bluetooth statistics: one car kit.
        BtStatisticCollector bt = new BtStatisticCollector();
        bt.incrementTrips();
        bt.updateDevice(new BasicBtDeviceInfo("00:11:22:33:44:55", "My Car", false));
        // With a car kit recorded and Bluetooth marked registered, home is expected to offer the
        // device choice popup.
        AppServices.getDataStore().setBtRegistered(true);

        SideMenuActivity home = home();
        // Joining the values with "|" shows every field in one failure message. Distance has two
        // decimals ("12.50"), miles one ("12.5"), and green is 80% of 12.5 = "10.0". The tip is
        // the trip's first tip and name3 is the third leader's screen name.
        String[] shown = {text(home, R.id.distance), text(home, R.id.duration), text(home, R.id.miles),
                text(home, R.id.trips), text(home, R.id.green), text(home, R.id.tip), text(home, R.id.name3)};
        String[] expected = {"12.50", "25:00", "12.5", "1", "10.0", last.getTips()[0].getTip(),
                AppServices.getDataStore().getRankingList().get(2).getScreenName()};
        assertEquals(String.join("|", expected), String.join("|", shown));
        assertEquals(AppServices.getConfigurationApi().getHomePageBannerUrl(),
                shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());

        // The popup is found under the fragment tag "dialog" and names the device from the
        // collected statistics.
        BluetoothPopupFragment popup = (BluetoothPopupFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("My Car", text(popup.getView(), R.id.bt_signature));
        popup.getView().findViewById(R.id.yes_button).performClick();
        assertTrue(AppServices.getDataStore().isBtSensing()); // chosen: not offered again

        home.findViewById(R.id.lasttripcontainer).performClick();
        // The last-trip panel opens that trip using its start time as the key.
        assertEquals(last.getStartTime(), shadowOf(home).getNextStartedActivity().getLongExtra("b_k_s_t_y_t", 0));
        home.findViewById(R.id.virtualleaderboardcontainer).performClick();
        assertEquals(LeaderboardActivity.class.getName(), started(home));

        home.findViewById(R.id.callusbar_bg).performClick();
        AlertDialog callUs = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppServices.getConfigurationApi().getCallUsMessage(), shadowOf(callUs).getMessage().toString());
        // Accepting the call-us dialog starts a dial intent to the configured carrier phone.
        callUs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AppServices.getConfigurationApi().getCarrierPhone(), dial.getDataString());

        home.findViewById(R.id.driverreport_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DriverReportFragment.class, page(home));
        // Back from a side-menu page returns to the welcome page instead of leaving home.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(WelcomeFragment.class, page(home));
    }

    @Test
    public void aTurnedWelcomePageShowsTheLastTripAgain() {
        UiSteps.registerAndFinishWizard();
        endTrip(trip(System.currentTimeMillis() - 3600000, 25, 12.5, 80));
        // WelcomeFragment is hosted in a plain FragmentActivity so that recreation tests only the
        // fragment's own restoring of the last trip.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WelcomeFragment()).commit();
        ShadowLooper.idleMainLooper();
        host.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("12.50", text(host.get(), R.id.distance));
    }

    @Test
    public void noTripsFewerThanThreeLeadersAndLocationOffShowTheirStates() {
        UiSteps.registerAndFinishWizard();
        // Only two leaders are stored and GPS is turned off before home opens.
        AppServices.getDataStore().setRankingData("[{\"driver_rank\":1,\"screen_name\":\"A\"},{\"driver_rank\":2,\"screen_name\":\"B\"}]");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        SideMenuActivity home = home();
        // With no trips the stats scroll view is gone, and with fewer than three leaders the
        // leaderboard stub is shown instead.
        assertEquals(View.GONE, home.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.leaderboard_stub).getVisibility());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(DriveHelper.getLocationWarning(home), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the location warning opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        home.findViewById(R.id.recenttrips_button).performClick();
        ShadowLooper.idleMainLooper();
        // With no trips the recent-trips list and the second report wrapper are both hidden.
        assertEquals(View.GONE, home.findViewById(R.id.listView).getVisibility());
        home.findViewById(R.id.driverreport_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, home.findViewById(R.id.report_wrapper_layout_2).getVisibility());
    }

    /** Home, with the given side-menu page opened. */
    private static SideMenuActivity open(int menuButton) {
        // Idles after the click so the chosen page's views exist when the caller looks them up.
        SideMenuActivity home = home();
        home.findViewById(menuButton).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static long[] rows(ListView list) { // the trips' keys, top row first
        long[] keys = new long[list.getAdapter().getCount()];
        // Each adapter item is a Cursor at row i, and column 1 is read as the trip's start-time
        // key.
        for (int i = 0; i < keys.length; i++) keys[i] = ((Cursor) list.getAdapter().getItem(i)).getLong(1);
        return keys;
    }

    @Test
    public void recentTripsSortByEachKeyAndOpenATrip() {
        UiSteps.registerAndFinishWizard();
        long now = System.currentTimeMillis();
        // Trip a is oldest, shortest (10) and best rated (90); b is 30 long and rated 50; c is
        // newest, 20 long and rated 70. By date newest first this gives c, b, a; by distance b, c,
        // a; by rating a, c, b.
        long a = endTrip(trip(now - 3 * 3600000, 20, 10, 90)).getStartTime();
        long b = endTrip(trip(now - 2 * 3600000, 40, 30, 50)).getStartTime();
        long c = endTrip(trip(now - 3600000, 30, 20, 70)).getStartTime();
        SideMenuActivity home = open(R.id.recenttrips_button);
        ListView list = home.findViewById(R.id.listView);
        assertEquals(0, CoreApiHolder.getCoreApi().getNewTripCount()); // the new-trips badge is read

        assertArrayEquals(new long[]{c, b, a}, rows(list));
        home.findViewById(R.id.sorting_distance).performClick();
        assertArrayEquals(new long[]{b, c, a}, rows(list));
        home.findViewById(R.id.sorting_rating).performClick();
        assertArrayEquals(new long[]{a, c, b}, rows(list));
        home.findViewById(R.id.sorting_date).performClick();
        assertArrayEquals(new long[]{c, b, a}, rows(list));

        // Row 1 in date order is trip b, so b's key must be passed to the trip screen.
        shadowOf(list).performItemClick(1);
        assertEquals(YourTripActivity.class.getName(), started(home));
        assertEquals(b, shadowOf(home).getNextStartedActivity().getLongExtra("b_k_s_t_y_t", 0));
    }

    @Test
    public void driverReportShowsTheReportPageAndTheTip() {
        UiSteps.registerAndFinishWizard();
        TripData trip = endTrip(trip(System.currentTimeMillis() - 3600000, 20, 12.5, 80));
        SideMenuActivity home = open(R.id.driverreport_button);
        WebView web = home.findViewById(R.id.webView);
        // Only the page prefix is checked, since the full loaded URL may carry more after it.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://localhost/pages/driver_report"));
        assertEquals(trip.getTips()[0].getTip(), text(home, R.id.report_tip));
    }

    @Test
    public void settingsAreStoredAndThePopupShowsWhenTripsWait() {
        UiSteps.registerAndFinishWizard();
        // With six trips waiting to be sent, the settings page shows a popup whose title includes
        // the count.
        AppServices.getDataStore().setUnsentTripCount(6);
        SideMenuActivity home = open(R.id.settings_button);
        DialogFragment popup = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(text(popup.getView(), R.id.title).contains("6"));

        // Checkbox i maps to setting i + 1: cellular data 1, trip ends 2, earned badges 3. Each
        // box starts at the stored value, and a click must update the stored value to match.
        int[] boxes = {R.id.cellular_data_checkbox, R.id.trip_ends_checkbox, R.id.earned_badges_checkbox};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = home.findViewById(boxes[i]);
            assertEquals(CoreApiHolder.getCoreApi().getSetting(i + 1), box.isChecked());
            box.performClick();
            assertEquals(box.isChecked(), CoreApiHolder.getCoreApi().getSetting(i + 1));
        }
    }

    @Test
    public void aboutOpensEachScreenTheStorePageAndShowsTheVersion() {
        UiSteps.registerAndFinishWizard();
        SideMenuActivity home = open(R.id.about_button);
        assertEquals("Version 1.0", text(home, R.id.version));
        // Each pair holds a button id and the activity that button must start.
        Object[][] buttons = {{R.id.faq, FAQActivity.class}, {R.id.privacy_policy, PolicyActivity.class},
                {R.id.terms, TermsActivity.class}, {R.id.contact_us, ContactUsActivity.class},
                {R.id.feedback, FeedbackActivity.class}, {R.id.unenroll, UnEnrollActivity.class}};
        for (Object[] b : buttons) {
            home.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), started(home));
        }
        home.findViewById(R.id.rate_appstore).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens the store's details link for this package.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }
}
