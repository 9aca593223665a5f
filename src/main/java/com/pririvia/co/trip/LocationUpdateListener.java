/*
 * Forwards each location fix it receives to TripRecorderService.handleLocation; its three other
 * callbacks are empty.
 */
package com.pririvia.co.trip;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each GPS fix to the service. Status and provider changes are ignored.
 */
class LocationUpdateListener implements LocationListener {

    /**
     * Fixed at construction, so every fix goes to this one service.
     */
    final TripRecorderService service;

    LocationUpdateListener(TripRecorderService recorderService) {
        service = recorderService;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix passes through unchanged; no filtering happens here.
        service.handleLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
