/*
 * Handles the geofence intents fired by the PendingIntent that GeofenceManager registers, on
 * IntentService's worker thread. On an error it logs the code through ActivityLogger and
 * broadcasts the matching message from GeofenceErrors. For an enter or exit transition it
 * broadcasts the transition name and the request ids of the triggering geofences joined into one
 * string; any other transition type sends nothing.
 */
package com.pririvia.geo;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pririvia.co.analytics.engine.ActivityLogger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

public class RecTrIntentService extends IntentService
{
    public static final String TAG = RecTrIntentService.class.getCanonicalName();

    public RecTrIntentService()
    {
        // This name is given to the worker thread that runs onHandleIntent.
        super("ReceiveTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Intent localIntent = new Intent();
        // Only the error broadcast carries this category; the transition broadcast is built as a
        // separate intent without it.
        localIntent.addCategory("com.pririvia.dt.g.CA_LO_S");

        if (LocationClient.hasError(intent))
        {
            int errorCode = LocationClient.getErrorCode(intent);
            String errorMessage = GeofenceErrors.getErrorMessage(this, errorCode);
            // The numeric code is logged as text under the app_lost_net_loc event type before the
            // message is broadcast.
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.app_lost_net_loc, String.valueOf(errorCode));
            localIntent.setAction("com.pririvia.dt.g.A_G_A_E").putExtra("com.pririvia.dt.g.EXTRA_GEOFENCE_STATUS", errorMessage);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
        else
        {
            int transitionType = LocationClient.getGeofenceTransition(intent);

            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER || transitionType == Geofence.GEOFENCE_TRANSITION_EXIT)
            {
                List<Geofence> triggeringGeofences = LocationClient.getTriggeringGeofences(intent);
                String[] triggeredIds = new String[triggeringGeofences.size()];

                for (int i = 0; i < triggeringGeofences.size(); i++)
                {
                    triggeredIds[i] = triggeringGeofences.get(i).getRequestId();
                }

                // Ids are joined with a colon, for example ids a and b give "a:b"; an id that
                // itself contains a colon cannot be split back out unambiguously.
                String triggeredIdsStr = TextUtils.join(":", triggeredIds);

                String transitionTypeStr = transitionName(transitionType);

                Intent bc = new Intent();
                bc.setAction("com.pririvia.dt.TDGTr");
                bc.putExtra("com.pririvia.dt.TDGTrType", transitionTypeStr);
                bc.putExtra("com.pririvia.dt.TDGTrTriggeredIds", triggeredIdsStr);

                LocalBroadcastManager.getInstance(this).sendBroadcast(bc);
            }
        }
    }

    /**
     * Gives "in" for enter and "out" for exit; "unk" only arises for other values, which
     * onHandleIntent already filters out.
     */
    private String transitionName(int aTransType)
    {
        String type = "unk";

        switch (aTransType)
        {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                type = "in";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                type = "out";
                break;
        }

        return type;
    }
}
