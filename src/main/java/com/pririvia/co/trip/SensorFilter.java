/*
 * Reads the accelerometer through the SensorReader base and passes each sample on with its axis
 * values converted to g. The constructor registers this object as the listener, and stop
 * unregisters it before the base class stops.
 */
package com.pririvia.co.trip;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorFilter extends SensorReader implements SensorEventListener
{
    public static final String TAG = SensorFilter.class.getCanonicalName();

    public SensorFilter(Context aContext, long aDurationMS, long aPeriodMS, SensorLog aSensorLog)
    {
        super(aContext, aDurationMS, aPeriodMS, aSensorLog);

        registerSensor(Sensor.TYPE_ACCELEROMETER, this);
    }

    @Override
    public void stop()
    {
        sensorManager.unregisterListener(this);
        super.stop();
    }

    @Override
    public void onSensorChanged(SensorEvent aSensorEvent)
    {
        // Works on a copy, as Android may reuse the event's values array for later events.
        float[] values = copyValues(aSensorEvent.values);
        float[] inG = new float[values.length];

        for (int i = 0; i < values.length; i++)
        {
            inG[i] = toG(values[i]);
        }

        // The event timestamp is passed as Android reports it, in nanoseconds.
        deliver(inG, aSensorEvent.timestamp);
    }

    @Override
    public void onAccuracyChanged(Sensor aSensor, int aAccuracy)
    {
    }
}
