/*
 * Keeps an ordered log of Bluetooth device events, each tagged with a trip event type and a
 * timestamp that is turned into text when the event is recorded, and converts the log into a list
 * of JSON objects. addEvent appends to the list, hasAddress scans it for any usable device
 * address, and toJson converts each entry through the nested DeviceEvent. Device name, address,
 * connection and headphone flags are read from the stored device object only when toJson runs, not
 * when the event is added.
 */
package com.pririvia.co.trip;

import com.pririvia.io.storage.BTDeviceData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEventLog
{
    /**
     * Insertion order is kept, so toJson emits events in the order they were added.
     */
    private ArrayList<DeviceEvent> entries = new ArrayList<DeviceEvent>();

    public void addEvent(TripEventType aType, BTDeviceData aDevice, long aTimestamp)
    {
        entries.add(new DeviceEvent(aType, aDevice, aTimestamp));
    }

    /**
     * Stops at the first event whose device address is neither null nor empty; an empty log, or
     * one where every address is missing, gives false.
     */
    public boolean hasAddress()
    {
        boolean result = false;

        for (DeviceEvent entry : entries)
        {
            if (!entry.isAddressMissing())
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns a raw list of JSONObject; an entry that throws JSONException is printed and skipped,
     * so the result can be shorter than the log.
     */
    public ArrayList toJson()
    {
        ArrayList json = new ArrayList();

        for (DeviceEvent entry : entries)
        {
            try
            {
                json.add(entry.toJson());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return json;
    }

    public enum TripEventType
    {
        before_trip,
        start_trip,
        end_trip,
        device_change
    }

    private static class DeviceEvent
    {
        private TripEventType type;
        private BTDeviceData device;
        private String timestamp;

        private DeviceEvent(TripEventType aType, BTDeviceData aDevice, long aTimestamp)
        {
            type = aType;
            device = aDevice;

            // Formatted once here with the default time zone and locale, as month-day-year, a
            // comma, then 24-hour time; toJson sends this text unchanged.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss");
            timestamp = formatter.format(new Date(aTimestamp));
        }

        boolean isAddressMissing()
        {
            // Null and the empty string both count as missing.
            return device.getAddress() == null || device.getAddress().equals("");
        }

        JSONObject toJson() throws JSONException
        {
            JSONObject json = new JSONObject();
            json.put("message", describeType());
            json.put("date", timestamp);
            json.put("connected", device.isConnected());

            JSONObject bluetoothInfo = new JSONObject();
            bluetoothInfo.put("name", device.getName());
            bluetoothInfo.put("UID", device.getAddress());
            bluetoothInfo.put("isHeadphones", device.isHeadphones());
            // PortType is always sent as an empty string.
            bluetoothInfo.put("PortType", "");
            json.put("bluetooth_info", bluetoothInfo);

            return json;
        }

        private String describeType()
        {
            // Every enum constant has its own case, so this initial value only serves a constant
            // with no case; it matches the device_change text.
            String result = "BT device changed";

            switch (type)
            {
                case before_trip:
                    result = "Before trip";
                    break;
                case start_trip:
                    result = "Trip start";
                    break;
                case device_change:
                    result = "BT device changed";
                    break;
                case end_trip:
                    result = "Trip end";
                    break;
            }

            return result;
        }
    }
}
