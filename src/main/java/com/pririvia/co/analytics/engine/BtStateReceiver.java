/*
 * Handles Bluetooth ACL connect and disconnect broadcasts. On connect it logs the device, may
 * start SpeChService, and records the device in storage. On disconnect it clears the stored device
 * when it matches. Every delivered broadcast, whatever its action, ends with a local broadcast so
 * in-app listeners can re-read the stored Bluetooth state.
 */
package com.pririvia.co.analytics.engine;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pririvia.app.AppController;
import com.pririvia.app.NetworkStateTracker;

public class BtStateReceiver extends BroadcastReceiver {
    public static final String TAG = BtStateReceiver.class.getCanonicalName();

    public BtStateReceiver() {
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // Without a device or its class there is nothing to log or classify, so such connects
            // also skip storage, though the trailing local broadcast still fires.
            if (device != null && device.getBluetoothClass() != null) {
                int deviceClass = device.getBluetoothClass().getDeviceClass();

                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.bt_connected, "name:" + device.getName() +
                        ",address:" + device.getAddress() + ",class:" + device.getBluetoothClass().getDeviceClass());

                // The service starts only when NetworkStateTracker reports no running trip and the
                // device class is car audio or hands-free.
                if (!NetworkStateTracker.getInstance().isTripRunning() &&
                        (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)) {
                    Intent serviceIntent = new Intent(ctx, SpeChService.class);
                    // Tags the start with a Bluetooth-trigger action string, which the service
                    // receives in its intent.
                    serviceIntent.setAction("st_by_bt");
                    SpeChService.startService(ctx, serviceIntent);
                }

                // Stored for every classified device, not only car audio or hands-free ones, and
                // after the start decision.
                AppController.getInstance().getComponents().getStorage().setConnectedBtDevice(device);
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // Only the stored device's disconnect clears it; another device leaving changes nothing.
            if (device == null || device.getAddress().equals(
                    AppController.getInstance().getComponents().getStorage().getBtDeviceData().getAddress())) {
                AppController.getInstance().getComponents().getStorage().setConnectedBtDevice((BluetoothDevice) null);
            }
        }

        // Sent for every action, including unrelated ones and connects that were skipped above.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.pririvia.co.b_t_s_c_n"));
    }
}
