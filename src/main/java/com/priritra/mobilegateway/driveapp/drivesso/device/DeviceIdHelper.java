/*
 * Returns the device identifier reported by the platform telephony service, looked up through the
 * given context.
 */
package com.priritra.mobilegateway.driveapp.drivesso.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdHelper {

    public static String getDeviceId(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
