/*
 * Handles boot, shutdown and two app-internal actions that carry the app's package name in the
 * "ex_p_name" extra. A LaunchService action for this package starts PolWoService as a wakeful
 * service. Shutdown only logs an event. Boot and AppL go on to schedule polling. Boot first resets
 * the upload time, logs, and starts GManipulator, configuration and trip-update work. Both then
 * read the stored polling alarm time and either set an RTC_WAKEUP alarm that re-sends
 * LaunchService at that time, or clear the trip sticky broadcasts and start polling at once.
 */
package com.pririvia.co.analytics.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririvia.app.AppController;
import com.pririvia.app.ConfigurationManager;
import com.pririvia.device.DeviceInfo;

public class EngineEventsReceiver extends BroadcastReceiver {
    public static final String TAG = EngineEventsReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        String extraPackageName = intent.getStringExtra("ex_p_name");

        // Null becomes empty so the package checks below cannot throw and simply fail to match.
        if (extraPackageName == null) {
            extraPackageName = "";
        }

        if (action.equals("com.pririvia.dt.LaunchService") && extraPackageName.equals(ctx.getPackageName())) {
            Intent launchIntent = new Intent(ctx, PolWoService.class);
            launchIntent.setAction(action);

            PolWoService.startWakeful(ctx, launchIntent);
        }

        // Anything except boot, or AppL for this package, stops here; this includes the
        // LaunchService case already handled above.
        if (!action.equals(Intent.ACTION_BOOT_COMPLETED) && !(action.equals("com.pririvia.dt.AppL") && extraPackageName.equals(ctx.getPackageName()))) {
            if (action.equals(Intent.ACTION_SHUTDOWN)) {
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.app_shut);
            }

            return;
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            AppController.getInstance().getComponents().getStorage().setLastUploadTime(-1000l);
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.app_boot);
            Intent bootIntent = new Intent(ctx, GManipulator.class);
            bootIntent.setAction(GManipulator.ACTION_INIT_BOOT);
            GManipulator.startWakeful(ctx, bootIntent);
            ConfigurationManager.start(ctx, true);
            TripUpdsService.start(ctx, true);
        }

        long launchTime = AppController.getInstance().getComponents().getStorage().getPollingAlarmTime();

        // Example: a stored time five minutes ahead sets the alarm, while -1 or a time already
        // past falls to the else branch and polls now.
        if (launchTime >= 0 && System.currentTimeMillis() < launchTime) {
            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            Intent intentLaunch = new Intent("com.pririvia.dt.LaunchService");
            intentLaunch.putExtra("ex_p_name", ctx.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
                    0, intentLaunch, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, launchTime,
                    pendingIntent);
        } else {
            DeviceInfo.clearStickyBroadcasts(ctx);

            Intent pollIntent = new Intent(ctx, PolWoService.class);
            pollIntent.setAction("com.pririvia.dt.LaunchService");
            PolWoService.startWakeful(ctx, pollIntent);
        }
    }

}
