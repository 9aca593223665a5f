/*
 * Relays broadcasts to the in-trip screen's handler as messages whose obj is the intent action;
 * for update_trip_data it also copies distance and speed into the message data and keeps the
 * distance on the screen.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Receives in trip stats.
 */
class InTripDataReceiver extends BroadcastReceiver {
    
    final InTripScreen activity;
    
    InTripDataReceiver(final InTripScreen activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Intents without an action are dropped, and no message is sent for them.
        if (intent.getAction() != null) {
            final Message msg = activity.handler.obtainMessage();
            msg.obj = intent.getAction();
    
            if (intent.getAction().equals("update_trip_data")) {
                // A missing extra reads as 0.0f, which then overwrites lastDistance.
                activity.lastDistance = intent.getFloatExtra("b_k_distance", 0.0f);
                msg.getData().putFloat("b_k_distance", activity.lastDistance);
                msg.getData().putFloat(
                        "b_k_speed",
                        intent.getFloatExtra("b_k_speed", 0.0f)
                );
            }

            // Any non-null action reaches the handler, not only update_trip_data.
            msg.sendToTarget();
        }
    }
}
