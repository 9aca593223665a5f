/*
 * Static helpers that read device state for logging and diagnostics: network type, Bluetooth and
 * battery status, location providers, screen state, decimal truncation and a great-circle
 * distance. Battery readers take the current sticky battery broadcast instead of subscribing.
 * Bluetooth status reads the device stored in app storage. getDiagnosticInfo joins several of
 * these into one comma-separated key:value line. clearStickyBroadcasts removes the trip started
 * and stopped sticky broadcasts, whose actions come from the app's callbacks.
 */
package com.pririvia.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.io.network.NetworkUtils;
import com.pririvia.io.storage.BTDeviceData;
import com.pririvia.v3.model.BaseTripData;
import com.google.android.gms.maps.model.LatLng;

public class DeviceInfo {
    /**
     * Returns a short label for the active connected network, "none" when nothing is connected,
     * and the numeric type as a string for any other type.
     */
    public static String getNetworkType(Context context) {
        String netName;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    netName = "wi-fi";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    netName = "bluetooth";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    netName = "cellular";
                    break;
                default:
                    netName = String.valueOf(networkInfo.getType());
                    break;
            }
        } else {
            netName = "none";
        }

        return netName;
    }

    /**
     * Maps each role to a numeric code; no role yields 6, and roles not listed, including unknown,
     * fall through to 0.
     */
    public static int getUserRoleCode(BaseTripData.UserRole role) {
        int roleCode = 0;//unknown=0, bus=1, train=2, taxi=3, airplain=4, boat=5, passenger=7, other=15

        switch (role) {
            case bus:
                roleCode = 1;
                break;
            case train:
                roleCode = 2;
                break;
            case taxi:
                roleCode = 3;
                break;
            case airplain:
                roleCode = 4;
                break;
            case boat:
                roleCode = 5;
                break;
            case passenger:
                roleCode = 7;
                break;
            case other_vehicle:
                roleCode = 15;
                break;
        }

        return roleCode;
    }

    public static String getBluetoothStatus() {
        String bTStatus;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            BTDeviceData device = AppController.getInstance().getComponents().getStorage().getBtDeviceData();

            // A stored device with an empty address counts as not connected, giving "enabled".
            if (device != null && device.getAddress().length() > 0) {
                bTStatus = "connected to bt-id:" + device.getAddress();
            } else {
                bTStatus = "enabled";
            }

        } else {
            bTStatus = "disabled";
        }

        return bTStatus;
    }

    public static int getChargingState(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the current sticky battery intent without
        // subscribing; any status other than charging, including full, gives 0.
        Intent chargingIntent = context.registerReceiver(null, ifilter);

        return (chargingIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;

        try {
            enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        return enabled;
    }


    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean enabled = false;

        try {
            enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        return enabled;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager service = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return service.isScreenOn();
    }

    public static void clearStickyBroadcasts(Context context) {
        Intent stickyIntent = new Intent(AppController.getInstance().getComponents().getCallbacks().getTripStartedAction(context));
        context.removeStickyBroadcast(stickyIntent);
        stickyIntent = new Intent(AppController.getInstance().getComponents().getCallbacks().getTripStoppedAction(context));
        context.removeStickyBroadcast(stickyIntent);
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static String getAppLabel(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Truncates toward zero instead of rounding: 1.2345678 gives 1.234567, and -1.2345678 gives
     * -1.234567.
     */
    public static double truncateTo6Decimals(double x) {
        return ((long) (x * 1000000)) / 1000000.0;
    }

    /**
     * Example: 3.999 becomes 399.9, is cut to 399, and returns 3.99.
     */
    public static double truncateTo2Decimals(double x) {
        return ((long) (x * 100)) / 100.0;
    }

    public static float getBatteryLevel(Context context) {
        // Drops the fraction of the percentage, so 57.8% is returned as 57.0 despite the float
        // type.
        return (int) getBatteryPercent(context);
    }

    public static float getBatteryPercent(Context context) {
        float batteryPct = 0;

        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // If either extra is missing the result stays 0; for example, level 45 with scale 50 gives
        // 90.0.
        if (level != -1 && scale != -1) {
            batteryPct = ((float) level / (float) scale) * 100.0f;
        }

        return batteryPct;
    }

    // Haversine distance; the radius is in miles and the result is converted to meters
    public static double distanceMeters(LatLng targetCoords, LatLng srcCoords) {
        double earthRadius = 3958.75;
        double latDiff = Math.toRadians(targetCoords.latitude - srcCoords.latitude);
        double lngDiff = Math.toRadians(targetCoords.longitude - srcCoords.longitude);
        double val_a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(Math.toRadians(srcCoords.latitude)) * Math.cos(Math.toRadians(targetCoords.latitude)) *
                Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);
        // val_c is the central angle in radians; points one degree of latitude apart give about
        // 0.01745, which is about 69.1 miles or about 111,170 meters after conversion.
        double val_c = 2 * Math.atan2(Math.sqrt(val_a), Math.sqrt(1 - val_a));
        double distance = earthRadius * val_c;

        // Meters per mile, rounded from the exact 1609.344.
        double meterConversion = 1609;

        return distance * meterConversion;
    }

    public static String getDiagnosticInfo(Context context) {
        StringBuilder msg = new StringBuilder();
        msg.append("ver:").append(AppUtils.getVersionName());
        // getBatteryLevel gives a whole-number float, so this appends text such as "57.0".
        msg.append(",battery:").append(getBatteryLevel(context));
        msg.append(",use_cellular:").append(NetworkUtils.isMobileDataEnabled(context) ? 1 : 0);
        msg.append(",WIFI_state:").append(NetworkUtils.isWifiEnabled(context) ? 1 : 0);
        // The locale comes from the application context held by AppController, not from the
        // context passed in.
        msg.append(",locale:").append(AppController.getInstance().getContext().getResources().getConfiguration().locale);
        msg.append(",gps:").append(isGpsEnabled(context) ? 1 : 0);
        msg.append(",net:").append(isNetworkLocationEnabled(context) ? 1 : 0);

        return msg.toString();
    }
}
