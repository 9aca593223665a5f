/*
 * Listens for two actions on behalf of a running SpeChService. One is a geofence entry, ge_en_tr,
 * whose ids match the check's own triggered ids. The other is a manual stop, u_m_s_s_d. For
 * either, it logs the reason, stops GPS, cancels the timeout and stops the service.
 */
package com.pririvia.co.analytics.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopReceiver extends BroadcastReceiver {

    final SpeChService service;

    StopReceiver(SpeChService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ge_en_tr")) {
            String ids = intent.getStringExtra("com.pririvia.dt.TDGTrTriggeredIds");

            // Both id lists are colon-separated. Current "a:b" and received "b:c" match on "b",
            // and empty pieces such as those from "a::b" never match. If either list is null, the
            // entry is ignored.
            if (service.triggeredIds != null && ids != null) {
                String[] currentIds = service.triggeredIds.split(":");
                String[] receivedIds = ids.split(":");
                for (String rId : receivedIds) {
                    for (String cId : currentIds) {
                        if (rId.length() > 0 && cId.length() > 0 && rId.equals(cId)) {
                            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.speed_stop_false_alarm);
                            service.stopGpsUpdates();
                            service.cancelTimeout();
                            service.stopSelf();
                            return;
                        }
                    }
                }
            }
        } else if (intent.getAction().equals("u_m_s_s_d")) {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.speed_stop_manual);
            service.stopGpsUpdates();
            service.cancelTimeout();
            service.stopSelf();
        }
    }
}
