/*
 * Checks TripUpdsService against the stub server started and reset in setUp. For a registered
 * driver, a recorded trip-type change must be sent. After the send the pending updates must be
 * empty and the next send date about a day ahead. An empty log must stop the service without
 * starting SenderService.
 */
package com.pririvia.co.analytics.engine;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.priritra.mobilegateway.driveapp.TestSteps.pump;
import static com.priritra.mobilegateway.driveapp.TestSteps.register;
import static com.priritra.mobilegateway.driveapp.TestSteps.run;
import static com.pririvia.co.analytics.engine.DetectSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.app.DriveConfigurationApi;
import com.priritra.mobilegateway.driveapp.app.RegistratorService;
import com.pririvia.app.AppController;
import com.pririvia.io.network.light.SenderService;
import com.pririvia.v3.model.TripTypeLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 8, job 3: changed trip types go to the server (TripUpdsService); TripFlagCallback clears them. */
@RunWith(DriveTestRunner.class)
public class DetectTripTypeTest {
    /**
     * Fixed start time, in epoch milliseconds, of the trip whose type is changed.
     */
    private static final long TRIP_START = 1700000000000L;

    @Before
    public void setUp() {
        prepare();
        stubserver.StubServer.start().reset();
    }

    /**
     * Starts the service through its own static start, which records a start intent, then runs
     * that recorded intent; qool is passed on unchanged.
     */
    private static TripUpdsService runTripUpds(boolean qool) {
        TripUpdsService.start(app(), qool);
        return run(TripUpdsService.class, started(TripUpdsService.class).get(0)).get();
    }

    @Test
    public void aChangedTripTypeIsSentAndClearedOnSuccess() throws Exception {
        // A driver the stand-in server knows, registered by the app itself.
        register();
        DriveConfigurationApi config = (DriveConfigurationApi) AppController.getInstance().getComponents().getSettings();
        // assertTrue requires pump, which also handles RegistratorService, to report that the app
        // got a non-zero user id and an enrollment URL.
        assertTrue(pump(() -> storage().getUserId() != 0 && config.getCheckEnrollmentUrl() != null,
                RegistratorService.class));

        // Type 3 must show as taxi in the description of the pending updates.
        TripTypeLog.recordTypeChange(TRIP_START, 3);
        assertTrue(storage().getTripUpdates().describe().contains("taxi"));
        TripUpdsService service = runTripUpds(true);

        assertTrue(pump(() -> shadowOf(service).isStoppedBySelf()));
        assertTrue(storage().getTripUpdates().isEmpty());
        long next = storage().getTripUpdatesDate();
        // 86000000 ms is about 23.9 hours, so the next send must be set roughly a day ahead.
        assertTrue(next > System.currentTimeMillis() + 86000000L);
    }

    @Test
    public void anEmptyLogStopsTheServiceWithoutARequest() {
        assertEquals(0, storage().getTripUpdates().toJson().length());
        assertTrue(shadowOf(runTripUpds(true)).isStoppedBySelf());
        // No request means no SenderService start is recorded.
        assertEquals(0, started(SenderService.class).size());
    }
}
