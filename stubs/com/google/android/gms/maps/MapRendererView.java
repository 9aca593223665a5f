// Part of the stand-in for Google Maps Android API v2 (com.google.android.gms.maps).
// Not the vendor library: paints a GoogleMap's polylines and markers on a plain background in a
// Web Mercator projection, placed by the map's last camera update.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Joins each polyline's points with straight segments in projected space and ignores the geodesic
 * flag, unlike Google Maps, which draws a polyline marked geodesic along great-circle curves.
 */
final class MapRendererView extends View {

    private static final int BACKGROUND = 0xffe8e4dc;

    private final GoogleMap map;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();

    // projection for the current frame: world units (0..1) to pixels
    private double centerX = 0.5;
    private double centerY = 0.5;
    private double scale = 256;

    MapRendererView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        // The cut-off is a flat 85 degrees, a little short of the roughly 85.0511 degrees at which
        // Google Maps' Web Mercator ends, so points near the poles sit slightly off.
        double lat = Math.max(-85.0, Math.min(85.0, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private void placeCamera(int viewWidth, int viewHeight) {
        float density = getResources().getDisplayMetrics().density;
        CameraUpdate camera = map.getCameraUpdate();
        if (camera == null) {
            return;
        }
        if (camera.bounds == null) {
            centerX = worldX(camera.target.longitude);
            centerY = worldY(camera.target.latitude);
            scale = 256 * density * Math.pow(2, camera.zoom);
            return;
        }
        LatLngBounds b = camera.bounds;
        double x0 = worldX(b.southwest.longitude);
        double x1 = worldX(b.northeast.longitude);
        double y0 = worldY(b.northeast.latitude);
        double y1 = worldY(b.southwest.latitude);
        centerX = (x0 + x1) / 2;
        centerY = (y0 + y1) / 2;
        double w = Math.max(1, Math.min(viewWidth, camera.width) - 2 * camera.padding);
        double h = Math.max(1, Math.min(viewHeight, camera.height) - 2 * camera.padding);
        double spanX = x1 - x0;
        double spanY = y1 - y0;
        if (spanX <= 0 && spanY <= 0) {
            scale = 256 * density * Math.pow(2, 15);
        } else {
            scale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
        }
    }

    private float screenX(LatLng p) {
        return (float) ((worldX(p.longitude) - centerX) * scale + getWidth() / 2.0);
    }

    private float screenY(LatLng p) {
        return (float) ((worldY(p.latitude) - centerY) * scale + getHeight() / 2.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        placeCamera(getWidth(), getHeight());

        for (PolylineOptions line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            for (int i = 0; i + 1 < points.size(); i++) {
                canvas.drawLine(screenX(points.get(i)), screenY(points.get(i)),
                        screenX(points.get(i + 1)), screenY(points.get(i + 1)), linePaint);
            }
        }

        float radius = 8 * getResources().getDisplayMetrics().density;
        for (MarkerOptions marker : map.getMarkers()) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            float x = screenX(p);
            float y = screenY(p);
            BitmapDescriptor icon = marker.getIcon();
            Bitmap bitmap = icon == null ? null : icon(icon.getResourceId());
            if (bitmap != null) {
                // anchored at the bottom centre, like a pin
                canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), null);
            } else {
                pinPaint.setColor(Color.HSVToColor(new float[]{icon == null ? 0f : icon.getHue(), 1f, 1f}));
                // A default marker is a filled circle in the descriptor's hue rather than the
                // pin-shaped balloon Google Maps draws.
                canvas.drawCircle(x, y - radius, radius, pinPaint);
            }
        }
    }

    private Bitmap icon(int resourceId) {
        if (resourceId < 0) {
            return null;
        }
        Bitmap bitmap = icons.get(resourceId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            if (bitmap != null) {
                icons.put(resourceId, bitmap);
            }
        }
        return bitmap;
    }
}
