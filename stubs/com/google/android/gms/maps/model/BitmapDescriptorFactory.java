// Stand-in for Google Maps Android API v2's BitmapDescriptorFactory (com.google.android.gms.maps.model).
// Not the vendor library: builds the BitmapDescriptors the stand-in map renderer draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(-1, hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, 0f);
    }
}
