package com.priritra.mobilegateway.driveapp.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.priritra.mobilegateway.driveapp.io.network.light.LightRequests;
import com.priritra.mobilegateway.driveapp.io.network.light.request.RegisterResponse;
import com.pririvia.R;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.files.FileUploadManager;
import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.io.network.light.request.BaseResponse;
import com.pririvia.io.network.light.request.ConfigResponse;

/**
 * Runs the registration and geolocation config flows. busy, guarded by lock, lets only one flow
 * run at a time, and each path that stops the service clears it first.
 */
public class RegistratorService extends Service {

    public static final String TAG = RegistratorService.class.getCanonicalName();

    final Object lock = new Object();
    private Handler handler;
    private ResultReceiver resultReceiver;
    boolean busy;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        handler = new RegistratorHandler(this);
    }

    private void cancelAlarm(String action) {
        try {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

            Intent intent = new Intent(this, RegistratorService.class);
            intent.setAction(action);
            PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);
            alarmMgr.cancel(alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void scheduleAlarm(long scheduleTime, String action) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this.getApplicationContext(), RegistratorService.class);
        intent.setAction(action);

        // The action is part of PendingIntent equality, so each action keeps its own alarm and
        // cancelAlarm(action) removes only that one.
        PendingIntent alarmIntent = PendingIntent.getService(this.getApplicationContext(), 0, intent, 0);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();


        if (action != null) {
            // Cancelled before the busy check, so a start dropped as busy still removes any
            // pending alarm for the same action.
            cancelAlarm(action);
            synchronized (lock) {
                if (busy == true) {
                    return START_NOT_STICKY;
                } else {
                    busy = true;
                }
            }

            if (action.equals("com.S.app.R.perform_reg")) {
                // May be null; sendResult then sends nothing.
                resultReceiver = intent.getParcelableExtra("receiver");
                // Without a driver GUID, registration is not attempted. 201 is sent on this and
                // every other path of the registration flow that stops the service.
                if (AppServices.getDataStore().getDriverGuid() == null) {
                    synchronized (lock) {
                        busy = false;
                    }
                    sendResult(201);
                    stopSelf();
                } else {
                    // busy stays set while the thread runs; a later response ends the flow.
                    new DeviceInfoThread(this, handler).start();
                }
            } else if (action.equals("com.S.app.R.perform_geo")) {
                performGeolocation();
            }

        } else {
            // no action given: reset the state and stop
            synchronized (lock) {
                busy = false;
            }
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void performGeolocation() {
        String geolocationJson = AppServices.getDataStore().getGeolocationJson();

        // With no stored JSON, the location is looked up first. The type 4 branch clears it on
        // status 1, 3 and 4, so the next fetch looks it up again; status 2 keeps it for the retry.
        if (geolocationJson == null) {
            new ReverseGeocodeThread(this, handler).start();

        } else {
            sendGeolocation(geolocationJson);
        }
    }

    private void requestRegistrationConfig() {
        // The version argument is always 0.
        requestConfig(AppServices.getDataStore().getCoInterval(), 0);
    }


    private void sendResult(int resultCode) {
        if (resultReceiver != null) {
            resultReceiver.send(resultCode, null);
        }
    }

    final void handleResponse(BaseResponse response) {
        if (response.getRequestType() == BaseRequest.REGISTRATION_REQUEST_TYPE) {
            RegisterResponse data = (RegisterResponse) response;

            switch (data.getStatus()) {
                case 1:
                    // Sent as soon as the status is 1, before the driver id is checked, so the
                    // receiver can get 100 followed by 201.
                    sendResult(100);
                    String driverId = data.getDriverId();

                    if (driverId != null) {
                        if (data.getConfigId() != 0 && !TextUtils.isEmpty(data.getEnrollmentData())) {
                            AppServices.getDataStore().setCustomerId(data.getCarrierId());
                            // driverId must be a decimal int, otherwise parseInt throws.
                            int id = Integer.parseInt(driverId);
                            AppServices.getDataStore().setCoInterval(data.getConfigId());
                            AppServices.getDataStore().setUserId(id);
                            AppServices.getDataStore().clearRegisteredDeviceId();
                            AppServices.getDataStore().setEnrollmentJson(data.getEnrollmentData());

                            // busy stays set, and the type 2 response continues the flow.
                            requestRegistrationConfig();
                        } else {
                            sendResult(201);
                            // Each stopping path resets the user id and the registered device id
                            // together with busy, all under lock.
                            synchronized (lock) {
                                busy = false;
                                AppServices.getDataStore().setUserId(0);
                                AppServices.getDataStore().clearRegisteredDeviceId();
                                stopSelf();
                            }
                        }
                    } else {
                        sendResult(201);
                        synchronized (lock) {
                            busy = false;
                            AppServices.getDataStore().setUserId(0);
                            AppServices.getDataStore().clearRegisteredDeviceId();
                            stopSelf();
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    sendResult(201);
                    synchronized (lock) {
                        busy = false;
                        AppServices.getDataStore().setUserId(0);
                        AppServices.getDataStore().clearRegisteredDeviceId();
                        stopSelf();
                    }
                    break;
                default:
                    break;
            }
        } else if (response.getRequestType() == BaseRequest.CONFIG_REQUEST_TYPE) {
            ConfigResponse data = (ConfigResponse) response;
            switch (data.getStatus()) {
                case 1:
                    // check if the config is to continue registration, otherwise exit
                    boolean continueReg = AppServices.getConfigurationApi().applyConfigJson(data.getRawResponse());
                    if (!continueReg) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.config_request, "cID: " + AppServices.getDataStore().getCoInterval() + ", cIDVer: " + AppServices.getDataStore().getCoVersion() + " response:" + data.getMessage() + ";rescheduled");
                        sendResult(202);
                        synchronized (lock) {
                            busy = false;
                            AppServices.getDataStore().setUserId(0);
                            AppServices.getDataStore().setCoInterval(0);
                            stopSelf();
                        }
                    } else {
                        FileUploadManager.start(getApplicationContext());

                        performGeolocation();
                        // Sent after performGeolocation returns; busy stays set until a later
                        // response ends the flow.
                        sendResult(101);
                    }
                    break;

                case 2:
                case 3:
                case 4:
                    sendResult(202);
                    synchronized (lock) {
                        busy = false;
                        AppServices.getDataStore().setUserId(0);
                        AppServices.getDataStore().setCoInterval(0);
                        stopSelf();
                    }
                    break;
            }
        } else if (response.getRequestType() == BaseRequest.GEOLOCATION_REQUEST_TYPE) {
            switch (response.getStatus()) {
                case 1:
                    AppServices.getDataStore().setGpsEnabled(true);
                    AppServices.getDataStore().clearGeolocationJson();
                    break;
                case 2:
                    // The minutes are converted in int arithmetic: 15 gives 900,000 ms, and values
                    // up to 35,791 fit.
                    scheduleAlarm(System.currentTimeMillis() + getResources().getInteger(R.integer.default_geo_retry_mins) * 60 * 1000, "com.S.app.R.perform_geo");
                    AppServices.getDataStore().setGpsEnabled(false);
                    break;
                case 3:
                case 4:
                    AppServices.getDataStore().setGpsEnabled(false);
                    AppServices.getDataStore().clearGeolocationJson();
                    break;
            }
            // Every type 4 status ends the flow here.
            synchronized (lock) {
                busy = false;
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    final void sendRegistration(String registerData) {
        LightRequests.register(registerData, this, new RegistratorResponseHandler(this));
    }

    final void sendGeolocation(String geolocationJson) {
        LightRequests.geolocation(geolocationJson, this, new RegistratorResponseHandler(this));
    }

    private void requestConfig(int configId, int configVersion) {
        LightRequests.getConfig(configId, configVersion, this, new RegistratorResponseHandler(this));
    }

}
