/*
 * Watches location-provider, Wi-Fi state and connectivity broadcasts and shows or cancels a
 * settings notification for each. Each concern has its own fixed id: 123321 for location, 123322
 * for Wi-Fi and 123323 for mobile data. A later broadcast that finds the setting on therefore
 * cancels exactly the notification an earlier one posted, and a repeated warning replaces the
 * earlier one instead of stacking. showNotification attaches a tap intent that opens the matching
 * settings screen, or the app's own launch activity for mobile data on API 21 and up.
 */
package com.pririvia.co.analytics.engine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.pririvia.device.DeviceInfo;
import com.pririvia.io.network.NetworkUtils;

public class EnvironmentChangesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Actions are compared literally; any other action matches no branch and does nothing.
        if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
            LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String msg = null;
            boolean gpsEnabled = false,
                    networkEnabled = false;

            // Each provider is queried separately and a failure counts as disabled, so one
            // throwing query does not hide the other's state.
            try {
                gpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
            }

            try {
                networkEnabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
            }

            if (!gpsEnabled || !networkEnabled) {
                if (Build.VERSION.SDK_INT >= 19) {
                    // Traced cases on API 19+: GPS off gives a message whatever network is. GPS on
                    // with network off gives no message and no cancel, so an earlier location
                    // notification stays up.
                    if (networkEnabled || !gpsEnabled) {
                        msg = "For optimal trip recording, turn on \"High accuracy\"";
                    }
                } else {
                    msg = "Turn on \"Use GPS satellites\" and \"Use wireless networks\" \nfor optimal app performance.";
                }
            } else {
                // Both providers on: remove any location warning posted earlier under the same id.
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(123321);
            }

            if (msg != null) {
                showNotification(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS, getAppName(context), msg, "Settings changed", 123321);
            }
        } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            // -1 marks a missing extra; it and the enabling/disabling states hit the default case
            // and return without touching notifications.
            int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            String msg = null;

            switch (wifi_state) {
                case WifiManager.WIFI_STATE_ENABLED:
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(123322);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    msg = "For optimal trip recording, turn on \"WiFi\"";
                    break;
                default:
                    return;
            }

            if (msg != null) {
                showNotification(context, Settings.ACTION_WIFI_SETTINGS, getAppName(context), msg, "Settings changed", 123322);
            }
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // Checked on every connectivity change; only the text differs by API level, while the
            // id and settings action stay the same.
            if (!NetworkUtils.isMobileDataEnabled(context)) {
                if (DeviceInfo.isAtLeastLollipop()) {
                    showNotification(context, Settings.ACTION_DATA_ROAMING_SETTINGS, DeviceInfo.getAppLabel(context),
                            "For optimal trip recording, turn on\n\"Settings->Data usage->Cellular data\"", "Settings changed",
                            123323);
                } else {
                    showNotification(context, Settings.ACTION_DATA_ROAMING_SETTINGS, DeviceInfo.getAppLabel(context),
                            "For optimal trip recording, turn on \"Mobile Data\"", "Settings changed", 123323);
                }
            } else {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(123323);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotification(Context context, String action, String title, String text, String tickerText, int notificationId) {
        NotificationCompat.Builder mBuilder = null;
        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setTicker(tickerText);

        PendingIntent contentIntent = null;

        // Below API 14 the data-roaming action is aimed explicitly by component name at the phone
        // app's settings activity.
        if (Build.VERSION.SDK_INT < 14 && action.equals(Settings.ACTION_DATA_ROAMING_SETTINGS)) {
            Intent mobileDataIntent = new Intent(action);
            mobileDataIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            contentIntent = PendingIntent.getActivity(context, 0, mobileDataIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(action);

            // On API 21+ mobile-data taps open the app's launch activity instead of settings; if
            // the app has no launch intent, an empty intent is used.
            if (DeviceInfo.isAtLeastLollipop() && action.equals(Settings.ACTION_DATA_ROAMING_SETTINGS)) {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                if (intent == null) {
                    intent = new Intent();
                }
            }

            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (contentIntent != null) {
            mBuilder.setContentIntent(contentIntent);
            // Auto-cancel removes the notification once the user taps it.
            mBuilder.setAutoCancel(true);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Reads the app label from its string resource, with the same code as DeviceInfo.getAppLabel.
     */
    public String getAppName(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);

        return appName;
    }
}
