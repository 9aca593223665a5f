/*
 * Started service that downloads trip-type updates from the server and applies them to locally
 * stored trips. startUpdate takes a static, non-reference-counted wake lock and starts the
 * service. onStartCommand sends one request unless one is already running. handleResponse either
 * ends the run or hands the trip list to an AsyncTask. The task parses and saves on a background
 * thread, then calls releaseAndStop on the main thread, which clears running, releases the wake
 * lock and stops the service. Trips the user flagged keep their role.
 */
package com.priritra.mobilegateway.driveapp.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.priritra.mobilegateway.driveapp.io.network.light.LightRequests;
import com.priritra.mobilegateway.driveapp.io.network.light.request.SystemFlaggingResponse;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.priritra.mobilegateway.driveapp.model.TripHistoryDataItem;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.light.request.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemFlaggingUpdateService extends Service {

    public static final String TAG = SystemFlaggingUpdateService.class.getCanonicalName();

    /**
     * Shared by startUpdate and all instances. One release frees it however often it was acquired.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * True from the request send until releaseAndStop.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RankingManager.class.getCanonicalName());
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    public static void startUpdate(Context context) {
        Intent intent = new Intent(context, SystemFlaggingUpdateService.class);
        // Held across the start so the device stays awake until the request goes out.
        getWakeLock(context.getApplicationContext()).acquire();
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // A start while running only returns, leaving the held wake lock to the running request's
        // releaseAndStop.
        if (running.get() != true) {
            running.set(true);
            PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
            if (!lock.isHeld()) {
                lock.acquire();
            }
            LightRequests.systemFlagging(getApplicationContext(), new SystemFlaggingResponseHandler(this));

        }

        return START_NOT_STICKY;
    }

    final void handleResponse(BaseResponse response) {
        // Any other request type just ends the run.
        if (response.getRequestType() != 704) {
            releaseAndStop();
        } else {
            SystemFlaggingResponse data = (SystemFlaggingResponse) response;
            switch (data.getStatus()) {
                case 1:
                    // Empty and message replies end here. A trips reply defers releaseAndStop to
                    // the task's onPostExecute, so the wake lock stays held while the trips are
                    // saved.
                    if (data.isEmpty()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip types: nothing to update");
                        releaseAndStop();
                    } else if (data.isMessage()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip types: " + data.getMessage());
                        releaseAndStop();
                    } else if (data.isTrips()) {
                        TripTypesTask task = new TripTypesTask();
                        task.execute(data.getTrips());
                    }
                    break;
                default:
                    // Every status other than 1 is logged with its number and ends the run.
                    ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip types: failed error: network " + data.getStatus());
                    releaseAndStop();
                    break;
            }
        }
    }

    /**
     * String input, no progress, no result: the work is done only for its effect on stored trips.
     */
    private class TripTypesTask extends AsyncTask<String, Void, Void> {

        protected Void processTripTypes(String... responses) {

            // Only the first string is used; execute is called with exactly one.
            if (responses != null && responses.length > 0) {
                applyTripTypes(responses[0]);
            }

            return null;
        }

        protected void finishTask(Void result) {
            // Runs on the main thread after doInBackground, so the stop comes once all trips are
            // saved or parsing has failed, since the JSON error is caught inside.
            releaseAndStop();
        }


        @Override
        protected Void doInBackground(String... objects) {
            return processTripTypes(objects);

        }

        @Override
        protected void onPostExecute(Void o) {
            finishTask(o);
        }
    }

    private void applyTripTypes(String response) {
        // Needs more than five characters. For example, "[]" (length 2) fails this test and is
        // logged as a failure rather than parsed.
        if (TextUtils.isEmpty(response) != true && response.length() > 5) {
            try {
                final JSONArray array = new JSONArray(response);
                int len = array.length();
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip types: updating " + len + "  trips");

                if (len > 0) {

                    // Full trips are loaded once up front. History items whose trip cannot be
                    // loaded are skipped and can never match.
                    List<TripHistoryDataItem> trips = AppServices.getDataStore().getTripHistory();
                    final ArrayList<TripData> list = new ArrayList<>(trips.size());
                    for (TripHistoryDataItem item : trips) {
                        TripData trip = AppServices.getDataStore().getTrip(item.getStartTime());
                        if (trip != null) {
                            list.add(trip);
                        }
                    }

                    // Each entry needs startTimeTS and tripType. A missing or mistyped key throws
                    // JSONException and stops the remaining entries, while trips already saved
                    // stay saved.
                    for (int index = 0; index < array.length(); index++) {

                        JSONObject object = array.getJSONObject(index);
                        long start = object.getLong("startTimeTS");
                        int value = object.getInt("tripType");
                        boolean foundTrip = false;
                        for (TripData trip : list) {
                            // Matched on detection time, not on the start time used to load the
                            // trip, and every trip with that time is updated, not just the first.
                            // For example, {startTimeTS: 1000, tripType: 2} sets role 2 on each
                            // unflagged trip detected at 1000.
                            if (trip.getTripDetectionTime() == start) {
                                foundTrip = true;
                                if (trip.isFlaggedByUser() != true) {
                                    trip.setRole(value);

                                    String formattedStartTime = DateFormat.format("HH:mm:ss dd-MM-yyyy", trip.getStartTime()).toString();
                                    ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Trip date : " + formattedStartTime + " ; duration : " + trip.getDuration()
                                            + " ; distance : " + trip.getDistance() + " ||| Trip type Changed to " + value);
                                    // Each changed trip is written back one at a time inside the
                                    // loop.
                                    AppServices.getDataStore().saveTrip(trip, true);

                                } else {
                                    ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip with start " + start + " marked by user");
                                }
                            }
                        }
                        if (foundTrip != true) {
                            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip with start " + start + " not found");
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip types:parsing failed error: " + e.getMessage() + " str:" + response);
            }
        } else {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip types: failed error: trips- " + response);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the lock as well when the service is destroyed without passing through
        // releaseAndStop.
        PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
        if (lock.isHeld()) {
            lock.release();
        }
        super.onDestroy();
    }

    private void releaseAndStop() {
        // Cleared first, so a start arriving after this point sends a fresh request.
        running.set(false);

        PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
        if (lock.isHeld()) {
            lock.release();
        }

        stopSelf();
    }
}
