/*
 * Listens for one broadcast action and, for it, logs a device_change event with the stored
 * Bluetooth device data and that data's own time. Then, if the service keeps Bluetooth statistics,
 * it passes the device on to them.
 */
package com.pririvia.co.trip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririvia.app.AppController;
import com.pririvia.io.storage.BTDeviceData;
import com.pririvia.io.storage.BasicBtDeviceInfo;

class BtDeviceChangeReceiver extends BroadcastReceiver
    {
    final TripRecorderService service;

    BtDeviceChangeReceiver(TripRecorderService service)
	{
	this.service = service;
	}

    @Override
    public void onReceive(Context context, Intent intent)
	{
	String action = intent.getAction();
	if (action != null && action.equals("com.pririvia.co.b_t_s_c_n"))
	    {
	    BTDeviceData info = AppController.getInstance().getComponents().getStorage().getBtDeviceData();
	    service.eventLog.addEvent(DeviceEventLog.TripEventType.device_change, info, info.getTime());
	    if (service.btStats != null)
		{
		BasicBtDeviceInfo deviceInfo = new BasicBtDeviceInfo(info.getAddress(), info.getName(), info.isHeadphones());
		// A device with a null or empty address is logged but not added to the statistics.
		if (deviceInfo.getAddress() != null && deviceInfo.getAddress().length() != 0)
		    {
		    service.btStats.updateDevice(deviceInfo);
		    }
		}
	    }
	}
    }
