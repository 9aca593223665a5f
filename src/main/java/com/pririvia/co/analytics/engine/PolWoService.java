package com.pririvia.co.analytics.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.pririvia.app.AppController;

/**
 * Location polling. Each run takes one fix, from the Play Services client (LocationTracker) or
 * from GPS, whichever answers first, logs it, hands it to GManipulator as the current location and
 * schedules the next run: an RTC_WAKEUP alarm that EngineEventsReceiver turns back into this
 * service. A run that gets no fix in time ends through PollingTimeoutTask.
 */
public class PolWoService extends Service implements LocationListener, LocationTracker.LocationCallback {
    public static final String TAG = PolWoService.class.getCanonicalName();

    static final long POLL_INTERVAL_MS = 60 * 60 * 1000;
    static final long FIX_TIMEOUT_MS = 60 * 1000;

    private static PowerManager.WakeLock wakeLock;

    LocationTracker poller;
    LocationManager locationManager;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PollingTimeoutTask timeoutTask;

    private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    /**
     * Holds a wake lock from the start until the run is scheduled again.
     */
    public static void startWakeful(Context context, Intent intent) {
        getWakeLock(context.getApplicationContext()).acquire();
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A run already waiting for its fix takes this start too.
        if (timeoutTask != null) {
            return START_NOT_STICKY;
        }

        timeoutTask = new PollingTimeoutTask(this);
        handler.postDelayed(timeoutTask, FIX_TIMEOUT_MS);

        poller = new LocationTracker(this, this);
        poller.start();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // No GPS provider or no permission: the Play Services client still answers.
            locationManager = null;
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onLocation(Location location) {
        // LocationTracker reports a lost or failed connection as null; GPS or the timeout decide
        // then.
        if (location != null) {
            onLocationChanged(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (timeoutTask == null) {
            return;
        }
        stopSources();

        ActivityLogger.getInstance().logLocation(location);
        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.polling_cur_geo_upd,
                location.getLatitude() + "," + location.getLongitude());
        ActivityLogger.getInstance().checkPeriodicStatus();

        GManipulator.startCurrentLocationUpdate(this, location);

        scheduleAndStop();
    }

    private void stopSources() {
        if (poller != null) {
            poller.stop();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Sets the alarm for the next run, stores its time for EngineEventsReceiver (boot and launch
     * set it again), and ends this run.
     */
    void scheduleAndStop() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        long next = System.currentTimeMillis() + POLL_INTERVAL_MS;
        Intent launchIntent = new Intent("com.pririvia.dt.LaunchService");
        launchIntent.putExtra("ex_p_name", getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, next, pendingIntent);
        AppController.getInstance().getComponents().getStorage().setPollingAlarmTime(next);

        stopSelf();
        PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
        if (wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    public void onDestroy() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
            stopSources();
        }
        PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
        if (wl.isHeld()) {
            wl.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
