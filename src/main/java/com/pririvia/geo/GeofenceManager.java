/*
 * Adds or removes a batch of geofences through a LocationClient, one operation at a time, and
 * reports each outcome as a local broadcast. addGeofences or removeGeofences stores its input,
 * sets busy and connects; onConnected picks the operation by which input is non-null; the result
 * callback broadcasts the affected ids under a success or error action, clears busy and
 * disconnects. A failed connection or a disconnect also clears busy and broadcasts a connection
 * error. Geofence transitions go to RecTrIntentService through a reused PendingIntent.
 */
package com.pririvia.geo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationClient.OnAddGeofencesResultListener, LocationClient.OnRemoveGeofencesResultListener
{
    private static final String TAG = GeofenceManager.class.getCanonicalName();

    private final Context context;
    private List<Geofence> geofences;
    private ArrayList<String> requestIds;
    private PendingIntent pendingIntent;
    private LocationClient client;

    /**
     * Set from the start of a request until its result or a connection error; a second request in
     * that window throws UnsupportedOperationException instead of queueing.
     */
    private boolean busy;

    public GeofenceManager(Context aContext)
    {
        context = aContext;

        pendingIntent = null;
        client = null;
        busy = false;
    }

    public synchronized void removeGeofences(ArrayList<String> aIds)
    {
        if (busy)
        {
            throw new UnsupportedOperationException("remove can't be started twice");
        }

        busy = true;
        requestIds = aIds;
        // Clearing the other input makes onConnected take the remove branch; addGeofences does the
        // reverse.
        geofences = null;

        getClient().connect();
    }

    public synchronized void addGeofences(List<Geofence> aGeofences)
    {
        if (busy)
        {
            throw new UnsupportedOperationException("adding can't be started twice");
        }

        geofences = aGeofences;
        requestIds = null;
        busy = true;

        getClient().connect();
    }

    /**
     * One LocationClient is created lazily and reused; each request connects it and each result
     * callback disconnects it.
     */
    private GooglePlayServicesClient getClient()
    {
        if (client == null)
        {
            client = new LocationClient(context, this, this);
        }

        return client;
    }

    private void startAddGeofences()
    {
        pendingIntent = getPendingIntent();
        client.addGeofences(geofences, pendingIntent, this);
    }

    @Override
    public synchronized void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds)
    {
        Intent intent = new Intent();

        // Ids come from the list that was passed in, not from the callback's array, so the same
        // ids are broadcast whether the add succeeded or failed.
        ArrayList<String> ids = new ArrayList<String>(geofences.size());
        for (Geofence g : geofences)
        {
            ids.add(g.getRequestId());
        }

        intent.putStringArrayListExtra("com.pririvia.dt.g.EXTRA_IDS", ids);

        if (statusCode == LocationStatusCodes.SUCCESS)
        {
            intent.setAction("com.pririvia.dt.g.A_G_A");
        }
        else
        {
            intent.setAction("com.pririvia.dt.g.A_G_A_E");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        busy = false;
        client.disconnect();
    }

    private void startRemoveGeofences()
    {
        client.removeGeofences(requestIds, this);
    }

    @Override
    public synchronized void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] ids)
    {
        Intent intent = new Intent();
        // Reports the ids that were requested for removal, on success and failure alike.
        intent.putStringArrayListExtra("com.pririvia.dt.g.EXTRA_IDS", requestIds);

        if (statusCode == LocationStatusCodes.SUCCESS)
        {
            intent.setAction("com.pririvia.dt.g.A_G_D");
        }
        else
        {
            intent.setAction("com.pririvia.dt.g.A_G_R_E");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        busy = false;
        client.disconnect();
    }

    /**
     * Removal by PendingIntent is never requested here, so this result is ignored.
     */
    @Override
    public void onRemoveGeofencesByPendingIntentResult(int i, PendingIntent pendingIntent)
    {

    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Add is checked first; since each request method nulls the other input, only one branch
        // applies, and with neither set nothing is started.
        if (geofences != null)
        {
            startAddGeofences();
        }
        else if (requestIds != null)
        {
            startRemoveGeofences();
        }
    }

    @Override
    public void onDisconnected()
    {
        busy = false;
        Intent intent = new Intent("com.pririvia.dt.g.A_CO_E");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reuses the PendingIntent built on the first add; request code 0 with FLAG_UPDATE_CURRENT
     * makes a rebuilt one match the same system entry for RecTrIntentService.
     */
    private PendingIntent getPendingIntent()
    {
        PendingIntent pi;

        if (pendingIntent != null)
        {
            pi = pendingIntent;
        }
        else
        {
            Intent intent = new Intent(context, RecTrIntentService.class);

            pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pi;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        busy = false;
        Intent intent = new Intent("com.pririvia.dt.g.A_CO_E");
        // The raw error code is sent so a receiver can turn it into text with GeofenceErrors.
        intent.putExtra("com.pririvia.dt.g.EXTRA_CONNECTION_ERROR_CODE", connectionResult.getErrorCode());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
