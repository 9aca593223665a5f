package com.pririvia.io.storage;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Snapshot of the last Bluetooth connect or disconnect event. A null device is recorded as
 * disconnected, with an empty address and name.
 */
public class BTDeviceData {
    private String address = "";
    private long time = 0;
    private String formattedTime = "";
    private String name = "";
    private boolean isHeadphones;
    private boolean isConnected;

    /**
     * @return is Bluetooth device connected
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * @return Bluetooth address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return time (ms) when last connection/disconnection occurred
     */
    public long getTime() {
        return time;
    }

    /**
     * @return time for the disconnection/connection with format MM-dd-yyyy,HH:mm:ss
     */
    public String getFormattedTime() {
        return formattedTime;
    }

    /**
     * @return Bluetooth device name
     */
    public String getName() {
        return name;
    }

    /**
     * @return is the Bluetooth device headphone or not
     */
    public boolean isHeadphones() {
        return isHeadphones;
    }

    /**
     * Hidden constructor for deserialization.
     */
    private BTDeviceData() {
    }

    /**
     * Creates an object after checking if the passed device is headphones.
     *
     * @param device  Bluetooth device object
     * @param timenow the time (ms) when the Bluetooth device connected/disconnected
     */
    public BTDeviceData(BluetoothDevice device, long timenow) {
        // No device means disconnected. Fields are reset to empty values so a stored record can
        // still be written and read back.
        if (null == device) {
            address = "";
            name = "";
            isHeadphones = false;
            isConnected = false;
        } else {
            isConnected = true;
            address = device.getAddress();
            name = device.getName();
            // check if the device is of type headphones
            isHeadphones = device.getBluetoothClass() != null && device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES;
        }
        time = timenow;
        // The pattern uses the default locale and time zone, so the same millis can format
        // differently per device. For example, 0 ms in UTC gives "01-01-1970,00:00:00".
        DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss");
        formattedTime = formatter.format(new Date(time));
    }
}
