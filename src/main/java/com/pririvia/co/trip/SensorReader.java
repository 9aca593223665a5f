/*
 * Base class for sensor listeners that turn SensorEvents into timestamped rows of a SensorLog. A
 * subclass constructor calls registerSensor, which picks the first sensor of the type, starts a
 * background HandlerThread and registers the listener on it. Events then reach deliver, which
 * keeps at most one sample per periodMs and converts the event's nanosecond clock to wall-clock
 * milliseconds through toAdjustedTime. stop quits that thread's looper.
 */
package com.pririvia.co.trip;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class SensorReader {

    public static final String TAG = SensorReader.class.getCanonicalName();
    protected Context context;

    /**
     * Null before registration and after stop; listener callbacks run on its thread.
     */
    private Handler handler;
    protected boolean batched;
    protected SensorManager sensorManager;
    private Sensor sensor;
    protected int periodMs;
    protected SensorLog log;
    protected long lastSampleTime;
    private long bootUptime;          // SystemClock.uptimeMillis() when the log started
    private long startMillis;       // System.currentTimeMillis() when the log started
    private long firstTimestamp;
    private long uptimeOffset;

    public SensorReader(Context ctx, long millis, long uptime, SensorLog log) {
        context    = ctx;
        this.log     = log;
        periodMs     = 1000;
        bootUptime   = uptime;
        startMillis  = millis;
    }

    protected void registerSensor(int type, SensorEventListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(type);
        // With no sensor of this type nothing is registered, the handler stays null and the log
        // stays empty.
        sensor = sensors.size() == 0 ? null : sensors.get(0);
        if (sensor != null) {
            batched = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
            startHandlerThread();
            // From GINGERBREAD, registerListener accepts a period in microseconds, so 1000 ms
            // becomes 1000000 µs. Older versions get the fastest delay and rely on deliver to
            // throttle.
            int us = batched ? periodMs * 1000 : SensorManager.SENSOR_DELAY_FASTEST;
            sensorManager.registerListener(listener, sensor, us, handler);
        }
    }

    protected void deliver(float[] values, long timestamp) {
        if (log != null ) {
            // Event timestamps are in nanoseconds. lastSampleTime starts at 0, so the first event
            // always passes; events at 2000000000 and 2500000000 ns are 500 ms apart, so the
            // second is dropped.
            long interval = (timestamp - lastSampleTime) / 1000000;
            if (interval >= periodMs) {
                log.append(values, toAdjustedTime(timestamp));
                lastSampleTime = timestamp;
            }
        }
    }

    protected float[] copyValues(float[] source) {
        float[] copy = new float[source.length];
        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }

    protected void startHandlerThread() {
        HandlerThread thread = new HandlerThread("SensorReader", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    protected long toAdjustedTime(long eventTimestamp) {
        // The first event calibrates the clock: it records how many ms passed between the captured
        // uptime and this event's arrival.
        if (firstTimestamp == 0L) {
            firstTimestamp = eventTimestamp;
            uptimeOffset = SystemClock.uptimeMillis() - bootUptime;
        }
        // Example: with an offset of 250 and an event 3200000000 ns after the first, the result is
        // startMillis + 250 + 3200.
        long delta = (eventTimestamp - firstTimestamp) / 1000000L;
        if (delta < 0) {
            delta = 0;
        }
        return startMillis + uptimeOffset + delta;
    }

    public void stop() {
        if (handler != null) {
            // Quitting the looper ends the HandlerThread; nulling the handler makes a second stop
            // do nothing here.
            handler.getLooper().quit();
            handler = null;
        }
    }

    /**
     * Converts m/s² to multiples of standard gravity, so 9.80665 gives 1.0.
     */
    protected float toG(float acc) {
        return acc / SensorManager.GRAVITY_EARTH;
    }

    /**
     * Holds rows of [wallTimeMs, x, y, z] in one JSONArray. Values with fewer than three entries
     * are skipped, and only the first three are kept.
     */
    public static class SensorLog {

        private String name;
        private JSONArray samples;

        public SensorLog(String name) {
            this.name = name;
            this.samples = new JSONArray();
        }

        public void append(float[] values, long wallTimeMs) {
            try {
                if (values != null && values.length >= 3) {
                    JSONArray sample = new JSONArray();
                    sample.put(wallTimeMs);
                    sample.put(values[0]);
                    sample.put(values[1]);
                    sample.put(values[2]);
                    // The row is added only after every put succeeds; a NaN or infinite value
                    // makes put(double) throw, so that sample is dropped whole.
                    samples.put(sample);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the live array, which addStreamingData reads after stopping the readers.
         */
        public JSONArray getSamples() {
            return samples;
        }

        public String getName() {
            return name;
        }
    }
}
