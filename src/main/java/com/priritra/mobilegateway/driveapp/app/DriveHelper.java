package com.priritra.mobilegateway.driveapp.app;

import android.content.Context;
import android.content.res.Resources;

import com.priritra.mobilegateway.driveapp.R;
import com.pririvia.device.DeviceInfo;
import com.pririvia.v3.model.BaseTripData;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the app's services, requests and screens.
 */
public final class DriveHelper {

    private static final Random random = new Random();

    private DriveHelper() {
    }

    /**
     * Turns an "http://" URL into "https://"; other values, null included, come back unchanged.
     */
    public static String forceHttps(String url) {
        if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + url.substring(7);
        }
        return url;
    }

    /**
     * A random time between 01:00 and 03:00 local time, tonight or, once that has passed, the
     * next night. RankingManager flags trips only when it runs inside this window.
     */
    public static long getNextSyncTime() {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.SECOND, random.nextInt(2 * 60 * 60));
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Identifies the driver to the server: the driver GUID from sign-in, the id and the customer
     * id given at registration.
     */
    public static JSONObject getDriverInfoJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("driverGUID", AppServices.getDataStore().getDriverGuid());
        json.put("id", AppServices.getDataStore().getUserId());
        json.put("customerId", AppServices.getDataStore().getCustomerId());
        return json;
    }

    /**
     * The driver data plus the config id, version and group in use. A field that cannot be
     * written is left out.
     */
    public static JSONObject getDriverInfoJsonWithConfig() {
        JSONObject json = new JSONObject();
        try {
            json = getDriverInfoJson();
            json.put("configID", AppServices.getDataStore().getCoInterval());
            json.put("configVer", AppServices.getDataStore().getCoVersion());
            json.put("ConfigGroup", AppServices.getConfigurationApi().getConfigGroup());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getShortRoleName(BaseTripData.UserRole role, Resources resources) {
        int id;
        switch (role) {
            case passenger:
                id = R.string.role_passenger;
                break;
            case bus:
                id = R.string.role_bus;
                break;
            case train:
                id = R.string.role_train;
                break;
            case taxi:
                id = R.string.role_taxi;
                break;
            case airplain:
                id = R.string.role_airplane;
                break;
            case boat:
                id = R.string.role_boat;
                break;
            case other_vehicle:
                id = R.string.role_other;
                break;
            default:
                id = R.string.role_driver;
                break;
        }
        return resources.getString(id);
    }

    /**
     * Null when both GPS and network location are on; otherwise the text asking to turn on what
     * is off.
     */
    public static String getLocationWarning(Context context) {
        boolean gps = DeviceInfo.isGpsEnabled(context);
        boolean network = DeviceInfo.isNetworkLocationEnabled(context);
        if (gps && network) {
            return null;
        } else if (!gps && !network) {
            return "Location services are off. Please turn on GPS and network location so trips can be recorded.";
        } else if (!gps) {
            return "GPS is off. Please turn on GPS so trips can be recorded.";
        } else {
            return "Network location is off. Please turn on network location so trips can be detected.";
        }
    }
}
