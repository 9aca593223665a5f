/*
 * Started service that keeps the stored driving tips current, checking the server at most once a
 * day except on a boot launch. startCheck takes a static, non-reference-counted wake lock and
 * starts the service. onStartCommand, under LOCK, either requests tips for the stored version or
 * re-arms the alarm for 24 hours after the last update. handleResponse sets the tips, version,
 * last-update time and next alarm by status. It then always ends in releaseAndStop, which clears
 * running, releases the wake lock and stops the service.
 */
package com.priritra.mobilegateway.driveapp.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.priritra.mobilegateway.driveapp.io.network.light.LightRequests;
import com.priritra.mobilegateway.driveapp.io.network.light.request.TipsResponse;
import com.pririvia.app.AppUtils;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.light.request.BaseResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public class TipsManager extends Service {

    public static final String TAG = TipsManager.class.getCanonicalName();
    /**
     * Extra set by startCheck. A true value makes the check run however recently the tips were
     * updated; alarm starts do not carry it.
     */
    public static final String EXTRA_BOOT_LAUNCH = TipsManager.class.getName() + ".is_boot_launch";
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Set when the tips request is sent. Starts are ignored until releaseAndStop clears it.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    public static final Object LOCK = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TipsManager.class.getCanonicalName());
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    public static void startCheck(Context context, boolean bootLaunch) {
        Intent intent = new Intent(context, TipsManager.class);
        intent.putExtra(EXTRA_BOOT_LAUNCH, bootLaunch);
        getWakeLock(context.getApplicationContext()).acquire();
        context.startService(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        synchronized (LOCK) {
            if (!AppUtils.isRegistered()) {
                // Unregistered: retry in 5 * 60 * 1000 = 300000 ms, five minutes.
                scheduleAlarm(System.currentTimeMillis() + 5 * 60 * 1000);
                releaseAndStop();
            } else if (running.get() != true) {

                PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
                // Alarm starts skip startCheck, so the lock may not be held yet.
                if (!lock.isHeld()) {
                    lock.acquire();
                }

                // Remove any pending requests , even if `forced` as we are basically resetting the schedule again
                cancelAlarm();

                long lastUpdate = AppServices.getDataStore().getTipsLastUpdate();

                // Example: with the last update 20 hours ago and no boot launch, the elapsed
                // 72000000 ms is below 86400000. An alarm is then set 4 hours ahead instead of
                // sending a request.
                if (intent.getBooleanExtra(EXTRA_BOOT_LAUNCH, false) == true || (System.currentTimeMillis() - lastUpdate) >= 24 * 60 * 60 * 1000) {
                    running.set(true);
                    LightRequests.tips(AppServices.getDataStore().getTipsVersion(), this, new TipsResponseHandler(this));
                } else {
                    scheduleAlarm(lastUpdate + 24 * 60 * 60 * 1000);
                    releaseAndStop();
                }

            }
        }

        return START_NOT_STICKY;
    }

    private void releaseAndStop() {
        synchronized (LOCK) {
            running.set(false);
            PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
            if (lock.isHeld()) {
                lock.release();
            }
        }

        stopSelf();
    }

    @Override
    public void onDestroy() {
        PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
        if (lock.isHeld()) {
            lock.release();
        }
        super.onDestroy();
    }

    final void handleResponse(BaseResponse response) {
        if (response.getRequestType() != 700) {
            releaseAndStop();
        } else {
            TipsResponse data = (TipsResponse) response;
            switch (data.getStatus()) {
                // Statuses 2 and 4 retry after 10 minutes without changing the last-update time.
                case 2:
                case 4:
                    scheduleAlarm(System.currentTimeMillis() + 10 * 60 * 1000);
                    break;
                case 1:
                    long now = System.currentTimeMillis();
                    // Only the first matching flag is handled, checked in this order.
                    if (data.isEmpty()) {
                        // The version did not change
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Driving tips verions not changed, server_status = 2 ");
                        scheduleNextDay();
                    } else if (data.isReset()) {
                        // The version did not change
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Driving tips verions not changed, server_status = 3");

                        // Version 0 is what the next tips request sends.
                        AppServices.getDataStore().setTipsVersion(0);
                        scheduleNextDay();
                    } else if (data.isMessage()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "error-checkTripTipsVersion errMessage : " + data.getMessage());
                        // pull again after 30 mints
                        scheduleAlarm(System.currentTimeMillis() + (30 * 60 * 1000));
                    } else if (data.isTips()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Driving tips verions changed to " + data.getVersion());
                        // The version only moves forward when the tips were written, so a failed
                        // write asks for the same tips again next time. The last-update time is
                        // set in both cases.
                        if (AppServices.getDataStore().writeTips(data.getTips())) {
                            AppServices.getDataStore().setTipsVersion(data.getVersion());
                        }

                        // Set curren time as last updated time
                        AppServices.getDataStore().setTipsLastUpdate(now);
                        AppServices.getConfigurationApi().loadVocabulary(getApplicationContext());
                        // Uses the same now that was stored as the last update, so the alarm and
                        // the 24-hour check agree.
                        scheduleAlarm(now + 24 * 60 * 60 * 1000);
                    }


                    break;
                case 3:
                    // Status 3 waits a full day and records the current time as the last update.
                    scheduleAlarm(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                    AppServices.getDataStore().setTipsLastUpdate(System.currentTimeMillis());
                    break;
            }
            releaseAndStop();
        }
    }

    /**
     * Alarm and last-update time share one timestamp, so the start at now plus 86400000 ms passes
     * the 24-hour test exactly.
     */
    private void scheduleNextDay() {
        long now = System.currentTimeMillis();
        scheduleAlarm(now + 24 * 60 * 60 * 1000);
        AppServices.getDataStore().setTipsLastUpdate(now);
    }

    public void scheduleAlarm(long scheduleTime) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this.getApplicationContext(), TipsManager.class);

        // Request code 0 and no action: cancelAlarm matches it. set replaces the earlier alarm, so
        // at most one tips alarm is pending.
        PendingIntent alarmIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent);
    }

    private void cancelAlarm() {
        try {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

            Intent intent = new Intent(this, TipsManager.class);
            PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);
            alarmMgr.cancel(alarmIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
