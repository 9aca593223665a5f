/*
 * Gets a single location fix from Play Services' LocationClient and hands it to a
 * LocationCallback. start connects the client, onConnected requests fast balanced-power updates,
 * and the first fix removes the updates, disconnects and is delivered. A disconnect or a
 * connection failure is delivered as a null location.
 */
package com.pririvia.co.analytics.engine;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocationTracker implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = LocationTracker.class.getCanonicalName();

    private Context context;

    private LocationCallback callback;
    /**
     * Created on first use by getLocationClient and reused by later calls.
     */
    private LocationClient locationClient;

    public LocationTracker(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Connecting only starts the process. The result arrives later through onConnected or
     * onConnectionFailed.
     */
    public void start() {
        getLocationClient().connect();
    }

    private GooglePlayServicesClient getLocationClient() {
        if (locationClient == null) {
            locationClient = new LocationClient(context, this, this);
        }

        return locationClient;
    }

    private void notifyLocation(Location location) {
        if (callback != null) {
            callback.onLocation(location);
        }
    }

    /**
     * Does nothing if start was never called or the client is no longer connected.
     */
    public void stop() {
        if (locationClient != null && locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // Request updates; the first fix disconnects the client
        LocationRequest locationRequest = new LocationRequest();
        // Asks for updates every 100 ms.
        locationRequest.setInterval(100);
        locationRequest.setFastestInterval(100);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationClient.requestLocationUpdates(locationRequest, this);
    }

    @Override
    public void onDisconnected() {
        // Report the failure as a null location
        notifyLocation(null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Report the failure as a null location
        notifyLocation(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The isConnected guard means only the first fix after a connect is delivered. Callbacks
        // that arrive after the disconnect are ignored.
        if (locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
            notifyLocation(location);
        }
    }

    /**
     * Receives either a fix or null, where null means the client disconnected or failed to
     * connect.
     */
    interface LocationCallback {
        void onLocation(Location location);
    }

}
