package com.priritra.mobilegateway.driveapp.app;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread that made the service (its main thread) and hands the JSON built by
 * DeviceInfoThread or ReverseGeocodeThread back to RegistratorService.
 */
class RegistratorHandler extends Handler {

    static final int MSG_REGISTRATION_DATA = 1;
    static final int MSG_GEOLOCATION_DATA = 2;

    final RegistratorService service;

    RegistratorHandler(RegistratorService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REGISTRATION_DATA:
                service.sendRegistration((String) msg.obj);
                break;
            case MSG_GEOLOCATION_DATA:
                service.sendGeolocation((String) msg.obj);
                break;
        }
    }
}
