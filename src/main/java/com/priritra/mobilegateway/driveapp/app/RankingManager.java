/*
 * Started service that fetches the driver ranking from the server when forced or once the stored
 * next-update time has passed, then re-arms itself with an RTC_WAKEUP alarm. startRanking takes a
 * shared, non-reference-counted wake lock before starting the service. onStartCommand then decides
 * under LOCK whether to send the request or wait. handleResponse stores any ranking, schedules the
 * next run and ends in releaseAndStop, which clears the in-flight flag, drops the wake lock and
 * stops the service. Between 1 and 3 AM, a finished run also starts the trip-type and enrollment
 * services.
 */
package com.priritra.mobilegateway.driveapp.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.priritra.mobilegateway.driveapp.gateway.data.LeaderboardData;
import com.priritra.mobilegateway.driveapp.io.network.light.LightRequests;
import com.priritra.mobilegateway.driveapp.io.network.light.request.RankingResponse;
import com.pririvia.app.AppUtils;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.light.request.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class RankingManager extends Service {

    public static final String TAG = RankingManager.class.getCanonicalName();

    /**
     * One wake lock shared by all instances and by startRanking. Because it is not
     * reference-counted, a single release frees it however many times acquire ran.
     */
    private static PowerManager.WakeLock wakeLock = null;
    public static final Object LOCK = new Object();

    /**
     * Set just before the ranking request is sent and cleared in releaseAndStop. While it is set,
     * further start commands do nothing.
     */
    private AtomicBoolean requestInFlight = new AtomicBoolean(false);
    /**
     * Copied from the start intent. scheduleNextUpdate reads it to decide whether the stored
     * next-update time is rewritten.
     */
    private boolean forceRefresh;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created lazily on first use with the application context. Being static synchronized, two
     * callers cannot build two locks.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RankingManager.class.getCanonicalName());
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    public static void startRanking(Context context, boolean isForced) {
        Intent intent = new Intent(context, RankingManager.class);
        intent.putExtra("for", isForced);
        // Acquired before startService so the device stays awake until onStartCommand runs. It is
        // released only in releaseAndStop or onDestroy.
        getWakeLock(context.getApplicationContext()).acquire();
        context.startService(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        synchronized (LOCK) {
            // When a request is already in flight, neither branch runs. The command is dropped,
            // and the wake lock taken by startRanking stays held until that request's
            // releaseAndStop.
            if (AppUtils.isRegistered() != true) {
                // Not registered yet: retry in 3 * 60 * 1000 = 180000 ms, three minutes, without
                // touching the stored schedule.
                scheduleAlarm(System.currentTimeMillis() + 3 * 60 * 1000);
                releaseAndStop();
            } else if (requestInFlight.get() == false) {

                PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
                // Starts fired by the alarm reach the service directly and skip startRanking, so
                // the lock may not be held yet.
                if (!lock.isHeld()) {
                    lock.acquire();
                }

                // Alarm intents carry no "for" extra, so alarm-driven runs are never forced.
                forceRefresh = intent.getBooleanExtra("for", false);
                // Remove any pending requests , even if `forced` as we are basically resetting the schedule again
                cancelAlarm();
                final long scheduledTime = AppServices.getDataStore().getNextRankingUpdateTime();
                // Example: with the stored time 1000 ms ahead and no force, the else branch sets
                // an alarm at that stored time. Once the current time passes it, the request goes
                // out.
                if (forceRefresh || System.currentTimeMillis() > scheduledTime) {
                    // Make request
                    requestInFlight.set(true);
                    LightRequests.ranking(this, new RankingResponseListener(this));
                } else {
                    // Wait till allowed schedule
                    scheduleAlarm(scheduledTime);
                    releaseAndStop();
                }
            }
        }

        // A killed service is not restarted by the system; later runs depend on the alarms set
        // here and in scheduleNextUpdate.
        return START_NOT_STICKY;
    }

    private void releaseAndStop() {
        // Holds LOCK so that clearing the flag and releasing the wake lock cannot interleave with
        // a start command's check and acquire.
        synchronized (LOCK) {
            requestInFlight.set(false);
            PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
            if (lock.isHeld()) {
                lock.release();
            }
        }

        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Releases the lock as well when the service is destroyed without passing through
        // releaseAndStop.
        PowerManager.WakeLock lock = getWakeLock(getApplicationContext());
        if (lock.isHeld()) {
            lock.release();
        }
        super.onDestroy();
    }

    final void handleResponse(BaseResponse response) {
        // Any other request type only ends the run. Statuses outside 1 to 4 schedule nothing and
        // also just end it.
        if (response.getRequestType() == 702) {
            RankingResponse data = (RankingResponse) response;
            switch (data.getStatus()) {
                case 2:
                    scheduleNextUpdate();
                    break;
                case 3:
                case 4:
                    scheduleNextUpdate();
                    break;
                case 1:
                    // Only the ranking branch stores data, and only for a non-empty string, after
                    // which the leaderboard is reloaded. Every status-1 outcome then schedules the
                    // next update.
                    if (data.isEmpty()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "ranking update:no data available");
                    } else if (data.isMessage()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "ranking update:" + data.getMessage());
                    } else if (data.hasRanking()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "ranking update:The rank has been updated! array:" + data.getRanking());
                        if (!TextUtils.isEmpty(data.getRanking())) {
                            AppServices.getDataStore().setRankingData(data.getRanking());
                            LeaderboardData.getInstance().refresh();
                        }
                    }
                    scheduleNextUpdate();
                    break;
            }
            releaseAndStop();
        } else {
            releaseAndStop();
        }
    }

    private void scheduleNextUpdate() {
        // A forced run leaves the stored time as it was, but sets the alarm again, as
        // onStartCommand cancelled the pending one.
        if (forceRefresh != true) {
            long scheduleTime = DriveHelper.getNextSyncTime();
            scheduleAlarm(scheduleTime);
            // The zone figure is the raw offset in whole hours, truncated by integer division. For
            // example, an offset of 19800000 ms (5.5 h) logs 5.
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "leaderboard update: schedule request for " + new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(new Date(scheduleTime)) + ", zone:" + (TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000)));
            // Stored so that a later unforced start before this time only re-arms the alarm
            // instead of sending a request.
            AppServices.getDataStore().setNextRankingUpdateTime(scheduleTime);
        } else {
            scheduleAlarm(DriveHelper.getNextSyncTime());
        }
        // update the trip types and check the enrollment when inside the nightly window
        maybeStartFlaggingUpdate();
    }

    private void maybeStartFlaggingUpdate() {
        // Local hour of day: 01:00 to 02:59 qualify. For example, 02:59 gives hour 2 and starts
        // both services, while 03:00 gives 3 and does not.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // only attempt between 1 & 3 AM
        if (hour >= 1 && hour < 3) {
            SystemFlaggingUpdateService.startUpdate(this.getApplicationContext());
            EnrollmentCheckService.start(this.getApplicationContext());
        }
    }

    public void scheduleAlarm(long scheduleTime) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this.getApplicationContext(), RankingManager.class);

        // Request code 0 and an intent with no action: cancelAlarm builds the same match. set
        // replaces any alarm already held by this PendingIntent, so at most one ranking alarm is
        // pending.
        PendingIntent alarmIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduleTime, alarmIntent);
    }

    private void cancelAlarm() {
        try {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

            Intent intent = new Intent(this, RankingManager.class);
            // Extras are not part of PendingIntent matching, so this matches the alarm set by
            // scheduleAlarm.
            PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);
            alarmMgr.cancel(alarmIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
