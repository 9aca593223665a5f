package com.priritra.mobilegateway.driveapp.ui.activities;

import com.priritra.mobilegateway.driveapp.io.prefs.TripPreferences;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.pririvia.app.AppController;

/**
 * Task that saves the trip.
 */
class TripUploadTask implements Runnable {
    final YourTripActivity activity;
    final TripData trip;

    TripUploadTask(
            final YourTripActivity activity,
            final TripData trip
    ) {
        this.activity = activity;
        this.trip = trip;
    }

    @Override
    public void run() {
        // The cast assumes the app's storage is a TripPreferences; anything else throws
        // ClassCastException.
        final TripPreferences store = (TripPreferences) AppController.getInstance().getComponents().getStorage();
        store.saveTrip(trip, true);
    }
}
