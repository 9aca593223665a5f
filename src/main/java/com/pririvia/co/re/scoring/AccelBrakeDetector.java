package com.pririvia.co.re.scoring;

/**
 * Confirms the acceleration and braking candidates that TripMetrics finds from GPS with the
 * accelerometer. Samples are in g and times in milliseconds since the trip start, the same scale
 * as the GPS delivery times. Gravity is followed by a low-pass filter, and a candidate is
 * confirmed when the horizontal part of the acceleration (across gravity) peaks at or above the
 * threshold in the window before it. The phone may lie in any position, so the peak has no sign.
 */
public class AccelBrakeDetector {

    /** Samples before a candidate time that are searched for its peak. */
    static final long WINDOW_MS = 5000L;
    /**
     * Time constants of the gravity filter: quiet samples (within QUIET_G of the estimate) pull it
     * quickly, others only slowly, so an event does not turn into gravity.
     */
    static final float GRAVITY_TAU_MS = 3000.0f;
    static final float MOVING_TAU_MS = 60000.0f;
    static final float QUIET_G = 0.1f;

    double startUptime = 0.0;
    double timeOffsetMs = 0.0;
    float accThreshold = 0.25f;
    float brakeThreshold = 0.25f;
    long minGapMsec = 5000L;
    int state = 0;

    int capacity = 6000;
    int head = 0;
    int count = 0;
    long[] times = new long[capacity];
    float[] xValues = new float[capacity];
    float[] yValues = new float[capacity];
    float[] zValues = new float[capacity];
    // Gravity estimate at each sample, in g
    float[] gravityX = new float[capacity];
    float[] gravityY = new float[capacity];
    float[] gravityZ = new float[capacity];
    float gx, gy, gz;

    /** Samples at or before this time were used by a reported event and are not searched again. */
    long consumedUntil = -1L;
    long lastEventTime = 0L;
    long eventTime = 0L;

    long accelCount = 0L;
    long brakeCount = 0L;
    int accelEventIndex = 0;
    int brakeEventIndex = 0;
    long[] accelEvents = new long[capacity];
    long[] brakeEvents = new long[capacity];

    public synchronized void setAccThreshold(float value) {
        accThreshold = value;
    }

    public synchronized void setBrakeThreshold(float value) {
        brakeThreshold = value;
    }

    public synchronized void setMinGapMsec(long value) {
        minGapMsec = value;
    }

    /**
     * Uptime of the trip start, in ms.
     */
    public synchronized void setStartUptime(double value) {
        startUptime = value;
    }

    /**
     * Wall-clock time of the trip start, which applyTimeOffset adds.
     */
    public synchronized void setTimeOffsetMs(double value) {
        timeOffsetMs = value;
    }

    /**
     * State 1 stops the detector: addSample then drops every sample.
     */
    public synchronized void setState(int value) {
        state = value;
    }

    /**
     * Empties the sample buffer and forgets the gravity estimate and the last event.
     */
    public synchronized void resetState() {
        state = 0;
        head = 0;
        count = 0;
        consumedUntil = -1L;
        lastEventTime = 0L;
        eventTime = 0L;
    }

    public synchronized void resetCounters() {
        accelCount = 0L;
        brakeCount = 0L;
        accelEventIndex = 0;
        brakeEventIndex = 0;
    }

    public synchronized void addSample(long timeMs, float x, float y, float z) {
        if (state == 1 || timeMs < 0) {
            return;
        }
        if (count == 0) {
            gx = x;
            gy = y;
            gz = z;
        } else {
            long dt = timeMs - times[prev(head)];
            if (dt < 0) {
                dt = 0;
            }
            float dx = x - gx, dy = y - gy, dz = z - gz;
            float tau = dx * dx + dy * dy + dz * dz < QUIET_G * QUIET_G ? GRAVITY_TAU_MS : MOVING_TAU_MS;
            float alpha = dt / (tau + dt);
            gx += alpha * (x - gx);
            gy += alpha * (y - gy);
            gz += alpha * (z - gz);
        }
        times[head] = timeMs;
        xValues[head] = x;
        yValues[head] = y;
        zValues[head] = z;
        gravityX[head] = gx;
        gravityY[head] = gy;
        gravityZ[head] = gz;
        head = (head + 1) % capacity;
        if (count < capacity) {
            count++;
        }
    }

    /**
     * Peak horizontal acceleration in g before an acceleration candidate at timeMs, or 0 when it
     * stays under the threshold. A hit counts as a confirmed acceleration and sets getEventTime.
     */
    public synchronized float getAccelScore(long timeMs) {
        float peak = findPeak(timeMs, accThreshold);
        if (peak > 0) {
            accelCount++;
            if (accelEventIndex < capacity) {
                accelEvents[accelEventIndex++] = eventTime;
            }
        }
        return peak;
    }

    /**
     * Same as getAccelScore, for a braking candidate; the result is the size of the deceleration.
     */
    public synchronized float getBrakeScore(long timeMs) {
        float peak = findPeak(timeMs, brakeThreshold);
        if (peak > 0) {
            brakeCount++;
            if (brakeEventIndex < capacity) {
                brakeEvents[brakeEventIndex++] = eventTime;
            }
        }
        return peak;
    }

    /**
     * Searches the samples in the WINDOW_MS before timeMs that no earlier event used. The gravity
     * reference is the estimate at the first of them, so the event itself does not bend it. A
     * peak closer than minGapMsec to the last reported event is not reported again.
     */
    float findPeak(long timeMs, float threshold) {
        if (timeMs <= 0 || count == 0) {
            return 0.0f;
        }
        long from = Math.max(timeMs - WINDOW_MS, consumedUntil + 1);
        int first = -1;
        float peak = 0.0f;
        long peakTime = 0L;
        float rx = 0, ry = 0, rz = 0, norm = 0;
        // Oldest first
        for (int n = count; n > 0; n--) {
            int i = (head - n + capacity) % capacity;
            long t = times[i];
            if (t < from) {
                continue;
            }
            if (t > timeMs) {
                break;
            }
            if (first == -1) {
                first = i;
                rx = gravityX[i];
                ry = gravityY[i];
                rz = gravityZ[i];
                norm = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
                if (norm == 0.0f) {
                    return 0.0f;
                }
                rx /= norm;
                ry /= norm;
                rz /= norm;
            }
            float dx = xValues[i] - gravityX[first];
            float dy = yValues[i] - gravityY[first];
            float dz = zValues[i] - gravityZ[first];
            float along = dx * rx + dy * ry + dz * rz;
            float hx = dx - along * rx;
            float hy = dy - along * ry;
            float hz = dz - along * rz;
            float horizontal = (float) Math.sqrt(hx * hx + hy * hy + hz * hz);
            if (horizontal > peak) {
                peak = horizontal;
                peakTime = t;
            }
        }
        if (peak < threshold || peak <= 0.0f) {
            return 0.0f;
        }
        if (lastEventTime != 0L && Math.abs(peakTime - lastEventTime) < minGapMsec) {
            return 0.0f;
        }
        lastEventTime = peakTime;
        eventTime = peakTime;
        return peak;
    }

    /**
     * Time of the peak behind the last confirmed score.
     */
    public synchronized long getEventTime() {
        return eventTime;
    }

    public double applyTimeOffset(long relativeTimeMs) {
        return relativeTimeMs + timeOffsetMs;
    }

    /**
     * Marks the samples up to timeMs as used, so a later candidate does not find the same peak.
     */
    public synchronized void resetEvent(long timeMs) {
        if (timeMs > consumedUntil) {
            consumedUntil = timeMs;
        }
    }

    /**
     * Takes the confirmed events at or after timeMs, the end of the trip, off both counts.
     */
    public synchronized void removeEventsAfter(long timeMs) {
        for (int i = 0; i < accelEventIndex; i++) {
            if (accelEvents[i] >= timeMs && accelCount > 0) {
                accelCount--;
            }
        }
        for (int i = 0; i < brakeEventIndex; i++) {
            if (brakeEvents[i] >= timeMs && brakeCount > 0) {
                brakeCount--;
            }
        }
    }

    /**
     * Number of confirmed accelerations.
     */
    public synchronized long getAccelCount() {
        return accelCount;
    }

    /**
     * Number of confirmed brakings.
     */
    public synchronized long getBrakeCount() {
        return brakeCount;
    }

    private int prev(int index) {
        return (index - 1 + capacity) % capacity;
    }
}
