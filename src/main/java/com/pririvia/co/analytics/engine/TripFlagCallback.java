/*
 * Handles the server's reply to a trip-flagging request made by TripUpdsService. On status 1 the
 * stored trip updates are logged, cleared and the next date is set one day ahead. On any other
 * status the updates are logged and kept. The service is stopped either way.
 */
package com.pririvia.co.analytics.engine;

import com.pririvia.app.AppController;
import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

class TripFlagCallback implements NetworkManager.ResponseCallback {

    final TripUpdsService service;

    TripFlagCallback(TripUpdsService service) {
        this.service = service;
    }

    @Override
    public void onResponse(BaseResponse response) {
        if (response.getStatus() == 1) {
            // The updates are described before setTripUpdates(null) runs, so the log still shows
            // what was flagged.
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip  flagging done:" + AppController.getInstance().getComponents().getStorage().getTripUpdates()
                    .describe());
            AppController.getInstance().getComponents().getStorage().setTripUpdates(null);
            // 86400000 ms is one day, so the next date lands one day after this response.
            AppController.getInstance().getComponents().getStorage().setTripUpdatesDate(System.currentTimeMillis() + 86400000);
        } else {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip  flagging failed:" + AppController.getInstance().getComponents().getStorage().getTripUpdates()
                    .describe());
        }
        service.stopSelf();
    }
}
