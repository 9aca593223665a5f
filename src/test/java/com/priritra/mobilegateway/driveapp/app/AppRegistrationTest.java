package com.priritra.mobilegateway.driveapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.io.network.light.request.FeedbackRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.RegisterResponse;
import com.pririvia.app.AppUtils;
import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.SenderService;
import com.pririvia.io.network.light.request.SimpleStatusResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registration (perform_reg) and geolocation (perform_geo), also with no known location. */
@RunWith(DriveTestRunner.class)
public class AppRegistrationTest {

    @Before
    public void setUp() {
        stubserver.StubServer.start().reset();
    }

    @Test
    public void registrationStoresTheDriverFetchesTheConfigAndSendsTheGeolocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        assertEquals(Arrays.asList(100, 101), TestSteps.register());
        assertTrue(AppUtils.isRegistered());
        assertEquals(70, AppServices.getDataStore().getCoInterval());
        assertNotNull(AppServices.getDataStore().getCustomerId());
        assertNotNull(AppServices.getDataStore().getEnrollmentData());
        assertNotNull(AppServices.getConfigurationApi().getCheckEnrollmentUrl());
        // perform_geo ran from the config step: sent, accepted (GPS flag on), the JSON cleared.
        assertTrue(TestSteps.pump(() -> TestSteps.prefs().getBoolean("g_s", false)
                && AppServices.getDataStore().getGeolocationJson() == null));
    }

    @Test
    public void withNoKnownLocationTheGeolocationLeavesTheQueueAndLaterRequestsGoOut() {
        assertEquals(Arrays.asList(100, 101), TestSteps.register());
        // The geolocation request, with no location, is answered status 4 and ends the flow.
        assertTrue(TestSteps.pump(() -> TestSteps.stopped(RegistratorService.class), RegistratorService.class));
        assertFalse(TestSteps.prefs().getBoolean("g_s", true));
        // Its sender's queue empties, so the sender stops and the next request goes out.
        assertTrue(TestSteps.pump(() -> TestSteps.stopped(SenderService.class)));
        List<Integer> answers = new CopyOnWriteArrayList<>();
        NetworkManager.getInstance().sendRequest(new FeedbackRequest("Queue", "after the geolocation", 4),
                TestSteps.app(), r -> answers.add(r.getStatus()));
        assertTrue(TestSteps.pump(() -> answers.equals(Arrays.asList(1))));
    }

    @Test
    public void aMissingDriverGuidOrAnAnswerWithoutAKeyGives201() {
        TestSteps.Codes cb = new TestSteps.Codes();
        TestSteps.app().startService(new Intent(TestSteps.app(), RegistratorService.class)
                .setAction("com.S.app.R.perform_reg").putExtra("receiver", cb));
        TestSteps.pump(() -> !cb.codes.isEmpty(), RegistratorService.class);
        assertEquals(Arrays.asList(201), cb.codes);

        AppServices.getDataStore().setDriverGuid(TestSteps.ALICE);
        RegisterResponse answer = new RegisterResponse(-1);
        answer.parseBody("{\"status\":1,\"id\":\"5\",\"carrierID\":9,\"enrollmentData\":{\"ConfigGroup\":7}}");
        RegistratorService service = Robolectric.buildService(RegistratorService.class).create().get();
        service.handleResponse(answer);
        assertEquals(0, AppServices.getDataStore().getUserId());
        assertTrue(!AppUtils.isRegistered());
    }

    @Test
    public void geolocationStatus2RetriesLaterAndKeepsTheData() {
        AppServices.getDataStore().setGeolocationJson("{\"lat\":1}");
        RegistratorService service = Robolectric.buildService(RegistratorService.class).create().get();
        long before = System.currentTimeMillis();
        service.handleResponse(new SimpleStatusResponse(4, 2));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 15 * 60 * 1000);
        assertEquals("com.S.app.R.perform_geo", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals("{\"lat\":1}", AppServices.getDataStore().getGeolocationJson());

        service.handleResponse(new SimpleStatusResponse(4, 3));
        assertNull(AppServices.getDataStore().getGeolocationJson());
    }
}
