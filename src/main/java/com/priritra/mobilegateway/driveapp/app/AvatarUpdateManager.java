package com.priritra.mobilegateway.driveapp.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;

import com.priritra.mobilegateway.driveapp.io.network.ImageDownloader;
import com.priritra.mobilegateway.driveapp.io.network.light.LightRequests;
import com.priritra.mobilegateway.driveapp.io.network.light.request.AvatarsUpdateResponse;
import com.pririvia.app.AppUtils;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.light.request.BaseResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public class AvatarUpdateManager extends Service {
	public static final String className = AvatarUpdateManager.class.getCanonicalName();
	public static final Object syncLock = new Object();
	
	private static PowerManager.WakeLock wakeLock = null;
	private boolean forceUpdate;
	private AtomicBoolean updating = new AtomicBoolean(false);
	
	/** Get (and create if required) a valid wake-lock. Call release() when done.
	 */
	private synchronized static PowerManager.WakeLock getWakeLock(Context context)
	{
		if (wakeLock == null)
		{
			wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK,
					AvatarUpdateManager.class.getCanonicalName());
			// Not reference counted: one release() frees the lock however many times acquire()
			// ran, and repeated acquire() calls do not stack.
			wakeLock.setReferenceCounted(false);
		}
		return wakeLock;
	}
	
	/** Start avatar update.
	 */
	public static void startUpdate(Context context, boolean forceUpdate)
	{
		Intent i = new Intent(context, AvatarUpdateManager.class);
		i.putExtra("for", forceUpdate);
		// Held from before startService() so the device stays awake until the service runs;
		// finish() releases it.
		getWakeLock(context.getApplicationContext()).acquire();
		context.startService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		synchronized (syncLock)
		{
			
			// Check if user is registered first:
			if (!AppUtils.isRegistered())
			{
				// Need to try again a bit later:
				scheduleAlarm(System.currentTimeMillis() + (1000 * 60 * 3));
				// Retried after 1000 * 60 * 3 = 180000 ms.
				finish();
			}
			// ...otherwise, if no update is in progress, do that.
			else if (!updating.get())
			{
				PowerManager.WakeLock w = getWakeLock(getApplicationContext());
				if (!w.isHeld()) w.acquire();
				
				// ...get avatar update info from server
				cancelAlarm();
				// Alarm intents carry no "for" extra, so alarm-triggered runs only update once
				// nextUpdate has passed.
				forceUpdate = intent.getBooleanExtra("for", false);
				long nextUpdate	= AppServices.getDataStore().getNextAvatarUpdateTime();
				
				if (forceUpdate || System.currentTimeMillis() > nextUpdate)
				{
					// Stays true until finish(); while set, further start commands do nothing, so
					// only one request runs at a time.
					updating.set(true);
					LightRequests.avatarsUpdate(AppServices.getDataStore().getAvatarVersion(), this, new AvatarResponseListener(this));
				}
				else
				{
					scheduleAlarm(nextUpdate);
					finish();
				}
			}
		}
		// Not restarted if killed; the alarm drives the next attempt.
		return Service.START_NOT_STICKY;
	}
	
	/** Clear avatar update flags, release wake-lock, and stop the service */
	final void finish()
	{
		synchronized (syncLock)
		{
			updating.set(false);
			PowerManager.WakeLock w = getWakeLock(getApplicationContext());
			if (w.isHeld()) w.release();
		}
		stopSelf();
	}
	
	@Override 
	public void onDestroy()
	{
		// Just in case we were not properly closed.
		PowerManager.WakeLock w = getWakeLock(getApplicationContext());
		if (w.isHeld()) w.release();

		super.onDestroy();
	}
	
	/**
	 * Handles the response of the LightRequest (Check for the correct response
	 * type, then download new avatars or schedule the next check)
	 *
	 * @param response
	 *            - the LightRequest response
	 */
	final void handleResponse(BaseResponse response)
	{
		// Request type 701 is the avatar update response; any other type only stops the service.
		if (response.getRequestType() != 701)
		{
			// (Not our response)
			finish();
			return;
		}
		
		AvatarsUpdateResponse avatarResponse = (AvatarsUpdateResponse)response;
		
		switch (avatarResponse.getStatus())
		{
			case 1:
				if (avatarResponse.isLatestVersion())
				{
					ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "avatar update:client has latest version");
					scheduleNextCheck();
				}
				else if (avatarResponse.isEmpty())
				{
					ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "avatar update:no data available");
					scheduleNextCheck();
				}
				else if (avatarResponse.isMessage())
				{
					ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "avatar update:" + avatarResponse.getMessage());
					scheduleNextCheck();
				}
				else if (avatarResponse.isUpdate())
				{
					ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "avatar update:required; current " + AppServices.getDataStore().getAvatarVersion() + ", new " + avatarResponse.getAvatarVersion());
					// finish() is not called on this path, so the wake lock stays held while the
					// download runs.
					fetchAvatars(avatarResponse.getUrl(), avatarResponse.getCrc(), avatarResponse.getAvatarVersion());
					// (IMPORTANT: Don't release wakelock until complete)
					
					// Schedule the next probe for avatar updates:
					long nextSync = DriveHelper.getNextSyncTime();
					AppServices.getDataStore().setNextAvatarUpdateTime(nextSync);
					scheduleAlarm(nextSync);
					return;
				}
				finish();
				break;
			// Statuses 2 to 4 schedule the next probe and fall through into default to finish; any
			// other status finishes without setting a new alarm.
			case 2:
			case 3:
			case 4:
				// Schedule the next probe for avatar updates:
				long nextSync = DriveHelper.getNextSyncTime();
				AppServices.getDataStore().setNextAvatarUpdateTime(nextSync);
				scheduleAlarm(nextSync);
			default:
				finish();
				break;
		}
		
	}
	
	private void fetchAvatars(String downloadUrl, String crc, int version)
	{
		new ImageDownloader(downloadUrl, crc, new AvatarDownloadCallback(this, version)).start();
	}
	
	private void scheduleNextCheck()
	{
		long nextCheck = DriveHelper.getNextSyncTime();
		
		AppServices.getDataStore().setNextAvatarUpdateTime(nextCheck);
		scheduleAlarm(nextCheck);
	}
	
	/** Schedule another alarm. */
	public void scheduleAlarm(long nextCheck)
	{
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Request code 0 and the same component intent make this match the PendingIntent in
		// cancelAlarm(), and a new set() replaces any earlier alarm. The intent has no "for"
		// extra.
		PendingIntent pi = PendingIntent.getService(
				getApplicationContext(), 0, new Intent(this.getApplicationContext(), AvatarUpdateManager.class), 0);
		am.set(AlarmManager.RTC_WAKEUP, nextCheck, pi);
	}
	
	/** Cancel the alarm. */
	private void cancelAlarm()
	{
		// A failure to cancel is only printed; the update continues.
		try
		{
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			am.cancel(PendingIntent.getService(
					this, 0, new Intent(this, AvatarUpdateManager.class), 0));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/** Check if we have a valid driver avatar. */
	public static boolean hasAvatarImage()
	{
		boolean hasImage = AppServices.getDataStore().getBooleanPref("0.png", false);
		if (hasImage)
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A file that exists but cannot be decoded leaves outWidth/outHeight non-positive, so
			// it does not count as an avatar.
			opt.inJustDecodeBounds = true; //only probe bounds, not colours
			BitmapFactory.decodeFile(AppServices.getDataStore().getString("0.png"), opt);
			if (opt.outWidth <= 0 || opt.outHeight <= 0) hasImage = false;
		}
		return hasImage;
	}
}
