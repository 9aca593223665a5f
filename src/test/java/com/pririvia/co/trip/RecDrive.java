package com.pririvia.co.trip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.priritra.mobilegateway.driveapp.TestSteps;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Runs TripRecorderService as Android does, with the phone's sensors and GPS played by
 * Robolectric's shadows. The tests run com.pririvia.co.trip instrumented, so the service's
 * System.currentTimeMillis() is the fake clock that {@link #second} moves on. The trip timer is
 * cancelled; {@link #stopTask} runs TripStopTask as the timer would.
 */
class RecDrive {
    final Application app = TestSteps.app();
    final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    final Sensor accel = add(Sensor.TYPE_ACCELEROMETER), gyro = add(Sensor.TYPE_GYROSCOPE);
    final List<Intent> local = new ArrayList<>();
    ServiceController<TripRecorderService> controller;
    TripRecorderService service;
    double lat = 40.0, lon = -75.0;
    float speed, bearing;
    double metres;

    RecDrive() {
        add(Sensor.TYPE_MAGNETIC_FIELD);
        // Robolectric keeps statics between tests: a trip left open by an earlier test is closed.
        TripRecorder.recording = false;
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The clock starts at today instead of 1970 (Instant, as this class's own
        // System.currentTimeMillis() is the fake clock too).
        ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli()));
        IntentFilter filter = new IntentFilter("update_trip_data");
        filter.addAction("start_trip");
        filter.addAction("stop_trip_manual");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, filter);
    }

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    RecDrive start(Intent intent) {
        controller = TestSteps.run(TripRecorderService.class, intent);
        service = controller.get();
        ((Timer) ReflectionHelpers.getField(service, "tripTimer")).cancel();
        return this;
    }

    void command(String action) {
        controller.withIntent(new Intent(action)).startCommand(0, 2);
    }

    /**
     * One second of driving towards a speed (m/s), turning at degPerS, with ax m/s² along the
     * phone's x axis: ten accelerometer and gyroscope samples, then one GPS fix.
     */
    void second(float toSpeed, float degPerS, float ax) {
        for (int i = 0; i < 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            long ns = SystemClock.elapsedRealtimeNanos();
            sense(accel, ns, ax, 0, 9.81f);
            sense(gyro, ns, 0, 0, (float) Math.toRadians(degPerS));
            bearing = (bearing + degPerS / 10 + 360) % 360;
            speed += (toSpeed - speed) / (10 - i);
            double step = speed * 0.1;
            metres += step;
            lat += step * Math.cos(Math.toRadians(bearing)) / 111195.0;
            lon += step * Math.sin(Math.toRadians(bearing)) / (111195.0 * Math.cos(Math.toRadians(lat)));
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        fix.setAccuracy(5);
        fix.setTime(SystemClock.uptimeMillis());
        shadowOf(gps).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** n seconds, changing speed evenly to toSpeed. */
    void seconds(int n, float toSpeed, float degPerS, float ax) {
        float from = speed;
        for (int i = 1; i <= n; i++) {
            second(from + (toSpeed - from) * i / n, degPerS, ax);
        }
    }

    private void sense(Sensor sensor, long ns, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setTimestamp(ns).setValues(new float[]{x, y, z}).build(), sensor);
    }

    /**
     * About three minutes: away north at 30 mph, a hard 90 degree right turn at 20 mph, east, one
     * hard brake from 30 to 2 mph (0.43 g), on again and a gentle stop.
     */
    void drive() {
        seconds(15, 13.4f, 0, 0);
        seconds(40, 13.4f, 0, 0);
        seconds(5, 8.9f, 0, 0);
        seconds(10, 8.9f, 0, 0);
        seconds(2, 8.9f, 45, 0);
        seconds(20, 8.9f, 0, 0);
        seconds(5, 13.4f, 0, 0);
        seconds(30, 13.4f, 0, 0);
        seconds(3, 0.9f, 0, -4.2f);
        seconds(8, 0.9f, 0, 0);
        // GPS alone shows a fast start (9 mph/s); the accelerometer does not confirm it.
        seconds(2, 8.9f, 0, 0);
        seconds(8, 13.4f, 0, 0);
        seconds(30, 13.4f, 0, 0);
        seconds(9, 0, 0, 0);
        seconds(10, 0, 0, 0);
    }

    void stopTask() {
        new TripStopTask(service).run();
        ShadowLooper.idleMainLooper();
    }

    List<Intent> local(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : local) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
