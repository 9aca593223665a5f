package com.pririvia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Singleton tracking whether a trip runs from two broadcast actions supplied by the callbacks:
 * getTripStartedAction marks it running and getTripStoppedAction marks it stopped.
 */
public class NetworkStateTracker {
    public static final String TAG = NetworkStateTracker.class.getCanonicalName();
    private static NetworkStateTracker instance;

    private boolean paused;
    private boolean tripRunning;
    private BroadcastReceiver receiver;
    private IntentFilter filter;

    public static synchronized NetworkStateTracker getInstance() {
        if (instance == null) {
            instance = new NetworkStateTracker();
        }

        return instance;
    }

    private NetworkStateTracker() {
    }

    public void register(Context context) {
        filter = new IntentFilter(
                AppController.getInstance().getComponents().getCallbacks().getTripStartedAction(context));

        filter.addAction(AppController.getInstance().getComponents().getCallbacks().getTripStoppedAction(context));

        tripRunning = false;
        paused = false;

        receiver = new StateReceiver(this);

        // registerReceiver returns the current sticky broadcast for the filter, if any, which
        // seeds the state at once. A null result leaves it stopped.
        Intent i = context.registerReceiver(receiver, filter);

        handleStateChange(i, context);
    }

    final void handleStateChange(Intent intent, Context context) {
        // Intents with a null or unrelated action leave the state unchanged.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction()
                    .equals(AppController.getInstance().getComponents().getCallbacks()
                            .getTripStartedAction(context))) {
                tripRunning = true;
            } else if (intent.getAction().equals(AppController.getInstance().getComponents()
                    .getCallbacks().getTripStoppedAction(context))) {
                tripRunning = false;
            }
        }
    }

    /**
     * The paused flag is set only by pause and resume; broadcasts never change it.
     */
    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public boolean isTripRunning() {
        return tripRunning;
    }
}
