package com.pririvia.co.analytics.engine;

import static com.pririvia.co.analytics.engine.DetectSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.app.DriveConfigurationApi;
import com.priritra.mobilegateway.driveapp.app.RegistratorService;
import com.priritra.mobilegateway.driveapp.io.prefs.TripPreferences;
import com.pririvia.app.AppController;
import com.pririvia.io.network.light.SenderService;
import com.pririvia.v3.model.TripTypeLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Issue 8, job 3: changed trip types go to the server (TripUpdsService); TripFlagCallback clears them. */
@RunWith(DriveTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DetectTripTypeTest {
    private static final long TRIP_START = 1700000000000L;

    @Before
    public void setUp() {
        prepare();
        stubserver.StubServer.start().reset();
    }

    /** Runs the services of these classes that the app started, until done (at most 10 s). */
    @SuppressWarnings("unchecked")
    private static boolean pump(BooleanSupplier done, Class<?>... services) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            for (Class<?> c : services) {
                for (Intent intent : started(c)) {
                    Robolectric.buildService((Class<Service>) c, intent).create().startCommand(0, 1);
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private static TripUpdsService runTripUpds(boolean qool) {
        TripUpdsService.start(app(), qool);
        return Robolectric.buildService(TripUpdsService.class, started(TripUpdsService.class).get(0))
                .create().startCommand(0, 1).get();
    }

    @Test
    public void aChangedTripTypeIsSentAndClearedOnSuccess() throws Exception {
        // A driver the stand-in server knows, registered by the app itself.
        TripPreferences prefs = (TripPreferences) storage();
        prefs.setPushDeviceKey("7f3c2a10-51d4-4c8e-9a61-1b2c3d4e5f01");
        prefs.setLastLoginTime(System.currentTimeMillis());
        app().startService(new Intent(app(), RegistratorService.class).setAction("com.S.app.R.perform_reg"));
        DriveConfigurationApi config = (DriveConfigurationApi) AppController.getInstance().getComponents().getSettings();
        assertTrue(pump(() -> prefs.getUserId() != 0 && config.getCheckEnrollmentUrl() != null,
                RegistratorService.class, SenderService.class));

        TripTypeLog.recordTypeChange(TRIP_START, 3);
        assertTrue(storage().getTripUpdates().describe().contains("taxi"));
        TripUpdsService service = runTripUpds(true);

        assertTrue(pump(() -> shadowOf(service).isStoppedBySelf(), SenderService.class));
        assertTrue(storage().getTripUpdates().isEmpty());
        long next = storage().getTripUpdatesDate();
        assertTrue(next > System.currentTimeMillis() + 86000000L);
    }

    @Test
    public void anEmptyLogStopsTheServiceWithoutARequest() {
        assertTrue(shadowOf(runTripUpds(true)).isStoppedBySelf());
        assertEquals(0, started(SenderService.class).size());
    }
}
