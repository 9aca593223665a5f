/*
 * Runs at a SpeChService speed check's timeout. It either pushes the deadline back or ends the
 * check by stopping GPS, logging the last location, sending it on, broadcasting
 * com.pririvia.dt.StSpCh locally and stopping the service.
 */
package com.pririvia.co.analytics.engine;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;


class SpeedStopTask implements Runnable {

    final SpeChService service;

    SpeedStopTask(SpeChService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The deadline is extended only when no trip is active, the total window is under 300000
        // ms and fewer than 90000 ms remain. For example, with checkStartTime 0, timeoutTime
        // 120000 and now 60000, the window is 120000 and 60000 ms remain, so the deadline moves to
        // now plus the service's extension.
        if (!service.tripActive && (service.timeoutTime - service.checkStartTime) < 300000
                && (service.timeoutTime - System.currentTimeMillis()) < 90000) {
            long extension = service.extendTimeout();
            service.timeoutTime = System.currentTimeMillis() + extension;
        } else {
            service.stopGpsUpdates();
            if (service.lastLocation != null) {
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.speed_cur_geo_upd, service.lastLocation.getLatitude() + "," + service.lastLocation.getLongitude());
            } else {
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.speed_stop_no_loc_fetch);
            }
            service.sendLocationUpdate(service.lastLocation);
            Intent finalBroadcast = new Intent("com.pririvia.dt.StSpCh");
            LocalBroadcastManager.getInstance(service).sendBroadcast(finalBroadcast);
            service.stopSelf();
        }
    }
}
