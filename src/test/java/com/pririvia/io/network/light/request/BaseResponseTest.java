/*
 * Checks how a response's status is set from a JSON body: the server's status value is mapped onto
 * the response, unless the response already holds an error status.
 */
package com.pririvia.io.network.light.request;

import static org.junit.Assert.assertEquals;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DriveTestRunner.class)
public class BaseResponseTest {
    /**
     * Builds a response with a preset status, parses the body and returns the resulting status.
     */
    private static int statusOf(int before, String body) {
        SimpleStatusResponse response = new SimpleStatusResponse(BaseRequest.UNIVERSAL_REQUEST_TYPE, before);
        response.parseBody(body);
        return response.getStatus();
    }

    @Test
    public void serverStatusMapsToSuccessOrFailureAndErrorsKeepTheirStatus() {
        // Server status 1 or 7 gives 1 and 0 gives 3; a preset 2 or 4 is kept, and a body that is
        // not JSON leaves -1.
        assertEquals(1, statusOf(-1, "{\"status\":1}"));
        assertEquals(1, statusOf(-1, "{\"status\":7}"));
        assertEquals(3, statusOf(-1, "{\"status\":0}"));
        assertEquals(2, statusOf(2, "{\"status\":1}"));
        assertEquals(4, statusOf(4, "{\"status\":1}"));
        assertEquals(-1, statusOf(-1, "not json"));
    }
}
