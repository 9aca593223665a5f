/*
 * Runnable that asks the route activity to show its map-unavailable dialog each time it is run.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

/**
 * Task that shows the map unavailable dialog.
 */
class TripRouteRefreshTask implements Runnable {
    final TripRouteActivity activity;

    TripRouteRefreshTask(final TripRouteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.showMapUnavailableDialog();
    }
}
