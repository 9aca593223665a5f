/*
 * Shows the live trip screen: the distance, the speed as a whole number, and the elapsed time as
 * minutes and seconds. Startup marks the trip active, registers a broadcast receiver for the
 * trip-stopped action, arms a one-second timer task and starts TripRecorderService with
 * "start_reporting_data". While the screen is resumed, local "update_trip_data" broadcasts go to
 * another receiver. The shared lock guards tripActive, so once finishTrip clears it, later data no
 * longer updates the views. The back key is swallowed, so the screen closes only through the stop
 * path.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.pririvia.app.AppController;
import com.pririvia.co.trip.TripRecorderService;

public class InTripScreen extends Activity
{
    /**
     * Created in onResume and set back to null in onPause, so each resume registers a new instance
     * with LocalBroadcastManager.
     */
    private BroadcastReceiver tripDataReceiver;
    /**
     * Registered with the activity context rather than the local manager, so it hears the stop
     * action sent as an ordinary broadcast.
     */
    private BroadcastReceiver stopReceiver;

    private TextView speedView;
    private TextView distanceView;
    private TextView durationView;
    /**
     * Wall-clock start in milliseconds; every duration shown is measured from it.
     */
    private long startTime;
    private Runnable timerTask = new InTripTimerTask(this);
    Handler handler;
    float lastDistance;
    /**
     * Set true in startTrip and false in finishTrip, always under lock.
     */
    boolean tripActive;


    public static final String CLASS_NAME = InTripScreen.class.getCanonicalName();

    /**
     * Guards tripActive between trip data arriving and the trip being finished.
     */
    final Object lock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_trip);

        startTrip();
    }

    private void startTrip()
    {
        // tripActive is set and the stop receiver registered together under the lock, so the trip
        // is active before any stop can be handled.
        synchronized ( lock )
        {
            tripActive = true;
            registerStopReceiver();
        }

        durationView = (TextView) findViewById(R.id.duration);
        speedView = (TextView) findViewById(R.id.textView6 );
        distanceView = (TextView)findViewById(R.id.textView4);
        Button callButton = (Button)findViewById(R.id.call_for_help);
        callButton.setOnClickListener(new InTripCallDialogListener(this));
        callButton.setTypeface(TypefaceCache.loadTypeface(this, "fonts/BebasNeue.ttf" ));
        callButton.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x01000000);

        TextView titleView = (TextView)findViewById(R.id.title);
        titleView.setTextColor(CoreApiHolder.getCoreApi().getColorTheme().
                getColorBG()-0x01000000);

        // The no-argument Handler binds to the looper of the thread creating it; onCreate runs on
        // the main thread, so its messages run there too.
        handler = new TripHandler();

        // A missing "t_st_t" extra yields -1. A passed start time lets the timer go on counting
        // from an earlier start instead of from now.
        long passedStart = getIntent().getLongExtra("t_st_t",-1);

        if (passedStart < 0) {
            startTime = System.currentTimeMillis();

        }
        else
        {
            startTime = passedStart;
        }

        Intent intent = new Intent(this, TripRecorderService.class);
        // The timer task is first posted one second after startup.
        handler.postDelayed(timerTask, 1000);
        intent.setAction("start_reporting_data");
        startService(intent);
    }

    /**
     * Left empty so the back key cannot leave the screen during a trip.
     */
    @Override
    public void onBackPressed()
    {
        //do nothing
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // updateDuration needs durationView and startTime, which onCreate set before any resume.
        updateDuration();
        if ( tripDataReceiver == null )
        {
            tripDataReceiver = new InTripDataReceiver(this);
        }

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(tripDataReceiver, new IntentFilter("update_trip_data")
                );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check makes a second pause harmless, and setting the field to null makes
        // onResume build a new receiver.
        if (tripDataReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(tripDataReceiver);
            tripDataReceiver = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the pending timer task so it cannot run after the activity is gone.
        handler.removeCallbacks(timerTask);
        unregisterStopReceiver();
    }

    private class TripHandler extends Handler
    {
        public void handleMessage(Message msg) {
            // Only messages whose obj is a String action are handled; any other message is
            // ignored.
            if (msg.obj instanceof String)
            {
                String action = (String) msg.obj;
                if (action.equals("update_trip_data"))
                {
                    // Bundle.getFloat returns 0.0 for a missing key, so a message without these
                    // extras shows zeros.
                    float distanceMiles = msg.getData().getFloat("b_k_distance");
                    float speed = msg.getData().getFloat("b_k_speed");
                    onTripData( distanceMiles, speed );
                }
                else if ( action.equals(AppController.getInstance().getComponents().getCallbacks().
                            getTripStoppedAction(InTripScreen.this)) )
                {
                    finishTrip();
                }
            }
        }
    }

    private void showDistance(float distance)
    {
        // Uses one decimal place and the default locale, so 12.345 shows as "12.3", or "12,3" in a
        // locale that uses a comma.
        final String formatted = String.format("%.1f",distance);
        distanceView.setText(formatted);
    }

    private void showSpeed(float speed)
    {
        // The cast truncates toward zero, so 54.9 shows as "54".
        final String formatted = String.valueOf((int) speed);
        speedView.setText(formatted);
    }

    final void updateDuration()
    {
        long durationMillis = System.currentTimeMillis() - startTime;
        durationView.setText(formatDuration(durationMillis));
    }

    private void onTripData(float distanceMiles, float speed)
    {
        // Only the check is locked; the view updates run after the lock is released.
        synchronized (lock)
        {
            if ( !tripActive )
                return;
        }

        showDistance(distanceMiles);
        showSpeed(speed);
        updateDuration();
    }

    private String formatDuration(long durationMillis)
    {
        // 125000 ms gives 125 s, so 2 minutes and 5 seconds, shown as "02:05". Minutes are not
        // folded into hours: 3725 s shows as "62:05".
        long durationSeconds = durationMillis / 1000;
        int minutes = (int) (durationSeconds / 60);
        int seconds = (int) ( (durationSeconds-minutes*60) % 60 );

        StringBuilder out = new StringBuilder();
        if ( minutes < 10 )
            out.append("0");
        out.append(minutes);
        out.append(":");
        if ( seconds < 10 )
            out.append("0");
        out.append( seconds);
        return out.toString();
    }


    private void registerStopReceiver()
    {
        // The stop receiver is its own InTripDataReceiver instance, separate from
        // tripDataReceiver.
        stopReceiver = new InTripDataReceiver(this);
        registerReceiver( stopReceiver, new IntentFilter(
                AppController.getInstance().getComponents().getCallbacks().getTripStoppedAction(this)) );

    }

    private void unregisterStopReceiver()
    {
        // Setting the field to null after unregistering makes a repeat call do nothing.
        if ( stopReceiver != null )
        {
            unregisterReceiver( stopReceiver );
            stopReceiver = null;
        }
    }

    private void finishTrip()
    {
        // Clearing the flag under the lock means any onTripData call that checks afterwards
        // returns without touching the views.
        synchronized ( lock )
        {
            tripActive = false;
            finish();
        }
    }
}
