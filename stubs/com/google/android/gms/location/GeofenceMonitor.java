// Part of the stand-in for Google Play Services' location API (com.google.android.gms.location).
// Not the vendor library: keeps the geofences LocationClient.addGeofences registered, for the whole
// process (they outlive the client, which callers disconnect right after adding), watches fixes
// from Android's LocationManager and fires each geofence's PendingIntent on enter and exit.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Play services, which watches geofences in its own service so they outlive the app's
 * process, these entries live only in this process's memory and are lost when the process ends.
 */
final class GeofenceMonitor implements android.location.LocationListener {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.EXTRA_TRANSITION";
    static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.stand_in.EXTRA_TRIGGERING_IDS";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stand_in.EXTRA_ERROR_CODE";

    /** Network fixes while geofences are registered; the passive provider adds every other fix for free. */
    private static final long NETWORK_INTERVAL_MS = 60000L;

    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_INSIDE = 1;
    private static final int STATE_OUTSIDE = 2;

    private static GeofenceMonitor instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    private boolean listening;

    private static final class Entry {
        final CircularGeofence fence;
        final PendingIntent pendingIntent;
        final long expiresAtElapsed;
        int state = STATE_UNKNOWN;

        Entry(CircularGeofence fence, PendingIntent pendingIntent, long expiresAtElapsed) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.expiresAtElapsed = expiresAtElapsed;
        }
    }

    private GeofenceMonitor(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static synchronized GeofenceMonitor get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GeofenceMonitor(app);
        }
        return instance;
    }

    boolean isAvailable() {
        return locationManager != null;
    }

    /** Replaces geofences with the same request id; evaluates the last known fix at once. */
    void add(List<Geofence> geofences, PendingIntent pendingIntent) {
        long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            for (Geofence g : geofences) {
                CircularGeofence fence = (CircularGeofence) g;
                long expires = fence.expirationDuration < 0 ? Long.MAX_VALUE : now + fence.expirationDuration;
                entries.put(fence.requestId, new Entry(fence, pendingIntent, expires));
            }
            startListening();
        }
        final Location last = lastKnownLocation();
        if (last != null) {
            // Evaluated after the caller's result callback, as a fix arriving later would be.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(last);
                }
            });
        }
    }

    synchronized void removeByIds(List<String> requestIds) {
        for (String id : requestIds) {
            entries.remove(id);
        }
        stopListeningIfIdle();
    }

    synchronized void removeByPendingIntent(PendingIntent pendingIntent) {
        for (Iterator<Entry> it = entries.values().iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
        stopListeningIfIdle();
    }

    private void startListening() {
        if (listening) {
            return;
        }
        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, NETWORK_INTERVAL_MS, 0f, this, Looper.getMainLooper());
        }
        listening = true;
    }

    private void stopListeningIfIdle() {
        if (listening && entries.isEmpty()) {
            locationManager.removeUpdates(this);
            listening = false;
        }
    }

    private Location lastKnownLocation() {
        Location best = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // provider missing or not permitted
            }
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        // One Intent per PendingIntent and transition, carrying all the geofences it crossed.
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<PendingIntent, ArrayList<String>>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<PendingIntent, ArrayList<String>>();
        long now = SystemClock.elapsedRealtime();
        float[] distance = new float[1];
        synchronized (this) {
            for (Iterator<Entry> it = entries.values().iterator(); it.hasNext(); ) {
                Entry e = it.next();
                // Expiry is checked only when a fix arrives, so an expired geofence stays
                // registered, and keeps updates running, until the next fix; Play services removes
                // it when its duration runs out.
                if (now > e.expiresAtElapsed) {
                    it.remove();
                    continue;
                }
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), e.fence.latitude, e.fence.longitude, distance);
                int state = distance[0] <= e.fence.radius ? STATE_INSIDE : STATE_OUTSIDE;
                int previous = e.state;
                e.state = state;
                if (state == previous) {
                    continue;
                }
                // A fix inside a fresh geofence counts as entering it; a first fix outside only sets the state.
                if (state == STATE_INSIDE && (e.fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    collect(entered, e);
                } else if (state == STATE_OUTSIDE && previous == STATE_INSIDE && (e.fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                    collect(exited, e);
                }
            }
            stopListeningIfIdle();
        }
        fire(entered, Geofence.GEOFENCE_TRANSITION_ENTER);
        fire(exited, Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    private static void collect(Map<PendingIntent, ArrayList<String>> into, Entry e) {
        ArrayList<String> ids = into.get(e.pendingIntent);
        if (ids == null) {
            ids = new ArrayList<String>();
            into.put(e.pendingIntent, ids);
        }
        ids.add(e.fence.requestId);
    }

    private void fire(Map<PendingIntent, ArrayList<String>> transitions, int transition) {
        for (Map.Entry<PendingIntent, ArrayList<String>> t : transitions.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(EXTRA_TRANSITION, transition);
            fillIn.putStringArrayListExtra(EXTRA_TRIGGERING_IDS, t.getValue());
            try {
                t.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                removeByPendingIntent(t.getKey());
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // With location switched off entirely, geofencing stops: every PendingIntent gets the error
        // and the geofences are dropped.
        List<PendingIntent> targets = new ArrayList<PendingIntent>();
        synchronized (this) {
            if (locationManager.isLocationEnabled() || entries.isEmpty()) {
                return;
            }
            for (Entry e : entries.values()) {
                if (!targets.contains(e.pendingIntent)) {
                    targets.add(e.pendingIntent);
                }
            }
            entries.clear();
            stopListeningIfIdle();
        }
        for (PendingIntent target : targets) {
            Intent fillIn = new Intent();
            fillIn.putExtra(EXTRA_ERROR_CODE, LocationStatusCodes.GEOFENCE_NOT_AVAILABLE);
            try {
                target.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
    }
}
