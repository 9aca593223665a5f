/*
 * Reacts to the platform connectivity broadcast by starting or stopping background sending. When
 * the stored connection state accepts a new value, a connection starts the upload service and, if
 * callbacks are enabled, the sender service. A loss of connection stops both.
 */
package com.pririvia.io.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pririvia.app.AppController;
import com.pririvia.io.network.files.FileUploadManager;
import com.pririvia.io.network.light.NetworkManager;

public class ConnectivityChangesReceiver extends BroadcastReceiver
{
    public static final String className = ConnectivityChangesReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action is null-checked before equals, and every other broadcast is ignored.
        if (intent.getAction() != null
            && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isConnected = NetworkUtils.isConnected(context);
            if (AppController.getInstance().getComponents().getStorage().setConnectionState(isConnected)) {
                if (isConnected) {
                    if (AppController.getInstance().getComponents().getCallbacks().isEnabled(context))
                        NetworkManager.startSenderService(context);
                    // File uploads start on every handled connect, whatever the callbacks setting.
                    FileUploadManager.start(context);
                } else {
                    // stopService leads to the upload service's onDestroy, which cancels its
                    // upload thread and releases the wake lock.
                    FileUploadManager.stop(context);
                    NetworkManager.stopSenderService(context);
                }
            }
        }
    }
}
