package com.pririvia.io.network;

import android.content.Context;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.ConfigRequest;
import com.pririvia.io.network.light.request.TripUpdateRequest;
import com.pririvia.v3.model.TripTypeLog;

/**
 * Utility class that performs network requests.
 */
public class NetworkRequests
{
    /**
     * Sends a config request to the server.
     * @param tripId trip id
     * @param checksum config checksum
     * @param context context
     * @param listener response listener
     */
    public static void sendConfigRequest(int tripId, int checksum, Context context,
                                         NetworkManager.ResponseCallback listener){
        // The request and the listener are passed to the shared NetworkManager instance, which
        // sends it and reports the response.
        ConfigRequest request = new ConfigRequest(tripId, checksum);
        NetworkManager.getInstance().sendRequest(request, context, listener);
    }

    /**
     * Sends a trip status update request to the server.
     * @param log trip log to send
     * @param context context
     * @param listener response listener
     */
    public static void sendTripUpdate(final TripTypeLog log, final Context context,
                                      NetworkManager.ResponseCallback listener){
        // return if log is empty
        if (log == null || log.isEmpty()) {
            // For a null or empty log nothing is sent and the listener is never called.
            return;
        }
        // Only non-empty logs reach the server, one request per call.
        TripUpdateRequest request = new TripUpdateRequest(log);
        NetworkManager.getInstance().sendRequest(request, context, listener);
    }

}
