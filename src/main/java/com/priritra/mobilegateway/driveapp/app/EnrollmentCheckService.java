/*
 * Runs a single enrollment-status request as a started Android service while holding a shared
 * partial wake lock. start acquires the lock and then starts the service, and onStartCommand sends
 * the request through LightRequests unless one is already running. handleEnrollmentStatus marks
 * the user un-enrolled in the data store only for the un-enrolled status, then calls finish.
 * finish releases the lock and stops the service, whose onDestroy clears the same state again.
 */
package com.priritra.mobilegateway.driveapp.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.priritra.mobilegateway.driveapp.io.network.light.LightRequests;
import com.priritra.mobilegateway.driveapp.io.network.light.request.EnrollmentStatusResponse;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.light.request.BaseResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public class EnrollmentCheckService extends Service {

    public static final String TAG = EnrollmentCheckService.class.getCanonicalName();

    /**
     * Set while a request is outstanding so that repeated start commands do not send duplicates;
     * cleared by finish and onDestroy.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Created once per process and not reference-counted, so one release undoes any number of
     * acquire calls.
     */
    private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, RankingManager.class.getCanonicalName());
            wakeLock.setReferenceCounted(false);
        }

        return wakeLock;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, EnrollmentCheckService.class);
        // The lock is taken before startService so that the CPU stays awake until the service
        // begins its work.
        getWakeLock(context.getApplicationContext()).acquire();
        context.startService(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running.get()) {
            running.set(true);
            PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
            // Reacquires the lock when the service was started without going through start.
            if(!wl.isHeld()){
                wl.acquire();
            }

            LightRequests.enrollmentStatus(this.getApplicationContext(), new EnrollmentResponseListener(this));
        }

        // The system does not restart the service if it is killed before finishing.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void handleEnrollmentStatus(BaseResponse response) {
        // 703: enrollment status response
        if (response.getRequestType() == 703) {
            EnrollmentStatusResponse status = (EnrollmentStatusResponse) response;
            // Statuses 2 to 4 are only logged as network failures, and any other value is ignored;
            // every path ends in finish.
            switch (status.getStatus()) {
                // Only the un-enrolled branch marks the user unenrolled; the other branches only log.
                case 1:
                    if (status.isActive()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "unenroll check: active user");
                    } else if (status.isMessage()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "unenroll check:" + status.getMessage());
                    } else if (status.isUnenrolled()) {
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "unenroll check: User has been un-enrolled");
                        ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.user_unenrolled);
                        AppServices.getDataStore().setUnenrollmentDone(true);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "unenroll check: failed error: network " + status.getStatus());
                    break;
            }
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
        if(wl.isHeld()){
            wl.release();
        }
        running.set(false);
        super.onDestroy();
    }

    /**
     * stopSelf leads to onDestroy, whose isHeld check keeps the lock from being released a second
     * time.
     */
    private void finish() {
        running.set(false);
        PowerManager.WakeLock wl = getWakeLock(getApplicationContext());
        if(wl.isHeld()){
            wl.release();
        }
        stopSelf();
    }

}
