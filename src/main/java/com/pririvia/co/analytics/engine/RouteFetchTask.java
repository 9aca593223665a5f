/*
 * Builds a GET request from the url_directions resource, both coordinates, the points value and an
 * optional URL-encoded key, then reads the whole reply body as UTF-8 JSON. A reply is used only
 * with HTTP 200, status "OK", a "points" array of lat/lng objects and numeric "distance" and
 * "duration". doInBackground does the network work off the main thread, and onPostExecute passes
 * its return value to the callback.
 */
package com.pririvia.co.analytics.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.pririvia.R;
import com.pririvia.app.AppController;
import com.pririvia.v3.model.DrvLocation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the directions service (the url_directions setting) for the road route between two points
 * and hands it to the callback on the main thread: the route's points, its distance in metres and
 * its duration in seconds. Any failure hands over null.
 */
public class RouteFetchTask extends AsyncTask<Void, Void, RouteFetchTask.RouteResult> {

    public static final String TAG = RouteFetchTask.class.getCanonicalName();

    public interface RouteCallback {
        void onRouteReady(RouteResult result);
    }

    public static class RouteResult {
        /**
         * Kept in the same order as the reply's "points" array.
         */
        private ArrayList<LatLng> points;
        /**
         * Parsed from JSON as a double and narrowed to float.
         */
        private float distance;
        private long duration;

        /**
         * Stores the list it is given without copying it; package-private, so only code in this
         * package builds results.
         */
        RouteResult(ArrayList<LatLng> points, float distance, long duration) {
            this.points = points;
            this.distance = distance;
            this.duration = duration;
        }

        public ArrayList<LatLng> getPoints() {
            return points;
        }

        /**
         * Metres.
         */
        public float getDistance() {
            return distance;
        }

        /**
         * Seconds.
         */
        public long getDuration() {
            return duration;
        }
    }

    private String apiKey;
    private LatLng origin;
    private LatLng destination;
    /**
     * Sent as the points query parameter; nothing here checks how many points come back.
     */
    private int points;
    private RouteCallback callback;

    /**
     * The route from where the previous trip ended (the last tracked location) to destination.
     * With no such location the result is null.
     */
    public RouteFetchTask(String apiKey, LatLng destination, int points, RouteCallback callback) {
        // Read once here, so a location tracked after construction but before execution does not
        // change the origin.
        DrvLocation previousEnd = AppController.getInstance().getComponents().getStorage().getLastTrackedLocation();
        this.apiKey = apiKey;
        this.origin = previousEnd == null ? null : previousEnd.toLatLng();
        this.destination = destination;
        this.points = points;
        this.callback = callback;
    }

    /**
     * apiKey stays null on this path, so the request carries no key parameter.
     */
    public RouteFetchTask(LatLng origin, LatLng destination, int points, RouteCallback callback) {
        this.origin = origin;
        this.destination = destination;
        this.points = points;
        this.callback = callback;
    }

    @Override
    protected RouteResult doInBackground(Void... params) {
        // This null still reaches onPostExecute, so the callback hears of a missing end point.
        if (origin == null || destination == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            Context context = AppController.getInstance().getContext();
            // Coordinates are appended with Java's default double formatting, e.g. 51.5 and -0.12
            // give origin=51.5,-0.12; only the key is URL-encoded.
            String url = context.getString(R.string.url_directions)
                    + "?origin=" + origin.latitude + "," + origin.longitude
                    + "&destination=" + destination.latitude + "," + destination.longitude
                    + "&points=" + points;
            if (apiKey != null && apiKey.length() > 0) {
                url += "&key=" + URLEncoder.encode(apiKey, "UTF-8");
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read stall longer than 15 seconds throws, and the catch turns that into
            // null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Asking for the response code is what sends the request.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // optString gives an empty string when status is absent, which fails this test.
            if (!"OK".equals(json.optString("status"))) {
                return null;
            }
            // getJSONArray, getDouble and getLong throw on a missing or non-numeric field, so a
            // partial reply ends in the catch and yields null.
            JSONArray list = json.getJSONArray("points");
            ArrayList<LatLng> route = new ArrayList<LatLng>(list.length());
            for (int i = 0; i < list.length(); i++) {
                JSONObject point = list.getJSONObject(i);
                route.add(new LatLng(point.getDouble("lat"), point.getDouble("lng")));
            }
            return new RouteResult(route, (float) json.getDouble("distance"), json.getLong("duration"));
        } catch (Exception e) {
            Log.e(TAG, "route fetch failed: " + e);
            return null;
        } finally {
            // Runs after every return above, including the early null returns, so the connection
            // is released on each path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(RouteResult result) {
        // Runs on the main thread after doInBackground; with no callback the result is dropped.
        if (callback != null) {
            callback.onRouteReady(result);
        }
    }
}
