// Stand-in for Google Maps Android API v2's BitmapDescriptor (com.google.android.gms.maps.model).
// Not the vendor library: names a marker image, either a drawable resource or the default pin in a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** Drawable resource id, or -1 for the default pin. */
    final int resourceId;
    /** Hue in degrees [0, 360) of the default pin. */
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public int getResourceId() {
        return resourceId;
    }

    public float getHue() {
        return hue;
    }
}
