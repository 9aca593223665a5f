/*
 * Shows one stored trip on a Google map: the driven path as speed-colored polylines, start and end
 * markers, and a compensation route from the previous trip's end to the point where this trip was
 * detected. onStart gets the map and runs RouteLoadTask, which loads the trip on a background
 * thread, tells the handler to recenter the camera, and builds polylines and bounds for
 * onPostExecute to draw. The compensation is either read from the trip or fetched with
 * RouteFetchTask, whose onRouteReady callback saves it back to storage.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.io.prefs.TripPreferences;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.priritra.mobilegateway.driveapp.ui.components.MarkerFactory;
import com.pririvia.app.AppController;
import com.pririvia.co.analytics.engine.RouteFetchTask;
import com.pririvia.v3.model.DrvLocation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TripRouteActivity extends FragmentActivity implements RouteFetchTask.RouteCallback {


    public static final String TAG = TripRouteActivity.class.getCanonicalName();
    private GoogleMap map;
    private TripData trip;
    private LatLng startPoint;
    private LatLng endPoint;
    private LatLngBounds bounds;
    private Handler handler;

    /**
     * A segment is drawn as high_speed only when both of its ends exceed this value, so at
     * Integer.MAX_VALUE no segment qualifies until loadTrip copies the trip's threshold.
     */
    private int speedingThreshold = Integer.MAX_VALUE;
    private ArrayList<DrvLocation> locations;
    private double[] speeds;
    /**
     * Written by buildBounds on the background thread and read in onPostExecute; initMap starts a
     * new load only while it is null or empty.
     */
    private ArrayList<PolylineOptions> polylines;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trip_route);

        // handle back button
        Button button = (Button) findViewById(R.id.back_button);
        button.setOnClickListener(new TripRouteCloseListener(this));

        // color theme
        ColorThemeData colorData = CoreApiHolder.getCoreApi().getColorTheme();
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topbar);
        // Subtracting 0x1000000 lowers the top (alpha) byte by one, so a theme value of 0x00336699
        // becomes 0xFF336699, an opaque color.
        topBar.setBackgroundColor(colorData.getColorBG() - 0x1000000);

        // handle refresh
        this.handler = new RouteRefreshHandler();

        // background image
        ImageView imageView = (ImageView) findViewById(R.id.icon);
        imageView.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon(this));

    }


    @Override
    protected void onStart() {
        super.onStart();

        // initMap does nothing once map is set, so returning to the activity neither reloads nor
        // redraws the route.
        initMap();
    }


    /**
     * Runs on RouteLoadTask's background thread and fills trip, speedingThreshold, locations,
     * startPoint, endPoint and speeds; the points and speeds stay unset when the trip has no
     * locations.
     */
    private void loadTrip() {
        // A negative value, including the -1 default when the extra is absent, means there is no
        // trip to load, and only a refresh is posted.
        long tripTime = getIntent().getLongExtra("e_t_s_t", -1);
        if (tripTime < 0) {
            postMapRefresh();
        } else {
            // The app's storage must be a TripPreferences, or this cast throws.
            trip = ((TripPreferences) AppController.getInstance().getComponents().getStorage())
                    .getTrip(tripTime);
            if (trip == null) {
                postMapRefresh();
            } else {
                speedingThreshold = trip.getSpeedingThreshold();
                locations = trip.getLocations();
                if (locations != null && locations.size() > 0) {
                    // A fetch that finished but stored no compensation, the 7000-or-more case of
                    // onRouteReady, starts the route at the detection point; otherwise it starts
                    // where the previous trip ended.
                    if (trip.isCompensationFetched() && trip.getCompensation() == null) {
                        startPoint = trip.getTripDetectionLocation().toLatLng();
                    } else {
                        startPoint = trip.getPrevTripEndLocation().toLatLng();
                    }
                    endPoint = trip.getEndLocation().toLatLng();
                    speeds = trip.getSpeeds();
                }
            }
        }
    }


    private void initMap() {
        if (map == null) {
            // startPoint is still unset on the first call, so the camera first goes to (0, 0) at
            // zoom 10 until the handler recenters it after loading.
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
            moveCameraToStart();
            if (polylines == null || polylines.size() == 0) {
                loadRoute();
            }
        }
    }

    private void moveCameraToStart() {
        if (map != null) {
            if (this.startPoint == null) {
                this.startPoint = new LatLng(0.0, 0.0);
            }
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(startPoint, 10);
            map.moveCamera(center);
        }
    }


    private void addStartMarker() {
        addMarker(map, startPoint, -100, "Start", "");
    }


    private void addEndMarkers() {
        // The start marker is placed here only when the compensation is already known; otherwise
        // onRouteReady adds it after the fetch.
        if (trip.isCompensationFetched()) {
            addStartMarker();
        }
        addMarker(map, endPoint, -101, "End", "");
    }


    public void addMarker(GoogleMap map, LatLng point, int code, String title, String snippet) {
        MarkerFactory.MarkerStyle markerStyle = MarkerFactory.forCode(code);

        MarkerOptions options = new MarkerOptions().position(point).icon(markerStyle.toBitmapDescriptor());
        // Null or empty title and snippet are left off the marker, so the empty snippets passed in
        // this class set nothing.
        if (title != null && title.length() > 0) options.title(title);
        if (snippet != null && snippet.length() > 0) options.snippet(snippet);

        map.addMarker(options);
    }


    private void loadRoute() {
        RouteLoadTask task = new RouteLoadTask();
        task.execute(new Void[]{null, null});
    }

    private void postMapRefresh() {
        // The handler was created on the main thread in onCreate, so the posted runnable runs
        // there even when loadTrip calls this from the background thread.
        handler.post(new TripRouteRefreshTask(this));
    }


    final void showMapUnavailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("map is not available.").setNeutralButton("OK", new TripRouteCancelDialogListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Null bounds, which buildBounds returns for fewer than 10 locations, show the map-unavailable
     * dialog instead of a route.
     */
    private void applyRoute(LatLngBounds bounds, List<PolylineOptions> polylines) {
        if (polylines != null && bounds != null) {
            this.bounds = bounds;
            for (PolylineOptions options : polylines) {
                map.addPolyline(options);
            }
            Point screen = ButtonStyler.getScreenSize(this);
            // The 150 px padding keeps the route, compensation points included, inside a view the
            // size of the whole screen.
            CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(this.bounds, screen.x, screen.y, 150);
            map.animateCamera(camera);
            addEndMarkers();
            drawCompensation();
        } else {
            showMapUnavailableDialog();
        }
    }


    private void drawPolyline(List<LatLng> locations, int color) {
        if (locations != null && locations.size() != 0) {
            PolylineOptions options = new PolylineOptions();
            options.color(color);
            options.width(7);
            options.geodesic(true);
            for (LatLng latLng : locations) {
                options.add(latLng);
            }
            map.addPolyline(options);
        }
    }


    /**
     * A fetched compensation is drawn from the trip, and drawPolyline skips it when null;
     * otherwise a route from the previous trip's end to the detection point is requested and
     * finished in onRouteReady.
     */
    private void drawCompensation() {
        if (this.trip != null) {
            if (this.trip.isCompensationFetched()) {
                drawPolyline(trip.getCompensation(),
                        getResources().getColor(R.color.medium_speed));
            } else {
                RouteFetchTask task = new RouteFetchTask(trip.getPrevTripEndLocation().toLatLng(),
                        trip.getTripDetectionLocation().toLatLng(), 100, TripRouteActivity.this);
                task.execute(new Void[]{null, null});
            }
        }
    }


    @Override
    public void onRouteReady(RouteFetchTask.RouteResult result) {
        // A failed fetch leaves the fetched flag unset and saves nothing, so the next opening of
        // this trip requests the route again.
        if (result == null || result.getPoints() == null) {
            startPoint = trip.getTripDetectionLocation().toLatLng();
        } else {
            trip.setCompensationFetched(true);
            // A route of 6500 is stored, drawn and saved, while one of 7200 is saved only as
            // fetched with no compensation, which loadTrip later reads as starting at the
            // detection point.
            if (result.getDistance() < 7000) {
                startPoint = trip.getPrevTripEndLocation().toLatLng();
                // Read before the compensation setters: markTripHistoryRead gets the start time
                // after them, removeTrip the one from before.
                long originalStartTime = trip.getStartTime();
                trip.setCompensation(result.getPoints());
                trip.setCompensationDistance(result.getDistance());
                trip.setCompensationDuration(result.getDuration());

                drawPolyline(trip.getCompensation(),
                        getResources().getColor(R.color.medium_speed));
                
                ((TripPreferences) AppController.getInstance().getComponents().getStorage()).saveTrip(trip, false);
                ((TripPreferences) AppController.getInstance().getComponents().getStorage())
                        .markTripHistoryRead(trip.getStartTime());
                ((TripPreferences) AppController.getInstance().getComponents().getStorage()).removeTrip(originalStartTime);
            } else {
                startPoint = trip.getTripDetectionLocation().toLatLng();
                ((TripPreferences) AppController.getInstance().getComponents().getStorage()).saveTrip(trip, false);
            }
        }
        addStartMarker();
    }


    /**
     * Created on the main thread, so handleMessage runs there; RouteLoadTask sends arg1 1 after
     * loadTrip has set startPoint, and any other value is ignored.
     */
    private class RouteRefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    moveCameraToStart();
                    break;
            }
        }
    }



    private class RouteLoadTask extends AsyncTask<Void, Void, LatLngBounds> {

        protected LatLngBounds doInBackground(Void... params) {
            loadTrip();
            Message msg = handler.obtainMessage();
            msg.arg1 = 1;
            msg.sendToTarget();

            return buildBounds();
        }

        protected void onPostExecute(LatLngBounds bounds) {
            applyRoute(bounds, polylines);
        }


        private LatLngBounds buildBounds() {

            LatLngBounds latLngBounds = null;

            // Fewer than 10 points return null bounds and leave polylines unchanged.
            if (locations != null && locations.size() >= 10) {

                polylines = new ArrayList<PolylineOptions>();

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                PolylineOptions options = null;

                int currentColor = 0;
                int segmentColor;
                LatLng next;

                for (int i = 0; i < locations.size() - 1; i++) {
                    segmentColor = pickSpeedColor(speeds[i], speeds[i + 1], speedingThreshold);

                    // A color change closes the current polyline and opens a new one; currentColor
                    // starts at 0, so the first segment opens the first polyline.
                    if (segmentColor != currentColor) {
                        currentColor = segmentColor;

                        if (options != null) {
                            polylines.add(options);
                        }
                        options = new PolylineOptions();
                        options.color(currentColor);
                        options.width(7);
                        options.geodesic(true);
                    }

                    next = locations.get(i).toLatLng();
                    builder.include(next);

                    options.add(next);

                    // Both ends go in for every segment, so points repeat inside a polyline, and a
                    // new polyline starts at the previous one's last point, leaving no gap between
                    // colors.
                    options.add(locations.get(i + 1).toLatLng());
                    builder.include(locations.get(i + 1).toLatLng());
                }

                // include the compensation route in the bounds
                if (trip.getCompensation() != null) {
                    for (LatLng point : trip.getCompensation()) {
                        builder.include(point);
                    }
                }

                if (options != null) {
                    // The loop never closes its last polyline, so it is added here.
                    polylines.add(options);
                }

                if (locations.size() == 1) {
                    builder.include(locations.get(0).toLatLng());
                }

                latLngBounds = builder.build();
            }

            return latLngBounds;
        }
    }

    private int pickSpeedColor(double startSpeed, double endSpeed, int speedingThreshold) {
        // With a threshold of 80, speeds 85 and 90 give high_speed while 85 and 75 give
        // medium_speed; both below 15, or any other mix, also give medium_speed.
        if (startSpeed < 15.0 && endSpeed < 15.0) {
            return getResources().getColor(R.color.medium_speed);
        } else if (startSpeed > speedingThreshold && endSpeed > speedingThreshold) {
            return getResources().getColor(R.color.high_speed);
        } else {
            return getResources().getColor(R.color.medium_speed);
        }
    }

}
