/*
 * Static helpers shared across the package. They cache the app's version code and name, create and
 * persist a device id, and validate emails. They also list Google accounts, pick the best last
 * known location, build the device-info map used in requests and crash reports, and start file
 * uploads. Most helpers reach storage, settings or callbacks through AppController's singleton, so
 * they need AppController.start to have set the components. Until init runs, getVersionCode
 * returns 0 and getVersionName returns "".
 */
package com.pririvia.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.pririvia.ResourceIds;
import com.pririvia.io.network.files.FileUploadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppUtils {
	public static final Object fileLock = new Object();
	private static int versionCode = 0;
	private static String versionName = "";

	/**
	 * A user id of 0 counts as unregistered. ConfigurationManager retries every five minutes until
	 * the id is non-zero.
	 */
	public static boolean isRegistered() {
		return AppController.getInstance().getComponents().getStorage().getUserId() != 0;
	}

	public static void setupCrashHandler(Context context) {
		// CrashHandler.install checks the same flag again and clears the default handler when it
		// is false.
		if (context.getResources().getBoolean(ResourceIds.BoolIds.crash_logs_available)) {
			CrashHandler.install(context);
		}
	}

	public static void init(Context context) {
		versionCode = loadVersionCode(context);
		versionName = loadVersionName(context);

		setupCrashHandler(context);
	}

	public static boolean isValidEmail(final String email) {
		if (email != null && email.length() > 0) {
			String regex = "([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])";

			return Pattern.matches(regex, email);
		}

		return false;
	}

	/**
	 * Synchronized so two threads can't each generate and store a different id. The result is "PS"
	 * plus the UUID's 32 hex digits once its four hyphens are removed. It is persisted on the
	 * first call and read back on every later one.
	 */
	public static synchronized String getOrCreateDeviceId() {
		String id = AppController.getInstance().getComponents().getStorage().getUniqueId();

		if (id == null) {
			id = "PS" + UUID.randomUUID().toString();
			id = id.trim().replace("-", "").replace(" ", "");

			AppController.getInstance().getComponents().getStorage().setUniqueId(id);
		}

		return id;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getVersionName() {
		return versionName;
	}

	private static String loadVersionName(Context context) {
		// Falls back to "0" when the package lookup throws.
		String version = "0";

		try {
			PackageInfo pi;
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	private static int loadVersionCode(Context context) {
		int version = 0;

		try {
			PackageInfo pi;
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Only account names that pass isValidEmail are kept; the list is empty when none do.
	 */
	public static List<String> getGoogleAccounts(Context context) {
		List<String> list = new ArrayList<String>();
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

		for (Account account : accounts) {
			String address = account.name;

			if (isValidEmail(address)) {
				list.add(address);
			}
		}

		return list;
	}

	/**
	 * Queries every provider and keeps the fix with the smallest accuracy value; on a tie the
	 * earlier provider wins. Returns null when no provider has a last known location.
	 */
	public static Location getBestLastLocation(Context context) {
		Location res = null;

		LocationManager mgr = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		List<String> providers = mgr.getAllProviders();

		for (String p : providers) {
			Location l = mgr.getLastKnownLocation(p);

			if (l != null) {
				if (res == null) {
					res = l;
				} else if (l.getAccuracy() < res.getAccuracy()) {
					res = l;
				}
			}
		}

		return res;
	}

	/**
	 * Builds the map that CrashHandler places under "phoneData". The "IMEI" key holds the
	 * generated id from getOrCreateDeviceId, which creates and persists that id if none exists
	 * yet.
	 */
	public static Map getDeviceInfo() {
		String appVer = getVersionName();
		int appBuild = getVersionCode();
		String ver = Build.VERSION.RELEASE;
		String imei = getOrCreateDeviceId();
		Map a_json = new HashMap();
		int app_type = 0;

        app_type = AppController.getInstance().getComponents().getCallbacks().getApplicationType();

		a_json.put("id", AppController.getInstance().getComponents().getStorage().getUserId());
		a_json.put("application_type", app_type);
		a_json.put(
				"authToken",
				AppController.getInstance().getComponents().getSettings().getAuthToken());
        a_json.put(
				"authToken_expired",
				AppController.getInstance().getComponents().getSettings().getAuthTokenExpired());
		a_json.put("OS", "Android");
		a_json.put("OSVersion", ver);
		a_json.put("IMEI", imei);
		a_json.put("appVer", appVer);
		a_json.put("appBuild", appBuild);
		a_json.put("model", Build.BRAND + "_" + Build.MODEL);

		long call_time = System.currentTimeMillis();
		// Local time as month-day-year, a comma, then 24-hour time. The epoch milliseconds go
		// alongside under timestamp_TS.
		String date_str = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss").format(new Date(call_time));

		a_json.put("timestamp", date_str);
		a_json.put("timestamp_TS", call_time);

        int engine_version = 1;

        a_json.put("algoVer", engine_version);

		return a_json;
	}

	/**
	 * A null name is ignored. Otherwise FileUploadManager is started under a wake lock with the
	 * file name in the "f_name" extra.
	 */
	public static void uploadFile(String name, Context context) {
		if (name != null) {
			Intent i = new Intent(context, FileUploadManager.class);

			i.putExtra("f_name", name);
			i.setAction("com.pririvia.aad");

			FileUploadManager.startServiceWithWakeLock(context, i);
		}
	}
}
