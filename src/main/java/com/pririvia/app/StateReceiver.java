/*
 * Receives the trip start and stop broadcasts that NetworkStateTracker.register sets up and passes
 * each intent to the tracker's handleStateChange, which updates the running flag.
 */
package com.pririvia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StateReceiver extends BroadcastReceiver {
    final NetworkStateTracker tracker;

    StateReceiver(NetworkStateTracker tracker) {
        super();

        this.tracker = tracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tracker.handleStateChange(intent, context);
    }
}
