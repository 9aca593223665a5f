// Stand-in for Google Maps Android API v2's GoogleMap (com.google.android.gms.maps).
// Not the vendor library: no tiles or map service; it keeps what is drawn on it (polylines, markers,
// camera) for MapRendererView to paint and for tests to read.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final List<PolylineOptions> polylines = Collections.synchronizedList(new ArrayList<PolylineOptions>());
    private final List<MarkerOptions> markers = Collections.synchronizedList(new ArrayList<MarkerOptions>());
    private volatile CameraUpdate camera;
    private volatile View view;

    GoogleMap() {
    }

    void attach(View view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        redraw();
    }

    /** Moves at once; there is no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        redraw();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        redraw();
    }

    public List<PolylineOptions> getPolylines() {
        synchronized (polylines) {
            return new ArrayList<PolylineOptions>(polylines);
        }
    }

    public List<MarkerOptions> getMarkers() {
        synchronized (markers) {
            return new ArrayList<MarkerOptions>(markers);
        }
    }

    /** The last camera update moved or animated to, or null. */
    public CameraUpdate getCameraUpdate() {
        return camera;
    }

    private void redraw() {
        View v = view;
        if (v != null) {
            v.postInvalidate();
        }
    }
}
