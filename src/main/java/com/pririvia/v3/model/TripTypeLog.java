/*
 * Keeps a map from trip start time to a chosen trip type code, persisted through the app's storage
 * component, and renders it as JSON or readable text. recordTypeChange loads the stored log, adds
 * one entry, saves it back and writes a debug log line. A later change for the same start time
 * replaces the earlier one. putUpdate and toJson synchronize on the instance; describe and isEmpty
 * do not.
 */
package com.pririvia.v3.model;

import com.pririvia.app.AppController;
import com.pririvia.co.analytics.engine.ActivityLogger;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripTypeLog {

    @SerializedName("updates")
    private HashMap<Long, Integer> updates;  //key: startTime, value: userRole

    public boolean isEmpty() {
        // A map that was never created counts as empty, the same as one with no entries.
        return updates == null || updates.size() == 0;
    }

    public static void recordTypeChange(long startTime, int userRole) {
        // Storage returns a log object; the change is applied to it and then written back whole.
        TripTypeLog log = AppController.getInstance().getComponents().getStorage().getTripUpdates();
        log.putUpdate(startTime, userRole);
        AppController.getInstance().getComponents().getStorage().setTripUpdates(log);
        SimpleDateFormat formatDate = new SimpleDateFormat("MM.dd.yyyy HH:mm:ss");
        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Trip date:" + formatDate.format(startTime) + ", type changed to:" + tripTypeName(userRole));
    }

    synchronized void putUpdate(long startTime, int userRole) {
        // The map is created lazily on the first update.
        if (updates == null) updates = new HashMap<>();
        updates.put(startTime, userRole);
    }

    /**
     * Each entry becomes an object with "startTimeTS" and "tripType". The order follows HashMap
     * iteration, not the start time, and an empty log gives an empty array.
     */
    public synchronized JSONArray toJson() {
        JSONArray json = new JSONArray();
        if (isEmpty()) return json;
        try {
            for (long tripStartTime : updates.keySet()) {
                JSONObject jUpdate = new JSONObject();
                jUpdate.put("startTimeTS", tripStartTime);
                jUpdate.put("tripType", updates.get(tripStartTime));
                json.put(jUpdate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String describe() {
        if (isEmpty()) {
            return "empty";
        } else {
            SimpleDateFormat formatDate = new SimpleDateFormat("MM.dd.yyyy HH:mm:ss");
            StringBuilder builder = new StringBuilder();
            for (long tripStartTime : updates.keySet()) {
                builder.append("startTime:").append(formatDate.format(tripStartTime));
                builder.append(", changed tripType:").append(tripTypeName(updates.get(tripStartTime)));
                builder.append("\n");
            }
            return builder.toString();
        }
    }

    /**
     * Any code not listed here, such as 6, falls back to "driver".
     */
    private static String tripTypeName(int tripType) {
        switch (tripType) {
            case 0:
                return "driver";
            case 1:
                return "bus";
            case 2:
                return "train";
            case 3:
                return "taxi";
            case 4:
                return "airplain";
            case 5:
                return "boat";
            case 7:
                return "passenger";
            case 15:
                return "other_vehicle";
        }
        return "driver";
    }
}
