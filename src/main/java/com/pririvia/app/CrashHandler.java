package com.pririvia.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.format.DateFormat;

import com.pririvia.ResourceIds;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.co.analytics.engine.ActivityLogger.EventType;
import org.json.simple.JSONValue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores a crash report, queues it for upload, then schedules a restart broadcast and kills the
 * process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	private PendingIntent restartIntent;

	public CrashHandler(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		this.context = context;

		Intent intent = new Intent("com.pririvia.dt.AppL");

		intent.putExtra("ex_p_name", context.getPackageName());

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action, so the alarm
		// carries this instance's extras.
		this.restartIntent =
				PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Installs only when crash_logs_available is true and clears the default handler otherwise.
	 * AppUtils.setupCrashHandler checks the same flag first.
	 */
	public static void install(Context context) {
		if (context.getResources().getBoolean(ResourceIds.BoolIds.crash_logs_available)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
		} else {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String dateFormat = "yyyy_MM_dd_hh_mm_ss";
			String date =
					DateFormat.format(dateFormat, new java.util.Date()).toString();
			// Example: "app_error_PS<32 hex>_<yyyy_MM_dd_hh_mm_ss>.txt", where hh is the 12-hour
			// clock.
			String fileName = "app_error_" + AppUtils.getOrCreateDeviceId() +
					"_" + date + ".txt";
			String text = buildReport(ex);

			// Uploads only when storage reports the report was stored.
			if (AppController.getInstance().getComponents().getStorage()
					.putBooleanFlag(fileName, text, false)) {
				AppUtils.uploadFile(fileName, context);
			}

		} finally {
			// Runs even if building or storing the report throws. The restart fires 2,000 ms later
			// on RTC, which does not wake a sleeping device.
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent);

			Process.killProcess(Process.myPid());

			System.exit(2);
		}
	}

	/**
	 * Also logs an app_crash event.
	 */
	private String buildReport(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);

		ex.printStackTrace(printWriter);

		String stackTrace = info.toString();

        ActivityLogger.getInstance().logEvent(EventType.app_crash);

        printWriter.close();

        Map json = new HashMap();

        json.put("phoneData", AppUtils.getDeviceInfo());
		json.put("format_ver", AppController.getInstance().getComponents().getCallbacks().getFormatVersion());
		json.put("date",
				DateFormat.format("MM-dd-yyyy,kk:mm:ss", new java.util.Date()).toString());
		// The exception message may be null.
		json.put("source", ex.getMessage());
		json.put("severity", "0");
		json.put("message", stackTrace);

		return JSONValue.toJSONString(json);
	}
}
