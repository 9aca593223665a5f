/*
 * Runs when PolWoService's location poll times out. It stops the service's poller and platform
 * location updates where they exist, logs polling_fetch_err, and then calls the service's
 * scheduleAndStop.
 */
package com.pririvia.co.analytics.engine;

class PollingTimeoutTask implements Runnable {

    final PolWoService service;

    PollingTimeoutTask(PolWoService service) {

        this.service = service;
    }

    @Override
    public void run() {
        if (service.poller != null) {
            service.poller.stop();
        }
        if (service.locationManager != null) {
            service.locationManager.removeUpdates(service);
        }
        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.polling_fetch_err);
        service.scheduleAndStop();
    }
}
