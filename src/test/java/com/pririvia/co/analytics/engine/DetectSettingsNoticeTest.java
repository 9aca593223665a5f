/*
 * Toggles three device settings and checks that the app posts and cancels one notification for
 * each: id 123321 for location providers, 123322 for Wi-Fi and 123323 for mobile data. Each change
 * is signalled by the matching system broadcast through send, which idles the main looper before
 * the notification shadow is read.
 */
package com.pririvia.co.analytics.engine;

import static com.priritra.mobilegateway.driveapp.TestSteps.app;
import static com.pririvia.co.analytics.engine.DetectSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 6: a notice while location, Wi-Fi or mobile data is off, cancelled when it is back on. */
@RunWith(DriveTestRunner.class)
public class DetectSettingsNoticeTest {
    /**
     * Through this shadow, posted notifications are looked up by id, and a cancelled one reads as
     * null.
     */
    private final ShadowNotificationManager notices =
            shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));

    private static Intent wifi(int state) {
        return new Intent("android.net.wifi.WIFI_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    @Test
    public void eachSettingOffPostsItsNoticeAndOnCancelsIt() {
        // With GPS off and network on, the location notice must mention High accuracy; turning GPS
        // back on must cancel it.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        send(new Intent("android.location.PROVIDERS_CHANGED"));
        assertTrue(shadowOf(notices.getNotification(123321)).getContentText().toString().contains("High accuracy"));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        send(new Intent("android.location.PROVIDERS_CHANGED"));
        assertNull(notices.getNotification(123321));

        send(wifi(WifiManager.WIFI_STATE_DISABLED));
        assertNotNull(notices.getNotification(123322));
        // A state in transition leaves the notice as it is.
        send(wifi(WifiManager.WIFI_STATE_ENABLING));
        assertNotNull(notices.getNotification(123322));
        // Of the Wi-Fi states sent here, only WIFI_STATE_ENABLED cancels the notice; DISABLED
        // posts it and ENABLING leaves it.
        send(wifi(WifiManager.WIFI_STATE_ENABLED));
        assertNull(notices.getNotification(123322));

        // The test drives mobile data through the mobile_data global setting, 0 for off and 1 for
        // on, each followed by a connectivity broadcast.
        Settings.Global.putInt(app().getContentResolver(), "mobile_data", 0);
        send(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertNotNull(notices.getNotification(123323));
        Settings.Global.putInt(app().getContentResolver(), "mobile_data", 1);
        send(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertNull(notices.getNotification(123323));
    }
}
