package com.priritra.mobilegateway.driveapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.gateway.data.LeaderboardData;
import com.priritra.mobilegateway.driveapp.io.network.light.LightRequests;
import com.priritra.mobilegateway.driveapp.io.network.light.request.AvatarsUpdateRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.AvatarsUpdateResponse;
import com.priritra.mobilegateway.driveapp.io.network.light.request.EnrollmentStatusRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.RankingRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.RankingResponse;
import com.priritra.mobilegateway.driveapp.io.network.light.request.RegisterRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.SystemFlaggingRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.TipsRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.TipsResponse;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.v3.model.BaseTripData;
import com.pririvia.v3.model.DrvLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Tips, avatars, ranking, system flagging, logo and icon. */
@RunWith(DriveTestRunner.class)
public class AppSyncTest {
    private static final long MIN = 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        stubserver.StubServer.start().reset();
        TestSteps.register();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private long nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
    }

    @Test
    public void tipsAreFetchedStoredAndLoadedAsTheVocabulary() {
        TipsManager.startCheck(app, false);
        assertTrue(TestSteps.pump(() -> AppServices.getDataStore().getTipsVersion() == 3
                && TestSteps.stopped(TipsManager.class), TipsManager.class));
        assertEquals("Ease off the start", AppServices.getConfigurationApi().getVocabulary(app).get("accel").get(0).getTitle());
        assertTrue(nextAlarm() >= System.currentTimeMillis() + 24 * 60 * MIN - MIN);
    }

    @Test
    public void tipsStatusesReschedule() {
        TipsManager tips = Robolectric.buildService(TipsManager.class).create().get();
        AppServices.getDataStore().setTipsVersion(5);
        tips.handleResponse(tipsAnswer("{\"status\":3,\"version\":3}"));
        assertEquals(0, AppServices.getDataStore().getTipsVersion());
        tips.handleResponse(tipsAnswer("{\"status\":0,\"message\":\"later\"}"));
        assertTrue(nextAlarm() < System.currentTimeMillis() + 31 * MIN);
        tips.handleResponse(new TipsResponse(2));
        assertTrue(nextAlarm() < System.currentTimeMillis() + 11 * MIN);
        tips.handleResponse(tipsAnswer("{\"status\":2,\"version\":3}"));
        assertTrue(nextAlarm() > System.currentTimeMillis() + 23 * 60 * MIN);
    }

    private static TipsResponse tipsAnswer(String body) {
        TipsResponse r = new TipsResponse(-1);
        r.parseBody(body);
        return r;
    }

    @Test
    public void avatarsAreDownloadedCheckedAndUnpacked() {
        AvatarUpdateManager.startUpdate(app, false);
        assertTrue(TestSteps.pump(() -> AppServices.getDataStore().getAvatarVersion() != 0
                && TestSteps.stopped(AvatarUpdateManager.class), AvatarUpdateManager.class));
        assertTrue(AppServices.getDataStore().getBooleanPref("0.png", false));
        assertTrue(AvatarUpdateManager.hasAvatarImage());
    }

    @Test
    public void anAvatarZipWithAWrongCrcIsRejected() {
        AvatarsUpdateResponse[] got = {null};
        LightRequests.avatarsUpdate(0, app, r -> got[0] = (AvatarsUpdateResponse) r);
        assertTrue(TestSteps.pump(() -> got[0] != null));
        AvatarsUpdateResponse bad = new AvatarsUpdateResponse(-1);
        bad.parseBody("{\"status\":1,\"avatarVersion\":7,\"url\":\"" + got[0].getUrl() + "\",\"crc\":\"1\"}");
        AvatarUpdateManager manager = Robolectric.buildService(AvatarUpdateManager.class).create().get();
        manager.handleResponse(bad);
        assertTrue(TestSteps.pump(() -> shadowOf(manager).isStoppedBySelf()));
        assertEquals(0, AppServices.getDataStore().getAvatarVersion());
        assertFalse(AppServices.getDataStore().getBooleanPref("0.png", false));
    }

    @Test
    public void theRankingIsStoredAndTheNightlyWindowStartsFlaggingAndTheEnrolmentCheck() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = (1 - hour + 36) % 24 - 12;
        TimeZone.setDefault(new SimpleTimeZone(offset * 60 * (int) MIN, "night"));
        RankingManager.startRanking(app, false);
        assertTrue(TestSteps.pump(() -> TestSteps.stopped(RankingManager.class), RankingManager.class));
        assertEquals(3, LeaderboardData.getInstance().getEntries().size());
        long next = AppServices.getDataStore().getNextRankingUpdateTime();
        assertEquals(next, nextAlarm());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next);
        assertTrue(next > System.currentTimeMillis() && at.get(Calendar.HOUR_OF_DAY) >= 1 && at.get(Calendar.HOUR_OF_DAY) < 3);
        assertTrue(TestSteps.pump(() -> TestSteps.seen.contains(SystemFlaggingUpdateService.class.getName())
                && TestSteps.seen.contains(EnrollmentCheckService.class.getName())));
    }

    @Test
    public void aForcedRankingRunSetsTheAlarmAgain() {
        RankingManager.startRanking(app, true);
        assertTrue(TestSteps.pump(() -> TestSteps.stopped(RankingManager.class), RankingManager.class));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(a -> RankingManager.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())));
    }

    @Test
    public void rankingStatusesKeepTheStoredRanking() {
        RankingManager ranking = Robolectric.buildService(RankingManager.class).create().get();
        AppServices.getDataStore().setRankingData("[]");
        for (String body : new String[]{"{\"status\":1,\"ranking\":[]}", "{\"status\":0,\"message\":\"m\"}", "{\"status\":1}"}) {
            RankingResponse r = new RankingResponse(-1);
            r.parseBody(body);
            ranking.handleResponse(r);
        }
        assertEquals("[]", TestSteps.prefs().getString("p_ra_da", null));
        assertTrue(AppServices.getDataStore().getNextRankingUpdateTime() > System.currentTimeMillis());
    }

    @Test
    public void serverTripTypesFlagTheTripsTheUserDidNotFlag() throws Exception {
        long start = System.currentTimeMillis() - 3600000;
        TripData mine = saveTrip(start, false);
        TripData flagged = saveTrip(start - 7200000, true);
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/trip_types").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"phoneData\":{\"id\":" + AppServices.getDataStore().getUserId() + "},\"tripTypes\":["
                    + "{\"startTimeTS\":" + mine.getTripDetectionTime() + ",\"tripType\":1},"
                    + "{\"startTimeTS\":" + flagged.getTripDetectionTime() + ",\"tripType\":2}]}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        SystemFlaggingUpdateService.startUpdate(app);
        assertTrue(TestSteps.pump(() -> AppServices.getDataStore().getTrip(start).getRole() == BaseTripData.UserRole.bus,
                SystemFlaggingUpdateService.class));
        assertEquals(BaseTripData.UserRole.passenger, AppServices.getDataStore().getTrip(start - 7200000).getRole());
    }

    private TripData saveTrip(long start, boolean flaggedByUser) {
        ArrayList<DrvLocation> points = new ArrayList<>(Arrays.asList(new DrvLocation(40.7, -74, 0), new DrvLocation(40.8, -74, 0)));
        TripData trip = AppServices.getHooks().createTripData(start, start + 600000, 5, points.get(0));
        trip.setLocations(points);
        trip.setTripDetectionLocation(points.get(0));
        trip.setScores(80, new int[]{80, 80, 80, 80, 80, 80});
        trip.generateTips(app, 0, 0);
        if (flaggedByUser) {
            trip.setRole(BaseTripData.UserRole.passenger);
            trip.setFlaggedByUser(true);
        }
        AppServices.getDataStore().saveTrip(trip, false);
        return trip;
    }

    @Test
    public void newImageVersionsBringTheLogoAndIcon() {
        assertTrue(TestSteps.pump(TestSteps::logoAndIconSaved));
        assertTrue(AppServices.getDataStore().getBooleanPref("logo.png", false));
        assertTrue(AppServices.getDataStore().getBooleanPref("logo_icon.png", false));
        assertNotNull(com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder.getCoreApi().getLogo(app));
    }

    @Test
    public void imagesWithoutALogoAreApplied() {
        assertTrue(TestSteps.pump(TestSteps::logoAndIconSaved));
        JsonObject config = JsonParser.parseString(AppServices.getDataStore().getServerConfig()).getAsJsonObject();
        JsonObject images = config.getAsJsonObject("data").getAsJsonObject("Images");
        images.remove("Logo");
        images.addProperty("LogoVersion", "new");
        AppServices.getDataStore().setServerConfig(config.toString());
        AppServices.getConfigurationApi().reload();
        AppServices.getConfigurationApi().checkImageVersions();
        assertFalse("new".equals(AppServices.getDataStore().getLogoVersion()));
    }

    @Test
    public void aServerThatStallsFailsTheRequestsInsteadOfHangingThem() throws Exception {
        try (ServerSocket stalled = TestSteps.stalledServer()) {
            String tips = AppServices.getConfigurationApi().getTripTipsUrl();
            AppServices.getDataStore().setServerConfig(AppServices.getDataStore().getServerConfig()
                    .replace(tips.substring(0, tips.lastIndexOf('/')), "http://127.0.0.1:" + stalled.getLocalPort()));
            AppServices.getConfigurationApi().reload();
            BaseRequest[] requests = {new TipsRequest(0), new RankingRequest(), new SystemFlaggingRequest(),
                    new AvatarsUpdateRequest(0), new EnrollmentStatusRequest(),
                    new RegisterRequest("{}", "http://127.0.0.1:" + stalled.getLocalPort() + "/register")};
            assertTrue(TestSteps.endWithin(20, requests));
            for (BaseRequest r : requests) {
                assertEquals(2, r.getResponse().getStatus());
            }
        }
    }

    @Test
    public void anAvatarZipWithAFolderIsUnpacked() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("set/"));
            zip.putNextEntry(new ZipEntry("set/1.png"));
            zip.write(1);
        }
        assertTrue(AppServices.getDataStore().extractZip(bytes.toByteArray()));
        assertTrue(AppServices.getDataStore().getBooleanPref("set/1.png", false));
    }

    @Test
    public void savingTheLogoLeavesNoFileOpen() {
        Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            AppServices.getDataStore().saveImage("logo.png", logo);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 25);
    }
}
