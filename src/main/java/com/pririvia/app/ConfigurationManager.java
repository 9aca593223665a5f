package com.pririvia.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.co.analytics.engine.ActivityLogger.EventType;
import com.pririvia.io.network.NetworkRequests;
import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.io.network.light.request.BaseResponse;
import com.pririvia.io.network.light.request.ConfigResponse;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background service that fetches configuration at most once a day. It reschedules itself with an
 * RTC_WAKEUP alarm and holds a shared partial wake lock while a run is pending.
 */
public class ConfigurationManager extends Service {
	public static final String TAG = ConfigurationManager.class.getCanonicalName();
	public static final Object LOCK = new Object();
	private static PowerManager.WakeLock wakeLock = null;
	private AtomicBoolean running = new AtomicBoolean(false);

	/**
	 * Lazily creates the single process-wide wake lock, and synchronized keeps concurrent callers
	 * on one instance. The lock is not reference counted, so one release drops it however many
	 * acquires came before.
	 */
	private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ConfigurationManager.class.getCanonicalName());

			wakeLock.setReferenceCounted(false);
		}

		return wakeLock;
	}

	/**
	 * A true force (sent as the "qool" extra) bypasses the one-day freshness check. The wake lock is
	 * taken before startService so the device stays awake until onStartCommand runs; finishWork or
	 * onDestroy releases it.
	 */
	public static void start(Context context, boolean force) {
		Intent intent = new Intent(context, ConfigurationManager.class);

		intent.putExtra("qool", force);

		PowerManager.WakeLock wl = getWakeLock(context.getApplicationContext());

		wl.acquire();

		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (LOCK) {
            // Unregistered users are retried in 5 minutes (300,000 ms).
            if (!AppUtils.isRegistered()) {
                scheduleAlarm(System.currentTimeMillis() + 5 * 60 * 1000);

                finishWork();

                return START_NOT_STICKY;
            }

            // A request is already in flight and its callback will end the run, so this start only
            // returns.
            if (running.get()) {
                return START_NOT_STICKY;
            }

            // Alarm-triggered starts do not pass through start(), so the lock may not be held yet.
            PowerManager.WakeLock wl = getWakeLock(getApplicationContext());

            if (!wl.isHeld()) {
                wl.acquire();
            }

            // Clears any pending alarm; the branches below set the next one where needed.
            cancelAlarm();

            long updateTime = AppController.getInstance().getComponents().getStorage()
                    .getLocationUpdateTime();
            // 86,400,000 ms, one day. A refresh at time T blocks unforced runs until T +
            // 86,400,000.
            long updateInterval = 1000 * 60 * 60 * 24;

            // Skip the request if the configuration was refreshed within the last day, unless forced
            if ((System.currentTimeMillis() - updateTime) < updateInterval) {
                // Alarm intents carry no "qool" extra, so they default to false and respect the
                // one-day window.
                if (!intent.getBooleanExtra("qool", false)) {
                    scheduleAlarm(updateTime + updateInterval);

                    finishWork();

                    return START_NOT_STICKY;
                }
            }

            // Set under LOCK before the request is sent, so a concurrent start sees it as in
            // flight.
            running.set(true);

            int configurationId = AppController.getInstance().getComponents().getStorage()
                    .getCoInterval();

            AppController.getInstance().getComponents().getCallbacks().onPause(this);

            NetworkRequests.sendConfigRequest(configurationId,
                    AppController.getInstance().getComponents().getStorage().getCoVersion(),
                    this, new ConfigCallback(this));
		}

		return START_NOT_STICKY;
	}

	/**
	 * Clears the in-flight flag and releases the wake lock under LOCK, then stops the service.
	 */
	private void finishWork() {
		synchronized (LOCK) {
			running.set(false);

			PowerManager.WakeLock wl = getWakeLock(getApplicationContext());

			if (wl.isHeld()) {
				wl.release();
			}
		}

		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Releases the lock if the service is destroyed while a run still holds it.
	 */
	@Override
	public void onDestroy() {
		PowerManager.WakeLock wl = getWakeLock(getApplicationContext());

		if (wl.isHeld()) {
			wl.release();
		}

		super.onDestroy();
	}

	/**
	 * Called through ConfigCallback. Responses of any type other than a config answer end the run
	 * without scheduling another alarm.
	 */
	void handleResponse(BaseResponse response) {
		if (response.getRequestType() != BaseRequest.CONFIG_REQUEST_TYPE) {
			finishWork();

			return;
		}

		ConfigResponse configResponse = (ConfigResponse) response;

		switch (configResponse.getStatus()) {
		case 3:
			scheduleAlarm(System.currentTimeMillis() + 60 * 60 * 24 * 1000);

			break;
		// Status 2 falls through to 4: both retry after 600,000 ms (10 minutes).
		case 2:

		case 4:
			scheduleAlarm(System.currentTimeMillis() + 60 * 10 * 1000);

			break;
		// The update time is stored only when the settings accept the raw response; otherwise the
		// event is logged and a retry follows in 1,800,000 ms (30 minutes).
		case 1:
			final long now = System.currentTimeMillis();

			if (AppController.getInstance().getComponents().getSettings()
					.applyConfigJson(configResponse.getRawResponse())) {
				AppController.getInstance().getComponents().getStorage().setLocationUpdateTime(now);
				scheduleAlarm(now + 1000 * 60 * 60 * 24);
			} else {
				ActivityLogger.getInstance().logEvent(EventType.config_request, "cID: " + AppController
						.getInstance().getComponents().getStorage().getCoInterval() + ", cIDVer: " +
						AppController.getInstance().getComponents().getStorage().getCoVersion() +
						";");
				scheduleAlarm(now + 1000 * 60 * 30);
			}

			break;

		// Unknown statuses schedule nothing, so the next run waits for another start call.
		default:
			break;
		}

		// Every path ends the run, clearing the flag and releasing the wake lock.
		finishWork();
	}

	/**
	 * Request code 0 with an explicit intent to this service, so each call replaces the pending
	 * alarm instead of adding one. The intent has no extras, so alarm runs are never forced.
	 */
	public void scheduleAlarm(long t) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		PendingIntent intent = PendingIntent.getService(getApplicationContext(), 0, new Intent(getApplicationContext(), ConfigurationManager.class), 0);

		am.set(AlarmManager.RTC_WAKEUP, t, intent);
	}

	/**
	 * Matches the PendingIntent from scheduleAlarm (same component and request code) so the cancel
	 * hits it. Failures are printed and ignored, so the run continues.
	 */
	private void cancelAlarm() {
		try {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			PendingIntent intent = PendingIntent.getService(this, 0, new Intent(this, ConfigurationManager.class), 0);

			am.cancel(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
