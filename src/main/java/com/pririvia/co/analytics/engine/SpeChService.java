package com.pririvia.co.analytics.engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pririvia.co.trip.SampleWindow;

/**
 * Speed check, started by a geofence exit ("startgps", with the triggered fence ids) or a car kit
 * connecting ("st_by_bt"). It follows GPS speed; four fixes in a row at driving speed send the
 * local trip start (com.pririvia.dt.TStD). Without one it ends at its timeout (SpeedStopTask),
 * hands the last location on and sends com.pririvia.dt.StSpCh. StopReceiver ends it early.
 */
public class SpeChService extends Service implements LocationListener {
    public static final String TAG = SpeChService.class.getCanonicalName();

    /**
     * The driving speed of TripStopTask's test.
     */
    static final int DRIVING_SPEED_MPH = 15;
    static final long TIMEOUT_MS = 2 * 60 * 1000;
    static final long EXTENSION_MS = 60 * 1000;
    static final float MPS_TO_MPH = 2.23694f;

    boolean tripActive;
    long timeoutTime;
    long checkStartTime;
    Location lastLocation;
    String triggeredIds;

    private boolean running;
    private LocationManager locationManager;
    private final SampleWindow speeds = new SampleWindow();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SpeedStopTask stopTask = new SpeedStopTask(this);
    private StopReceiver stopReceiver;

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopReceiver = new StopReceiver(this);
        IntentFilter filter = new IntentFilter("ge_en_tr");
        filter.addAction("u_m_s_s_d");
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A check already running goes on with its own ids and timeout.
        if (running || intent == null) {
            return START_NOT_STICKY;
        }
        running = true;

        triggeredIds = intent.getStringExtra("com.pririvia.dt.TDGTrTriggeredIds");
        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.speed_start,
                intent.getAction() + (triggeredIds != null ? ":" + triggeredIds : ""));

        checkStartTime = System.currentTimeMillis();
        timeoutTime = checkStartTime + TIMEOUT_MS;
        handler.postDelayed(stopTask, TIMEOUT_MS);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // No GPS provider or no permission: the check ends at its timeout.
            locationManager = null;
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!running || tripActive) {
            return;
        }
        lastLocation = location;
        speeds.add((int) (location.getSpeed() * MPS_TO_MPH));

        if (speeds.hasSustainedHits(DRIVING_SPEED_MPH)) {
            tripActive = true;
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.speed_stop_trip_started,
                    location.getLatitude() + "," + location.getLongitude());
            stopGpsUpdates();
            cancelTimeout();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pririvia.dt.TStD"));
            stopSelf();
        }
    }

    /**
     * Runs the stop task again later and returns how long the check was extended by.
     */
    long extendTimeout() {
        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.speed_prolong_seq);
        handler.postDelayed(stopTask, EXTENSION_MS);
        return EXTENSION_MS;
    }

    void stopGpsUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    void cancelTimeout() {
        handler.removeCallbacks(stopTask);
    }

    /**
     * A fix becomes GManipulator's current location; with none, the poll that StSpCh starts finds
     * one.
     */
    void sendLocationUpdate(Location location) {
        if (location == null) {
            return;
        }
        GManipulator.startCurrentLocationUpdate(this, location);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        stopGpsUpdates();
        cancelTimeout();
        running = false;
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
