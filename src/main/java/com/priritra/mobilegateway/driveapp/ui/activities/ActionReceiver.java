/*
 * Forwards every broadcast it is registered for to the sliding menu activity, which refreshes its
 * logo; the intent's action and extras are never read.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the activity.
 */
class ActionReceiver extends BroadcastReceiver {
    
    final SlidingMenuActivity activity;
    
    ActionReceiver(final SlidingMenuActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        activity.updateLogo();
    }
}
