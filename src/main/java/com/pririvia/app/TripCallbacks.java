package com.pririvia.app;

import android.app.Notification;
import android.content.Context;

import com.pririvia.v3.model.BaseTripData;
import com.pririvia.v3.model.DrvLocation;

import java.util.Map;

/**
 * Host-app hooks for this package. getApplicationType fills application_type in device info,
 * getFormatVersion the crash report's format_ver, and getTripStartedAction and
 * getTripStoppedAction serve as NetworkStateTracker's broadcast actions.
 */
public interface TripCallbacks<T extends BaseTripData> {
    void onUpgrade(String oldVersion, String newVersion, Context context);

    int getNotificationId();

    void onStart(Context context);

    void onStop(Context context);

    void onPause(Context context);

    void onResume(Context context);

    Notification createNotification(Context context);

    int getTestingFlag();

    void onTripEnd(Map payload, T tripData, Context context, int speedingSeconds,
            int lowSpeedSeconds, String path);

    T createTripData(long startTime, long endTime, double totalDistance,
            DrvLocation lastKnownLocation);

    String getTripStartedAction(Context context);

    String getTripStoppedAction(Context context);

    boolean isEnabled(Context context);

    String getId();

    String getName();

    String getFormatVersion();

    int getApplicationType();

    boolean isActive(Context context);
}
