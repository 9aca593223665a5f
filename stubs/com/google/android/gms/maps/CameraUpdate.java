// Stand-in for Google Maps Android API v2's CameraUpdate (com.google.android.gms.maps).
// Not the vendor library: either a centre with a zoom level, or bounds fitted into a size with padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int width;
    final int height;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The centre of a centre-and-zoom update, or null for a bounds update. */
    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    /** The bounds of a bounds update, or null for a centre-and-zoom update. */
    public LatLngBounds getBounds() {
        return bounds;
    }
}
