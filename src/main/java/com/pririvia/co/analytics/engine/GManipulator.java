/*
 * Registers detection geofences and keeps the CPU awake until their results arrive. startWakeful
 * takes a shared wake lock and starts the service; onStartCommand either builds and stores one
 * fence from a location update or registers again every stored fence. Each registration request
 * raises a pending count, and each result broadcast caught by the local receiver lowers it. When
 * the count is zero, stopIfIdle stops the service for its latest start and releases the lock, so a
 * start that makes no request ends at once.
 */
package com.pririvia.co.analytics.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pririvia.app.AppController;
import com.pririvia.geo.GWrapper;
import com.pririvia.geo.GeofenceManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the detection geofences: one around the last trip's end ("endL") and one around the
 * latest polled or speed-check location ("curL"). Each fence is stored as a GWrapper, so boot,
 * first launch and upgrade register the stored ones again. An exit from a fence starts the speed
 * check (RecTrIntentService, EventsReceiver).
 */
public class GManipulator extends Service {
    public static final String TAG = GManipulator.class.getCanonicalName();

    /**
     * The three init actions register the stored fences again; ACTION_UPDATE builds a new fence
     * from the EXTRA_LO_KEY point.
     */
    public static final String ACTION_INIT_BOOT = "com.pririvia.core.dt.GM.INIT_BOOT";
    public static final String ACTION_FIRST_LAUNCH = "com.pririvia.core.dt.GM.I_F_LA";
    public static final String ACTION_UPGRADE = "com.pririvia.core.dt.GM.I_UP_LA";
    public static final String ACTION_UPDATE = "com.pririvia.core.dt.GM.UP_BY_T";
    public static final String EXTRA_LO_KEY = "com.pririvia.core.dt.GM.EXTRA_LO_KEY";
    /**
     * 1 is a trip's end location (TripRecorderService); anything else is a current location.
     */
    public static final String EXTRA_TYPE_KEY = "com.pririvia.core.dt.GM.EXTRA_TYPE_KEY";

    /**
     * Fence ids, also used to tell the two fences apart in the boot log events.
     */
    static final String END_ID = "endL";
    static final String CURRENT_ID = "curL";
    static final float RADIUS_METERS = 200f;

    /**
     * One lock per process, shared by every start and made on first use.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Geofence requests whose result broadcast has not come yet. The service stops when none is
     * left.
     */
    private int pending;
    /**
     * stopSelf with this id stops the service only if no later start has come in, so a start that
     * arrives while a request is pending keeps it running.
     */
    private int lastStartId;
    private BroadcastReceiver resultReceiver;

    /**
     * The lock is not reference counted, so one release frees it however many acquires came
     * before: three startWakeful calls followed by one release leave it unheld.
     */
    private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    /**
     * Holds a wake lock from the start until the geofence results are in.
     */
    public static void startWakeful(Context context, Intent intent) {
        // Acquired before startService so the CPU stays awake until onStartCommand runs.
        getWakeLock(context.getApplicationContext()).acquire();
        context.startService(intent);
    }

    /**
     * Hands a fix to the service as the current location ("curL"), as the location poll and the
     * speed check do.
     */
    static void startCurrentLocationUpdate(Context context, Location location) {
        Intent gmIntent = new Intent(context, GManipulator.class);
        gmIntent.setAction(ACTION_UPDATE);
        gmIntent.putExtra(EXTRA_LO_KEY, new LatLng(location.getLatitude(), location.getLongitude()));
        // Type 0 selects the current-location fence id.
        gmIntent.putExtra(EXTRA_TYPE_KEY, 0);
        startWakeful(context.getApplicationContext(), gmIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onGeofenceResult(intent);
            }
        };
        // The five actions are the result kinds logged in onGeofenceResult; LocalBroadcastManager
        // delivers only broadcasts sent within this process.
        IntentFilter filter = new IntentFilter("com.pririvia.dt.g.A_G_A");
        filter.addAction("com.pririvia.dt.g.A_G_A_E");
        filter.addAction("com.pririvia.dt.g.A_G_D");
        filter.addAction("com.pririvia.dt.g.A_G_R_E");
        filter.addAction("com.pririvia.dt.g.A_CO_E");
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no action, so neither branch runs and the service stops at once if
        // nothing is pending.
        String action = intent != null ? intent.getAction() : null;
        lastStartId = startId;

        if (ACTION_UPDATE.equals(action)) {
            LatLng latLng = intent.getParcelableExtra(EXTRA_LO_KEY);
            if (latLng != null) {
                // Type 1 gives the trip-end fence "endL"; 0 or a missing extra gives "curL".
                String id = intent.getIntExtra(EXTRA_TYPE_KEY, 0) == 1 ? END_ID : CURRENT_ID;
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_action_f_loc_upd_or_readding,
                        id + ":" + latLng.latitude + "," + latLng.longitude);
                // The constructor takes longitude before latitude; the fence never expires and
                // fires on both entry and exit.
                GWrapper gWrapper = new GWrapper(id, latLng.longitude, latLng.latitude, RADIUS_METERS,
                        Geofence.NEVER_EXPIRE, Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
                // Stored before registering, so boot, first launch and upgrade can register it
                // again from storage.
                AppController.getInstance().getComponents().getStorage().saveGWrapper(gWrapper);
                List<GWrapper> list = new ArrayList<GWrapper>();
                list.add(gWrapper);
                addGeofences(list);
            }
        } else if (ACTION_INIT_BOOT.equals(action) || ACTION_FIRST_LAUNCH.equals(action) || ACTION_UPGRADE.equals(action)) {
            // The list is used without a null check, so the storage must return an empty list when
            // nothing is stored.
            List<GWrapper> stored = AppController.getInstance().getComponents().getStorage().getGWrappers();
            if (ACTION_FIRST_LAUNCH.equals(action)) {
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_action_first_launch);
            } else if (ACTION_UPGRADE.equals(action)) {
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_action_upgrade_app);
            } else {
                for (GWrapper gWrapper : stored) {
                    if (END_ID.equals(gWrapper.getId())) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_action_reg_end_upon_boot);
                    } else if (CURRENT_ID.equals(gWrapper.getId())) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_action_reg_cur_upon_boot);
                    }
                }
            }
            // With no stored fence there is nothing to register; the next location poll sets one.
            if (!stored.isEmpty()) {
                addGeofences(stored);
            }
        }

        stopIfIdle();
        return START_NOT_STICKY;
    }

    /**
     * All wrappers go into one request, so pending rises by one per call: a boot with both fences
     * stored waits for a single result.
     */
    private void addGeofences(List<GWrapper> gWrappers) {
        List<Geofence> geofences = new ArrayList<Geofence>(gWrappers.size());
        for (GWrapper gWrapper : gWrappers) {
            geofences.add(gWrapper.toGeofence());
        }
        pending++;
        // One manager per request: a manager refuses a second request until its result is in.
        new GeofenceManager(this).addGeofences(geofences);
    }

    void onGeofenceResult(Intent intent) {
        String action = intent.getAction();
        ArrayList<String> ids = intent.getStringArrayListExtra("com.pririvia.dt.g.EXTRA_IDS");
        // Ids are joined by colons, as "endL:curL", and the text is empty when the extra is
        // missing.
        String idText = ids != null ? TextUtils.join(":", ids) : "";

        if ("com.pririvia.dt.g.A_G_A".equals(action)) {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_callback_added, idText);
        } else if ("com.pririvia.dt.g.A_G_A_E".equals(action)) {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_callback_add_error, idText);
        } else if ("com.pririvia.dt.g.A_G_D".equals(action)) {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_callback_removed, idText);
        } else if ("com.pririvia.dt.g.A_G_R_E".equals(action)) {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_callback_remove_error, idText);
        } else {
            // The remaining action is the connection error; its code is logged, or -1 when the
            // extra is absent.
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_callback_connection_error,
                    String.valueOf(intent.getIntExtra("com.pririvia.dt.g.EXTRA_CONNECTION_ERROR_CODE", -1)));
        }

        // RecTrIntentService's error broadcast shares A_G_A_E, but its category keeps it out of
        // this filter.
        if (pending > 0) {
            // The guard keeps the count at zero when a result arrives that this instance did not
            // request.
            pending--;
        }
        stopIfIdle();
    }

    private void stopIfIdle() {
        if (pending == 0) {
            stopSelf(lastStartId);
            // Released only once nothing is pending, so the CPU stays up across the asynchronous
            // geofence request.
            PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
            if (wl.isHeld()) {
                wl.release();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The lock is released here too, in case the service is destroyed while a request is still
        // pending.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
        if (wl.isHeld()) {
            wl.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
