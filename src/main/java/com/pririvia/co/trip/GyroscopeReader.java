/*
 * Samples the gyroscope into a SensorLog. The constructor registers this listener through
 * registerSensor, each event goes to deliver for throttling and timing, and stop unregisters
 * before quitting the handler thread.
 */
package com.pririvia.co.trip;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class GyroscopeReader extends SensorReader implements SensorEventListener {

    public static final String TAG = GyroscopeReader.class.getCanonicalName();

    public GyroscopeReader(Context ctx, long millis, long uptime, SensorLog log) {

        super(ctx, millis, uptime, log);
        registerSensor(Sensor.TYPE_GYROSCOPE, this);
    }

    @Override
    public void stop() {
        sensorManager.unregisterListener(this);
        super.stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values are copied because the framework can reuse a SensorEvent's array.
        super.deliver(copyValues(event.values), event.timestamp);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
