package com.priritra.mobilegateway.driveapp.ui.activities;

/**
 * Repeating task that updates the trip duration every second.
 */
class InTripTimerTask implements Runnable {
    
    final InTripScreen activity;
    
    InTripTimerTask(final InTripScreen activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        synchronized (activity.lock) {
            if (activity.tripActive) {
                activity.updateDuration();
            }
            
            // Reposts itself even while no trip is active, so the tick keeps running until
            // InTripScreen.onDestroy removes it from the handler.
            activity.handler.postDelayed(this, 1000L);
        }
    }
}
