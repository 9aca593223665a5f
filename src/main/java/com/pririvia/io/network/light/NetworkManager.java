/*
 * Sends requests to SenderService and routes their responses back to callers. sendRequest stores
 * the caller's callback under the request type, then starts the service with the request and the
 * one shared ResultReceiver, taking the service's wake lock first. The service answers through
 * that receiver with a Bundle holding the response, and the receiver calls the callback stored
 * under the response's request type. getInstance creates the single instance lazily and starts its
 * background handler thread once.
 */
package com.pririvia.io.network.light;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ResultReceiver;

import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.io.network.light.request.BaseResponse;

import java.util.HashMap;

public class NetworkManager {

    public interface ResponseCallback {
        public void onResponse(final BaseResponse response);
    }

    private static NetworkManager instance;
    /**
     * One callback per request type: a later sendRequest of the same type replaces the earlier
     * callback, and entries are not removed after a response.
     */
    HashMap<Integer, ResponseCallback> callbacks;
    private Handler handler;
    private ResultReceiver receiver = new ResultReceiver(handler) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The key matches the one SenderService.sendResponse uses when it sends the response.
            BaseResponse response = (BaseResponse) resultData.get("sender_bundle_response");

            //notify related callback
            ResponseCallback responseCallback = callbacks.get(response.getRequestType());
            if (responseCallback != null) {
                responseCallback.onResponse(response);
            }

        }
    };

    private NetworkManager() {
        callbacks = new HashMap<Integer, ResponseCallback>();
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
            instance.startHandlerThread();
        }
        return instance;
    }

    /**
     * An intent without a request makes the service process the requests it loaded from storage if
     * the network is available, or stop otherwise.
     */
    public static void startSenderService(final Context context) {
        Intent senderService = new Intent(context, SenderService.class);
        senderService.putExtra("sender_bundle_receiver", getInstance().receiver);
        SenderService.startWithWakeLock(context, senderService);
    }

    public static void stopSenderService(final Context context) {
        Intent senderService = new Intent(context, SenderService.class);
        context.stopService(senderService);
    }

    private void startHandlerThread() {
        HandlerThread handlerThread =
                new HandlerThread("NM response handler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void sendRequest(BaseRequest request, Context context, ResponseCallback callback) {
        //add callback
        callbacks.put(request.getType(), callback);

        //add request
        enqueueRequest(request, context);
    }

    private void enqueueRequest(BaseRequest request, Context context) {
        Intent sender = new Intent(context, SenderService.class);
        sender.putExtra("sender_bundle_req", request);
        sender.putExtra("sender_bundle_receiver", receiver);

        SenderService.startWithWakeLock(context, sender);
    }
}
