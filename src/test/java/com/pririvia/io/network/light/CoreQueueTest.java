/*
 * Drives NetworkManager and SenderService while the shadow ConnectivityManager switches between
 * offline and online, and records each answer as "type:status". Requests that cannot go out are
 * stored as JSON in the "s_req_q" preference, and the tests destroy and restart the service to
 * check that the queue is rebuilt from there. The request types seen here are 7 for trip updates,
 * 5 for feedback and 3 for registration.
 */
package com.pririvia.io.network.light;

import static com.priritra.mobilegateway.driveapp.TestSteps.ALICE;
import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.priritra.mobilegateway.driveapp.TestSteps.await;
import static com.priritra.mobilegateway.driveapp.TestSteps.catchCrashes;
import static com.priritra.mobilegateway.driveapp.TestSteps.prefs;
import static com.pririvia.CoreTestSupport.destroy;
import static com.pririvia.CoreTestSupport.fetchConfig;
import static com.pririvia.CoreTestSupport.runStarted;
import static com.pririvia.CoreTestSupport.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.io.network.light.request.FeedbackRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.RegisterRequest;
import com.pririvia.io.network.light.request.ConfigRequest;
import com.pririvia.io.network.light.request.TripUpdateRequest;
import com.pririvia.v3.model.TripTypeLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The request queue's rules: priority order, persistence across a restart, registration first. */
@RunWith(DriveTestRunner.class)
public class CoreQueueTest {
    private final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records each response as "requestType:status", in the order they arrive.
     */
    private final NetworkManager.ResponseCallback record =
            r -> answers.add(r.getRequestType() + ":" + r.getStatus());

    @Before
    public void setUp() {
        catchCrashes();
    }

    private void send(com.pririvia.io.network.light.request.BaseRequest request) {
        NetworkManager.getInstance().sendRequest(request, app(), record);
    }

    /** Sets the active network (null: offline) and returns the one before. */
    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    private static TripUpdateRequest tripUpdate() {
        // Records a trip type change so that storage has a trip update to send.
        TripTypeLog.recordTypeChange(1700000000000L, 2);
        return new TripUpdateRequest(storage().getTripUpdates());
    }

    @Test
    public void offlinePersistentRequestsSurviveARestartAndGoOutInPriorityOrderOnce() throws Exception {
        fetchConfig();
        NetworkInfo online = network(null);
        send(new FeedbackRequest("Queue", "sent after the trip types", 4));
        send(tripUpdate());
        runStarted(SenderService.class);
        // While offline, the service answers nothing and keeps both requests.
        assertTrue(answers.isEmpty());
        // Destroying the service means the restarted one must rebuild its queue from the stored
        // preference.
        destroy(SenderService.class);

        network(online);
        NetworkManager.startSenderService(app());
        runStarted(SenderService.class);
        await(() -> answers.size() == 2);
        // The trip update is answered before the feedback even though it was sent second, and each
        // goes out only once.
        assertEquals(Arrays.asList("7:1", "5:1"), answers);
        // Once sent, the stored queue is left as an empty JSON array.
        assertEquals("[]", prefs().getString("s_req_q", null));
    }

    @Test
    public void beforeRegistrationOnlyTheRegistrationGoesOut() throws Exception {
        send(new RegisterRequest("{\"driverGUID\":\"" + ALICE + "\"}", "https://localhost/register"));
        runStarted(SenderService.class);
        await(() -> answers.size() == 1);
        send(tripUpdate());
        send(new ConfigRequest(0, 0));
        runStarted(SenderService.class);
        await(() -> answers.size() == 2);
        // After the registration, the config request is answered with status 2, while the trip
        // update is kept back in the stored queue.
        assertEquals(Arrays.asList("3:1", "2:2"), answers);
        assertTrue(prefs().getString("s_req_q", "").contains("TripUpdateRequest"));
    }

    @Test
    public void aRetryWhileTheFirstRegistrationRunsIsSentAndAStartMeanwhileDoesNotWaitForIt() throws Exception {
        String alice = "{\"driverGUID\":\"" + ALICE + "\"}";
        // The stalled server accepts the connection but never replies, which keeps the first
        // registration waiting.
        try (ServerSocket silent = TestSteps.stalledServer()) {
            send(new RegisterRequest(alice, "https://localhost:" + silent.getLocalPort() + "/register"));
            runStarted(SenderService.class);
            // While the first attempt waits on a silent server, the user tries again and the network drops.
            send(new RegisterRequest(alice, "https://localhost/register"));
            runStarted(SenderService.class);
            NetworkInfo online = network(null);
            NetworkManager.startSenderService(app());
            long start = System.currentTimeMillis();
            runStarted(SenderService.class);
            // Starting the service while offline must return within a second rather than wait for
            // the stalled registration.
            assertTrue(System.currentTimeMillis() - start < 1000);

            network(online);
            // The first attempt ends at its read timeout.
            await(() -> answers.size() == 2);
            // The first attempt is answered with status 2 once it times out, and the retry is then
            // answered with status 1.
            assertEquals(Arrays.asList("3:2", "3:1"), answers);
        }
    }

    @Test
    public void aStoredRequestOfAClassNoLongerThereIsSkippedWhenTheQueueIsRestored() throws Exception {
        fetchConfig();
        NetworkInfo online = network(null);
        send(tripUpdate());
        runStarted(SenderService.class);
        destroy(SenderService.class);
        // Splices an entry for a request class that does not exist in front of the saved queue;
        // substring(1) drops the saved array's leading '['.
        storage().saveRequests("[{\"package\":\"com.pririvia.io.network.light.request\",\"type\":\"OldRequest\","
                + "\"properties\":{}}," + prefs().getString("s_req_q", null).substring(1));

        network(online);
        NetworkManager.startSenderService(app());
        runStarted(SenderService.class);
        await(() -> answers.size() == 1);
        // The unknown entry is skipped and only the trip update is sent.
        assertEquals(Arrays.asList("7:1"), answers);
    }
}
