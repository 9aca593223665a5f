/*
 * Checks that EnrollmentCheckService keeps a driver the stub server still enrols and signs out one
 * it has unenrolled. It also checks that api.isRegistered turns false once the last login is old
 * enough. Each test starts from a reset server, with the driver registered through
 * TestSteps.register.
 */
package com.priritra.mobilegateway.driveapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.pririvia.io.network.light.request.BaseResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The enrolment check and the login expiry. */
@RunWith(DriveTestRunner.class)
public class AppEnrollmentTest {
    private final UICoreAPI api = CoreApiHolder.getCoreApi();

    @Before
    public void setUp() {
        stubserver.StubServer.start().reset();
        TestSteps.register();
    }

    @Test
    public void theCheckKeepsAnEnrolledDriverAndSignsOutAnUnEnrolledOne() {
        EnrollmentCheckService.start(RuntimeEnvironment.getApplication());
        // pump runs each start of EnrollmentCheckService, plus SenderService, until the last
        // instance it ran has stopped itself.
        assertTrue(TestSteps.pump(() -> TestSteps.stopped(EnrollmentCheckService.class),
                EnrollmentCheckService.class));
        assertTrue(api.isRegistered());

        // The unenrol callback fills this one-slot array, since a lambda can only capture
        // effectively final locals.
        BaseResponse[] answer = {null};
        api.sendUnenrollRequest(RuntimeEnvironment.getApplication(), r -> answer[0] = r);
        assertTrue(TestSteps.pump(() -> answer[0] != null));
        assertEquals(1, answer[0].getStatus());

        EnrollmentCheckService.start(RuntimeEnvironment.getApplication());
        assertTrue(TestSteps.pump(() -> !api.isRegistered(), EnrollmentCheckService.class));
        assertTrue(AppServices.getDataStore().isUnenrollmentDone());
    }

    @Test
    public void theLoginExpiresAfterLoginExpirationDays() {
        long day = 24L * 60 * 60 * 1000;
        // day is a long, so 31 * day (2,678,400,000 ms) does not overflow int; 29 and 31 days
        // bracket the expiry limit.
        AppServices.getDataStore().setLastLoginTime(System.currentTimeMillis() - 29 * day);
        assertTrue(api.isRegistered());
        AppServices.getDataStore().setLastLoginTime(System.currentTimeMillis() - 31 * day);
        assertFalse(api.isRegistered());
    }
}
