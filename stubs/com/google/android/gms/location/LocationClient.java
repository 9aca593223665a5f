// Stand-in for Google Play Services' LocationClient (com.google.android.gms.location).
// Not the vendor library: location updates are handed on to Android's LocationManager (GPS and
// network providers); geofences are kept by GeofenceMonitor, computed from LocationManager fixes,
// and reported through the given PendingIntent, whose Intent the static readers below decode.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();

    private LocationManager locationManager;
    private boolean connecting;
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    /** Connects on the main thread; onConnected or onConnectionFailed follows there. */
    @Override
    public void connect() {
        synchronized (this) {
            if (connected || connecting) {
                return;
            }
            connecting = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                synchronized (LocationClient.this) {
                    if (!connecting) {
                        return; // disconnect() came first
                    }
                    connecting = false;
                    connected = lm != null;
                    locationManager = lm;
                }
                if (lm == null) {
                    // This is the only failure that can happen here: with no Play services to
                    // check, a real connect's update-required, disabled or invalid results never
                    // arise.
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                } else {
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    /** Like the library, a disconnect asked for by the caller does not call onDisconnected. */
    @Override
    public synchronized void disconnect() {
        connecting = false;
        if (connected) {
            for (android.location.LocationListener l : updates.values()) {
                locationManager.removeUpdates(l);
            }
            updates.clear();
            connected = false;
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return connected;
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    /** Fixes from the GPS and network providers, at the request's interval, on the calling thread's looper. */
    public synchronized void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        checkConnected();
        removeLocationUpdates(listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        };
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                // Only the request's interval is used. The priority, fastest interval, smallest
                // displacement and update count that a Play services LocationRequest carries have
                // no effect here.
                locationManager.requestLocationUpdates(provider, request.interval, 0f, forward, looper);
            }
        }
        updates.put(listener, forward);
    }

    public synchronized void removeLocationUpdates(LocationListener listener) {
        checkConnected();
        android.location.LocationListener forward = updates.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public void addGeofences(final List<Geofence> geofences, final PendingIntent pendingIntent, final OnAddGeofencesResultListener listener) {
        checkConnected();
        final GeofenceMonitor monitor = GeofenceMonitor.get(context);
        final String[] ids = requestIds(geofences);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int status = LocationStatusCodes.SUCCESS;
                try {
                    monitor.add(geofences, pendingIntent);
                } catch (RuntimeException e) {
                    // no permission, or a Geofence not built by Geofence.Builder
                    status = LocationStatusCodes.ERROR;
                }
                listener.onAddGeofencesResult(status, ids);
            }
        });
    }

    /**
     * Only removal by request id exists here. The library's removal by PendingIntent, whose result
     * method this listener interface declares, has no counterpart.
     */
    public void removeGeofences(final List<String> geofenceRequestIds, final OnRemoveGeofencesResultListener listener) {
        checkConnected();
        final GeofenceMonitor monitor = GeofenceMonitor.get(context);
        final String[] ids = geofenceRequestIds.toArray(new String[0]);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                monitor.removeByIds(geofenceRequestIds);
                listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS, ids);
            }
        });
    }

    private static String[] requestIds(List<Geofence> geofences) {
        String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).getRequestId();
        }
        return ids;
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(GeofenceMonitor.EXTRA_ERROR_CODE);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(GeofenceMonitor.EXTRA_ERROR_CODE, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(GeofenceMonitor.EXTRA_TRANSITION, -1);
    }

    /** The geofences a transition Intent names, rebuilt from their request ids; null for other Intents. */
    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        ArrayList<String> ids = intent.getStringArrayListExtra(GeofenceMonitor.EXTRA_TRIGGERING_IDS);
        if (ids == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<Geofence>(ids.size());
        for (String id : ids) {
            geofences.add(new CircularGeofence(id, 0, 0, 0, 0, Geofence.NEVER_EXPIRE));
        }
        return geofences;
    }
}
