/*
 * Dispatches three broadcast actions: a geofence transition, a speed-check stop and a trip start.
 * Each goes to a service or a local broadcast. A transition either goes to a running speed check
 * as a local broadcast or starts SpeChService. A speed-check stop starts PolWoService, and a trip
 * start launches TripRecorderService.
 */
package com.pririvia.co.analytics.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pririvia.app.AppController;
import com.pririvia.app.NetworkStateTracker;
import com.pririvia.co.trip.TripRecorderService;

/**
 * Routes engine broadcasts to services. Geofence transitions and trip starts are acted on only
 * while NetworkStateTracker reports no running trip.
 */
public class EventsReceiver extends BroadcastReceiver {
    public static final String TAG = EventsReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // An intent with no action is ignored.
        if (action != null) {
            if (action.equals("com.pririvia.dt.TDGTr")) {
                // When callbacks report that detection is disabled, the transition is logged as
                // suspended and dropped before the trip check runs.
                if (!AppController.getInstance().getComponents().getCallbacks().isEnabled(context)) {
                    ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.geo_happened_trip_detection_suspended);
                    return;
                }
                if (!NetworkStateTracker.getInstance().isTripRunning()) {
                    String transType = intent.getStringExtra("com.pririvia.dt.TDGTrType");
                    // An "in" transition is re-sent locally as ge_en_tr with the triggered ids,
                    // which StopReceiver compares with the ids of the running SpeChService. Any
                    // other type starts SpeChService with action startgps and the same ids.
                    if (transType.equals("in")) {
                        Intent geofenceIntent = new Intent("ge_en_tr");
                        geofenceIntent.putExtra("com.pririvia.dt.TDGTrTriggeredIds", intent.getStringExtra("com.pririvia.dt.TDGTrTriggeredIds"));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(geofenceIntent);
                    } else {
                        Intent geofenceIntent = new Intent(context, SpeChService.class);
                        geofenceIntent.setAction("startgps");
                        geofenceIntent.putExtra("com.pririvia.dt.TDGTrTriggeredIds", intent.getStringExtra("com.pririvia.dt.TDGTrTriggeredIds"));

                        SpeChService.startService(context, geofenceIntent);
                    }
                }
            } else if (action.equals("com.pririvia.dt.StSpCh")) {
                // SpeedStopTask broadcasts this action when a speed check ends. It starts
                // PolWoService through its startWakeful helper.
                Intent pollIntent = new Intent(context, PolWoService.class);
                pollIntent.setAction("com.pririvia.dt.LaunchService");
                PolWoService.startWakeful(context, pollIntent);
            } else if (action.equals("com.pririvia.dt.TStD")) {
                // TripRecorderService is started only when NetworkStateTracker reports no
                // running trip.
                if (!NetworkStateTracker.getInstance().isTripRunning()) {
                    Intent serviceIntent = new Intent(context, TripRecorderService.class);
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
