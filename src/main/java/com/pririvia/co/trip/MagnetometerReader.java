/*
 * Records the magnetic field sensor into a SensorLog. The constructor registers this listener
 * through registerSensor, each event's values are copied and passed to deliver, and stop
 * unregisters before quitting the handler thread.
 */
package com.pririvia.co.trip;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class MagnetometerReader extends SensorReader implements
        SensorEventListener {

    public static final String TAG = MagnetometerReader.class.getCanonicalName();

    public MagnetometerReader(Context ctx, long millis, long uptime,
                              SensorLog log) {
        super(ctx, millis, uptime, log);
        registerSensor(Sensor.TYPE_MAGNETIC_FIELD, this);
    }

    @Override
    public void stop() {
        sensorManager.unregisterListener(this);
        super.stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copying keeps the stored sample from changing if the framework reuses the event array.
        super.deliver(copyValues(event.values), event.timestamp);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
