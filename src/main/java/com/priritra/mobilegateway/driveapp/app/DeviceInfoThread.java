package com.priritra.mobilegateway.driveapp.app;

import android.os.Handler;

import com.pririvia.app.AppUtils;
import com.pririvia.device.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers the device part of the registration (the Google accounts, which may block, and the
 * network type) off the main thread and posts it as JSON text to the handler.
 */
class DeviceInfoThread extends Thread {

    final RegistratorService service;
    final Handler handler;

    DeviceInfoThread(RegistratorService service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            json.put("accounts", new JSONArray(AppUtils.getGoogleAccounts(service)));
            json.put("networkType", DeviceInfo.getNetworkType(service));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.obtainMessage(RegistratorHandler.MSG_REGISTRATION_DATA, json.toString()).sendToTarget();
    }
}
