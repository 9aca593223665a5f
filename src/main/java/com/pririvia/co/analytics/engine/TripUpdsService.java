package com.pririvia.co.analytics.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pririvia.app.AppController;
import com.pririvia.io.network.NetworkRequests;
import com.pririvia.v3.model.TripTypeLog;

/**
 * Sends the trip types the user changed (TripTypeLog) to the server. TripFlagCallback clears the
 * log on success, sets the next send a day later and stops the service. Runs come from boot
 * (forced) and from its own RTC_WAKEUP alarm, which waits for that time.
 */
public class TripUpdsService extends Service {
    public static final String TAG = TripUpdsService.class.getCanonicalName();

    static final long RETRY_MS = 24 * 60 * 60 * 1000;

    /**
     * force, sent as the extra "qool", sends without waiting for the stored next-send time.
     */
    public static void start(Context context, boolean force) {
        Intent intent = new Intent(context, TripUpdsService.class);
        intent.putExtra("qool", force);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long next = AppController.getInstance().getComponents().getStorage().getTripUpdatesDate();
        long now = System.currentTimeMillis();

        if (now < next && (intent == null || !intent.getBooleanExtra("qool", false))) {
            scheduleAlarm(next);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Tried again a day later whatever the outcome; a success moves the next send to then too.
        scheduleAlarm(now + RETRY_MS);

        TripTypeLog log = AppController.getInstance().getComponents().getStorage().getTripUpdates();
        if (log == null || log.isEmpty()) {
            // sendTripUpdate never calls back for an empty log.
            stopSelf();
            return START_NOT_STICKY;
        }

        NetworkRequests.sendTripUpdate(log, this, new TripFlagCallback(this));
        return START_NOT_STICKY;
    }

    /**
     * Request code 0 and an intent without extras, so each call replaces the pending alarm and
     * alarm runs are never forced.
     */
    private void scheduleAlarm(long t) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getService(getApplicationContext(), 0,
                new Intent(getApplicationContext(), TripUpdsService.class), 0);
        am.set(AlarmManager.RTC_WAKEUP, t, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
