// Part of the stand-in for Google Play Services' location API (com.google.android.gms.location).
// Not the vendor library: the Geofence that Geofence.Builder builds; also used for the id-only
// geofences LocationClient.getTriggeringGeofences rebuilds from a transition Intent.
package com.google.android.gms.location;

final class CircularGeofence implements Geofence {

    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;
    /** Milliseconds from the add, or NEVER_EXPIRE. */
    final long expirationDuration;

    CircularGeofence(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expirationDuration) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + " t=" + transitionTypes + "]";
    }
}
