package com.priritra.mobilegateway.driveapp.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.gateway.data.CompetitionDriver;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.priritra.mobilegateway.driveapp.ui.activities.SideMenuActivity;
import com.pririvia.app.AppController;
import com.pririvia.app.TripCallbacks;
import com.pririvia.v3.model.DrvLocation;

import java.util.ArrayList;
import java.util.Map;

/**
 * The app's hooks into the trip core: it makes and keeps the app's TripData, names the trip
 * broadcasts and builds the notifications.
 */
public class DriveAppHooks implements TripCallbacks<TripData> {

    /** Id of the ongoing trip-recording notification. */
    private static final int NOTIFICATION_ID = 1001;
    /** Id of the trip-end notice. */
    private static final int TRIP_END_NOTIFICATION_ID = 1002;

    @Override
    public void onUpgrade(String oldVersion, String newVersion, Context context) {
        // Nothing stored by an older version needs converting.
    }

    @Override
    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    public void onStart(Context context) {
        AppServices.getConfigurationApi().loadVocabulary(context);
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    /**
     * The notification shown while a trip is recorded; it opens the home screen.
     */
    @Override
    public Notification createNotification(Context context) {
        Intent intent = new Intent(context, SideMenuActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        return new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Recording your trip")
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
    }

    /** The "testing" flag sent with trip data: 1 in testing builds. */
    @Override
    public int getTestingFlag() {
        return AppController.getInstance().getContext().getResources().getBoolean(R.bool.testing) ? 1 : 0;
    }

    /**
     * Writes the trip's events into the session file at path (uploaded next), writes the trip's
     * tips, saves it into the history and, when trip-end notices are on (setting 2), posts one
     * that opens the trip.
     */
    @Override
    public void onTripEnd(Map payload, TripData tripData, Context context, int speedingSeconds,
            int lowSpeedSeconds, String path) {
        if (path != null) {
            AppServices.getDataStore().putBooleanFlag(path, org.json.simple.JSONValue.toJSONString(payload), false);
        }
        tripData.generateTips(context, speedingSeconds, lowSpeedSeconds);
        AppServices.getDataStore().saveTrip(tripData, false);

        if (AppServices.getDataStore().isTripEndNoticeEnabled()) {
            Intent intent = new Intent(context, SideMenuActivity.class);
            intent.putExtra("b_k_s_t_y_t", tripData.getStartTime());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Your trip score: " + tripData.getMainScore())
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(TRIP_END_NOTIFICATION_ID, notification);
        }
    }

    /**
     * The second argument is the trip's end time.
     */
    @Override
    public TripData createTripData(long startTime, long endTime, double totalDistance,
            DrvLocation lastKnownLocation) {
        return new TripData(startTime, endTime, totalDistance, lastKnownLocation);
    }

    /** Sticky broadcast action of a started trip. */
    @Override
    public String getTripStartedAction(Context context) {
        return context.getPackageName() + ".TRIP_STARTED";
    }

    /** Sticky broadcast action of a stopped trip. */
    @Override
    public String getTripStoppedAction(Context context) {
        return context.getPackageName() + ".TRIP_STOPPED";
    }

    @Override
    public boolean isEnabled(Context context) {
        return true;
    }

    @Override
    public String getId() {
        return "drive";
    }

    @Override
    public String getName() {
        return "Drive";
    }

    /** The format_ver sent with requests and reports. */
    @Override
    public String getFormatVersion() {
        return "3";
    }

    /** The application_type sent in phoneData. */
    @Override
    public int getApplicationType() {
        return 1;
    }

    @Override
    public boolean isActive(Context context) {
        return true;
    }

    /**
     * Makes sure the three competition drivers are stored, and gives the user's slot the score
     * of the latest trip.
     */
    public void refresh(Context context) {
        ArrayList<CompetitionDriver> drivers = AppServices.getDataStore().getCompetitionDrivers();
        if (drivers == null) {
            drivers = new ArrayList<CompetitionDriver>(3);
            drivers.add(new CompetitionDriver(R.drawable.avatar_placeholder, "Driver 1", CompetitionDriver.DRIVER_LEFT));
            drivers.add(new CompetitionDriver(R.drawable.avatar_placeholder, "You", CompetitionDriver.DRIVER_ME));
            drivers.add(new CompetitionDriver(R.drawable.avatar_placeholder, "Driver 2", CompetitionDriver.DRIVER_RIGHT));
        }
        TripData latest = AppServices.getDataStore().getLatestTrip();
        int score = latest == null ? 0 : latest.getMainScore();
        for (CompetitionDriver driver : drivers) {
            driver.updateScore(score, true);
        }
        AppServices.getDataStore().saveCompetitionDrivers(drivers);
    }
}
