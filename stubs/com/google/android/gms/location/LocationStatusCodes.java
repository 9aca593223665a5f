// Stand-in for Google Play Services' LocationStatusCodes (com.google.android.gms.location).
// Not the vendor library: status codes LocationClient passes to its geofence result listeners.
package com.google.android.gms.location;

public final class LocationStatusCodes {

    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private LocationStatusCodes() {
    }
}
