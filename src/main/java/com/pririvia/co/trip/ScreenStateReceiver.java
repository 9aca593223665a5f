/*
 * Turns the two screen broadcasts into a boolean, false for ACTION_SCREEN_OFF and true for
 * ACTION_SCREEN_ON. It passes that value to storage and, when storage accepts it, adds a
 * display_state_changed activity event with "1" or "0". The service reference is only stored.
 */
package com.pririvia.co.trip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririvia.app.AppController;
import com.pririvia.co.analytics.engine.ActivityLogger;

/**
 * Tracks screen on and off; every other action is ignored. The change is logged only when
 * setScreenState returns true.
 */
class ScreenStateReceiver extends BroadcastReceiver {

    final TripRecorderService service;

    ScreenStateReceiver(TripRecorderService recorderService) {
        service = recorderService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean on;
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            on = false;
        } else {
            if (!intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                return;
            }
            on = true;
        }

        if (AppController.getInstance().getComponents().getStorage().setScreenState(on)) {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.display_state_changed, on ? "1" : "0");
        }
    }
}
