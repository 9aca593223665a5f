/*
 * Keeps a ring buffer of three-axis rate samples and, for each one, the magnitude in degrees of
 * the rate integrated over the latest two seconds, then searches that history by time. addSample
 * fills the buffer: it stores each sample in the slot after head, updates running
 * duration-weighted sums for the sliding window and advances head. findSampleIndex, checkTrigger
 * and describeWindow each first walk back from head to the newest slot at or before a given time,
 * then scan older slots. getDeltaAngleAt and recordAngleAt wrap these searches and keep counts and
 * lists of hits. The format methods render times in a fixed GMT+2 zone.
 */
package com.pririvia.co.re.scoring;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GyroWindowTracker {
    double startUptime = 0.0;
    /**
     * Added to relative times by applyTimeOffset and by the offset formatters, which truncate the
     * sum to a whole long first.
     */
    double timeOffsetMs = 0.0;
    /**
     * Used only to convert the integrated angle from radians to degrees in addSample.
     */
    double piValue = 3.141592653589793d;
    /**
     * Degree limits read by getDeltaAngleAt: a span needs a peak of at least lowThreshold and no
     * slot at or above highThreshold.
     */
    float lowThreshold = 70.0f;
    float highThreshold = 150.0f;
    /**
     * Passed by getDeltaAngleAt to checkTrigger; the sliding window in addSample uses its own
     * literal 2000 ms and does not read this field.
     */
    long windowMs = 2000L;
    /**
     * Peak angle and its slot time from the last successful checkTrigger; initBuffers resets both.
     */
    float maxAngle = 0.0f;
    long lastAngleTs = 0;
    /**
     * Sum of accepted sample durations since the first sample, capped at 20000 ms.
     */
    long elapsedMs = 0;
    /**
     * windowDuration, windowCount, sumX to sumZ, firstIndex and lastIndex describe the sliding
     * window: its total ms, its slot count, its duration-weighted sums per axis, and its oldest
     * and newest slots.
     */
    long windowDuration = 0;
    long windowCount = 0;
    float sumX = 0.0f;
    float sumY = 0.0f;
    float sumZ = 0.0f;
    long lastIndex = 0;
    long firstIndex = 0;
    long lastTimestamp = 0;
    /**
     * Exponential moving average of samples per second, seeded with 33.3333 (1000/30) at the first
     * sample.
     */
    float sampleRate = 0.0f;
    long eventCount = 0;
    long validAccelCount = 0;
    long validBrakeCount = 0;
    /**
     * Field initializers run in declaration order, so capacity must stay above the arrays sized
     * from it, and changing it later does not resize them. At about 30 ms per sample, 18000 slots
     * hold roughly nine minutes.
     */
    int capacity = 18000;
    int writeIndex = 0;
    int head = 0;
    /**
     * state 1 means the buffers are initialized, and initBuffers then returns at once until
     * resetState clears it. started marks that the first sample has seeded the ring.
     */
    int state = 0;
    int mode = 0;
    int started = 0;
    long sampleCount = 0;

    /**
     * Parallel arrays indexed by ring slot: the raw values, the timestamp, the duration in ms, and
     * the window angle in degrees after that sample.
     */
    float[] xValues = new float[capacity];
    float[] yValues = new float[capacity];
    float[] zValues = new float[capacity];
    long[] timestamps = new long[capacity];
    long[] durations = new long[capacity];
    float[] angles = new float[capacity];
    int validAccelIndex = 0;
    int validBrakeIndex = 0;
    int eventIndex = 0;

    /**
     * Append-only time lists, not rings: once an index reaches capacity, further times are dropped
     * while the matching counters keep rising.
     */
    long[] validAccelTimes = new long[capacity];
    long[] validBrakeTimes = new long[capacity];
    long[] events = new long[capacity];


    /**
     * Uptime of the trip start, in ms.
     */
    public void setStartUptime(double value) {
        startUptime = value;
    }

    /**
     * Sets the time offset in milliseconds for converting relative timestamps.
     * @param value offset in milliseconds.
     */
    public void setTimeOffsetMs(double value) {
        timeOffsetMs = value;
    }

    /**
     * Applies the configured time offset to a relative timestamp and returns a calibrated time.
     * @param relativeTimeMs relative time in milliseconds.
     * @return calibrated time in milliseconds.
     */
    public double applyTimeOffset(long relativeTimeMs) {
        return relativeTimeMs + timeOffsetMs;
    }

    /**
     * Formats a timestamp using the tracker's time offset and fixed timezone output.
     * @param timeMs timestamp in milliseconds.
     * @return formatted time string.
     */
    public String formatTimeOffset(long timeMs) {
        String result = "";
        // Returns empty for times at or below zero and the placeholder text if formatting throws.
        // Otherwise it returns HH:mm:ss of timeMs plus the offset, truncated to long, in fixed
        // GMT+2.
        if (timeMs > 0) {
            result = "Inavlid";
            try {
                long fromMS = (long) timeOffsetMs + timeMs;
                Date date = new Date(fromMS);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                result = format.format(date);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Formats a timestamp into a time string in the GMT+2 zone.
     * @param timeMs timestamp in milliseconds.
     * @return formatted time string.
     */
    public String formatTime(long timeMs) {
        String result = "";
        if (timeMs > 0) {
            result = "Inavlid";
            try {
                // Unlike formatTimeOffset, no offset is added here, so timeMs must already be
                // absolute.
                Date date = new Date(timeMs);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                result = format.format(date);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Formats an offset-adjusted timestamp into a GMT+2 date-time string including timezone.
     * @param timeMs timestamp in milliseconds.
     * @return formatted date-time string.
     */
    public String formatTimeWithZone(long timeMs) {
        String result = "";
        if (timeMs > 0) {
            result = "Inavlid";
            try {
                long fromMS = (long) timeOffsetMs + timeMs;
                Date date = new Date(fromMS);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                format.setTimeZone(TimeZone.getTimeZone("GMT+2"));
                result = format.format(date);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public void setLowThreshold(float value) {
        lowThreshold = value;
    }

    float getLowThreshold() {
        return lowThreshold;
    }

    public void setHighThreshold(float value) {
        highThreshold = value;
    }

    float getHighThreshold() {
        return highThreshold;
    }

    public long getLastAngleTs() {
        return lastAngleTs;
    }

    public void setWindowMs(long value) {
        windowMs = value;
    }

    public long getWindowMs() {
        return windowMs;
    }

    float getMaxAngle() {
        return maxAngle;
    }

    public long getEventCount() {
        return eventCount;
    }

    public long getValidAccelCount() {
        return validAccelCount;
    }

    public long getValidBrakeCount() {
        return validBrakeCount;
    }

    /**
     * Mode 1 makes addSampleSafe drop every sample; initBuffers sets it back to 0.
     */
    public void setMode(int value) {
        mode = value;
    }

    /**
     * Clearing state makes the next initBuffers call, and so the next addSample, wipe all buffers
     * and counters.
     */
    public void resetState() {
        state = 0;
    }

    public void initBuffers() {
        // addSample calls this on every sample, but only the first call after construction or
        // after resetState does the clearing.
        if (state == 1) {
            return;
        }
        state = 1;
        // Also sets mode back to 0, so the drop started by setMode(1) ends at the next reset.
        mode = 0;
        writeIndex = 0;
        head = 0;
        started = 0;
        maxAngle = 0.0f;
        lastAngleTs = 0;
        elapsedMs = 0;
        windowDuration = 0;
        windowCount = 0;
        sumX = 0.0f;
        sumY = 0.0f;
        sumZ = 0.0f;
        lastIndex = 0;
        firstIndex = 0;
        lastTimestamp = 0;
        sampleRate = 0.0f;
        eventCount = 0;
        validAccelCount = 0;
        validBrakeCount = 0;

        // Zeroes every slot of all nine arrays, a pass over 18000 entries each.
        for (int i = 0; i < capacity; i++) {
            xValues[i] = 0.0f;
            yValues[i] = 0.0f;
            zValues[i] = 0.0f;
            timestamps[i] = 0;
            validAccelTimes[i] = 0;
            validBrakeTimes[i] = 0;
            events[i] = 0;
            durations[i] = 0;
            angles[i] = 0.0f;
        }

        validAccelIndex = 0;
        validBrakeIndex = 0;
        eventIndex = 0;
    }

    int addSample(long timeMs, float x, float y, float z) {
        try {
            initBuffers();
            // Negative times are rejected with 0 and nothing is stored; the description built for
            // them is discarded.
            boolean hasTimestamp = (timeMs < 0) ? false : true;
            if (!hasTimestamp) {
                describeSample(timeMs, x, y, z);
                return 0;
            }

            // The first accepted sample only seeds the ring. Every slot gets its time and a 30 ms
            // duration, so a backward search over unused slots finds that time rather than zero.
            // Its x, y and z are not stored, and writing starts at slot 1.
            if (started == 0) {
                started = 1;
                head = 0;
                writeIndex = 1;
                elapsedMs = 0;
                lastIndex = 0;
                firstIndex = 0;
                sampleRate = 33.3333f;
                lastTimestamp = timeMs;
                for (int i = 0; i < capacity; i++) {
                    timestamps[i] = timeMs;
                    durations[i] = 30L;
                }
            } else {
                xValues[writeIndex] = x;
                yValues[writeIndex] = y;
                zValues[writeIndex] = z;
                timestamps[writeIndex] = timeMs;
                // This is the gap to the previous accepted sample. Gaps over 200 ms, or not
                // positive, such as a repeated or backwards time, are replaced by 30 ms.
                long duration = (int) (timeMs - lastTimestamp);
                lastTimestamp = timeMs;

                if (duration > 200L || duration <= 0) {
                    String errText = "!!!!GYRO!!!!! nDur > 200 || nDur <= 0 => Problematic Duration: " + duration + " => SetDur(30)";
                    duration = 30L;
                }

                durations[writeIndex] = duration;
                float alpha = 0.9f;

                // Moving average with weight 0.1 on the new rate. A 20 ms gap gives 1000/20 = 50
                // and, from 33.3333, a new rate of 0.1*50 + 0.9*33.3333 = 35.0.
                sampleRate = (float) (1000.0 / (float) duration) * (1.0f - alpha) + sampleRate * alpha;

                elapsedMs += duration;
                if (elapsedMs > 20000L) {
                    elapsedMs = 20000L;
                }

                // Adds the sample to the window, weighting each axis by its duration in ms, so the
                // sums hold rate times milliseconds.
                if (windowDuration < 2000L) {
                    if (windowDuration == 0) {
                        firstIndex = writeIndex;
                    }
                    sumX += duration * x;
                    sumY += duration * y;
                    sumZ += duration * z;
                    windowDuration += duration;
                    windowCount++;
                    lastIndex = writeIndex;
                }

                // Drops the oldest slots until the window is under 2000 ms again. The new sample
                // is added before this trim, so the window can briefly reach 2000 ms or more.
                if (windowDuration >= 2000L) {
                    while (windowDuration >= 2000L && windowCount > 0L) {
                        int removeIndex = (int) firstIndex;
                        long removeDur = durations[removeIndex];
                        sumX -= removeDur * xValues[removeIndex];
                        sumY -= removeDur * yValues[removeIndex];
                        sumZ -= removeDur * zValues[removeIndex];
                        windowDuration -= removeDur;
                        windowCount--;
                        // firstIndex wraps at capacity, the same way writeIndex advances.
                        firstIndex++;
                        if (firstIndex > capacity - 1) {
                            firstIndex = 0L;
                        }
                    }
                }

                // Dividing by 1000 turns the ms-weighted sums into per-second integrals. Example:
                // a constant z of 0.5 over a 1900 ms window gives sumZ 950, meanZ 0.95, and an
                // angle of 0.95 / pi * 180 = 54.4 degrees.
                float meanX = sumX / 1000.0f;
                float meanY = sumY / 1000.0f;
                float meanZ = sumZ / 1000.0f;

                // This is the magnitude of the integrated vector, treated as radians and then
                // converted to degrees.
                float angle = (float) Math.sqrt(meanX * meanX + meanY * meanY + meanZ * meanZ);
                angle = angle / (float) piValue * 180.0f;
                angles[writeIndex] = angle;

                // head always ends on the slot just written, and writeIndex one past it. Searches
                // start at head, the newest slot.
                head++;
                if (head >= capacity) {
                    head = 0;
                }
                writeIndex++;
                if (writeIndex >= capacity) {
                    writeIndex = 0;
                }
            }

            // Counts every call that gets past the negative-time check, including the seeding one.
            sampleCount++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns 1 even when an exception was caught.
        return 1;
    }

    int findSampleIndex(long timeMs, long windowMs) {
        // Rejects non-positive times, and windows outside 1 to 10000 ms.
        if (timeMs <= 0) {
            return -1;
        }
        if (windowMs <= 0) {
            return -1;
        }
        if (windowMs > 10000L) {
            return -1;
        }

        try {
            int currentHead = head;
            int startIndex = currentHead;
            long currentTs = timestamps[startIndex];
            // Walk back through the ring buffer to the newest sample at or before timeMs.
            search:
            {
                // If head is already at or before timeMs, the search is skipped and head is the
                // start. A full lap without finding such a slot returns -1.
                if (currentTs > timeMs) {
                    do {
                        if (currentTs <= timeMs) {
                            startIndex = -1;
                            break search;
                        }
                        startIndex--;
                        if (startIndex < 0) {
                            startIndex += capacity;
                        }
                        currentTs = timestamps[startIndex];
                        if (currentTs <= timeMs) {
                            break search;
                        }
                    } while (startIndex != currentHead);
                    return -1;
                }
            }
            if (startIndex == -1) {
                return -1;
            }

            // Scans from startIndex backward, keeping the slot with the largest angle. The slot
            // whose duration would reach windowMs is still checked before stopping. Example:
            // windowMs 100 with 30 ms slots checks four slots, as 90 + 30 reaches 100.
            float maxAngleLocal = 0.0f;
            int maxIndex = -1;
            long accumulated = 0;
            int endIndex = startIndex + 1;
            while (accumulated < windowMs) {
                endIndex--;
                if (endIndex < 0) {
                    endIndex += capacity;
                }
                // Reaching the slot just after the start again means the whole ring was walked
                // before the window filled, and the search fails.
                if (endIndex == startIndex + 1) {
                    return -1;
                }
                float angleAtIndex = angles[endIndex];
                // The comparison is strict and starts from 0, so if no angle in the window is
                // above 0, maxIndex stays -1 and that is returned.
                if (maxAngleLocal < angleAtIndex) {
                    maxIndex = endIndex;
                    maxAngleLocal = angleAtIndex;
                } else {
                    angleAtIndex = maxAngleLocal;
                }
                long duration = durations[endIndex];
                if (accumulated + duration >= windowMs) {
                    break;
                }
                accumulated += duration;
                maxAngleLocal = angleAtIndex;
            }

            return maxIndex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    int checkTrigger(long convertedTs, long timeMs, long windowMs, float minAngle, float maxAngle) {
        // convertedTs is the span start and timeMs its end. The span must be non-empty, both ends
        // must be non-zero, and it must be no longer than 300000 ms (five minutes).
        if (convertedTs >= timeMs) {
            return -1;
        }
        if (convertedTs == 0 || timeMs == 0) {
            return -1;
        }
        if (convertedTs + 300000L < timeMs) {
            return -1;
        }

        try {
            float maxAngleLocal = 0.0f;
            int maxIndex = -1;
            int currentHead = head;
            int startIndex = currentHead;
            long currentTs = timestamps[startIndex];
            // Walk back through the ring buffer to the newest sample at or before timeMs.
            search:
            {
                if (currentTs > timeMs) {
                    do {
                        if (currentTs <= timeMs) {
                            startIndex = -1;
                            break search;
                        }
                        startIndex--;
                        if (startIndex < 0) {
                            startIndex += capacity;
                        }
                        currentTs = timestamps[startIndex];
                        if (currentTs <= timeMs) {
                            break search;
                        }
                    } while (startIndex != currentHead);
                    return -1;
                }
            }
            if (startIndex == -1) {
                return -1;
            }

            currentTs = timestamps[startIndex];

            // If the newest sample at or before the end is older than the start, the span holds no
            // samples.
            if (currentTs < convertedTs) {
                return -1;
            }

            // Walks back from the end slot, which itself is not examined. The loop test uses the
            // time just read, so the first slot at or before convertedTs is examined too.
            int index = startIndex;
            while (currentTs > convertedTs) {
                index--;
                if (index < 0) {
                    index += capacity;
                }
                currentTs = timestamps[index];
                if (index == startIndex) {
                    return -1;
                }
                float angleAtIndex = angles[index];
                // Any slot at or above maxAngle (highThreshold when called from getDeltaAngleAt)
                // rejects the whole span, even if another slot would qualify.
                if (angleAtIndex >= maxAngle) {
                    return -1;
                }
                if (maxAngleLocal < angleAtIndex) {
                    maxIndex = index;
                    maxAngleLocal = angleAtIndex;
                } else {
                    angleAtIndex = maxAngleLocal;
                }
                maxAngleLocal = angleAtIndex;
            }

            // A peak under minAngle is not an event.
            if (maxAngleLocal < minAngle) {
                if (maxIndex != -1) {
                    String text = formatTime(currentTs) + " " + (long) applyTimeOffset(currentTs);
                }
                return -1;
            }

            // A hit bumps eventCount and stores the peak in the maxAngle field, which the
            // parameter shadows. It puts the peak's time in lastAngleTs and appends that time to
            // events while room remains.
            eventCount++;
            this.maxAngle = maxAngleLocal;
            lastAngleTs = timestamps[maxIndex];
            if (eventIndex < capacity) {
                events[eventIndex] = lastAngleTs;
                eventIndex++;
            }
            return maxIndex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Lowers each counter once per stored time at or after timeMs, never below zero. The time
     * lists and their indexes are left unchanged. Times past capacity were never stored, so they
     * are not counted here.
     */
    public void removeEventsAfter(long timeMs) {
        for (int i = 0; i < validAccelIndex; i++) {
            if (validAccelTimes[i] >= timeMs) {
                if (validAccelCount > 0) {
                    validAccelCount--;
                }
            }
        }
        for (int i = 0; i < validBrakeIndex; i++) {
            if (validBrakeTimes[i] >= timeMs) {
                if (validBrakeCount > 0) {
                    validBrakeCount--;
                }
            }
        }
        for (int i = 0; i < eventIndex; i++) {
            if (events[i] >= timeMs) {
                if (eventCount > 0) {
                    eventCount--;
                }
            }
        }
    }

    public void addSampleSafe(long timeMs, float x, float y, float z) {
        try {
            if (mode == 1) {
                return;
            }
            // A result of 0, for a negative time, and a result of 1 both end here the same way.
            int addResult = addSample(timeMs, x, y, z);
            if (addResult == 1) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The span runs from startMs to endMs. With the default
     * thresholds, a hit needs a peak of at least 70 and under 150 degrees. No hit returns 0.
     */
    public float getDeltaAngleAt(long startMs, long endMs) {
        if (endMs == 0) {
            return 0.0f;
        }
        if (startMs == 0) {
            return 0.0f;
        }

        float deltaAngle = 0.0f;
        try {
            long windowMs = getWindowMs();
            float lowThd = getLowThreshold();
            float highThd = getHighThreshold();

            // A hit reads the peak from the maxAngle field that checkTrigger just set, and sets
            // lastAngleTs again to the same slot time.
            int hit = checkTrigger(startMs, endMs, windowMs, lowThd, highThd);
            if (hit != -1) {
                long time = timestamps[hit];
                lastAngleTs = timestamps[hit];
                deltaAngle = getMaxAngle();
                long tTime = (long) applyTimeOffset(time);
                String text = formatTime(time) + " ( " + tTime + " ) DeltaAngleDegree: " + String.format("%.1f", deltaAngle) + " at duration: " + windowMs + " msec";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deltaAngle;
    }

    /**
     * With a windowMs of 0 the lookup fails and 0 is returned.
     * The peak angle is returned in every case. Only angles of 10 degrees or less are counted:
     * type 1 counts as a valid acceleration and any other type as a valid braking.
     */
    public float recordAngleAt(long timeMs, long windowMs, int type) {
        float angle = 0.0f;
        if (timeMs <= 0) {
            return 0.0f;
        }
        if (windowMs < 0) {
            return 0.0f;
        }
        if (windowMs >= 10000) {
            return 0.0f;
        }

        try {
            // The angle at the peak slot is returned whether or not it counts, and the counters
            // rise even once the time lists are full.
            int angleIndex = findSampleIndex(timeMs, windowMs);
            if (angleIndex != -1) {
                angle = angles[angleIndex];
                long tTs = timestamps[angleIndex];
                if (angle <= 10.0f) {
                    if (type == 1) {
                        validAccelCount++;
                        if (validAccelIndex < capacity) {
                            validAccelTimes[validAccelIndex] = tTs;
                            validAccelIndex++;
                        }
                    } else {
                        validBrakeCount++;
                        if (validBrakeIndex < capacity) {
                            validBrakeTimes[validBrakeIndex] = tTs;
                            validBrakeIndex++;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return angle;
    }

    /**
     * Builds text only for negative times, the same case addSample rejects; for any other time it
     * returns empty. Since formatTimeWithZone returns empty for times at or below zero, the date
     * part is always empty here.
     */
    String describeSample(long timeMs, float x, float y, float z) {
        String data = "";
        boolean valid = true;
        try {
            String validText = "";
            if (timeMs < 0) {
                valid = false;
                validText = " Time=" + timeMs;
            }
            if (!valid) {
                long analysisTs = timeMs;
                String relTs = "" + timeMs + (long) timeOffsetMs;
                String baseText = formatTimeWithZone(analysisTs);
                data = baseText + " (" + relTs + ")" + validText + "x: " + x + "y: " + y + "z: " + z;
            }
        } catch (Exception ex) {
            data = "Invalid = NA???";
        }
        return data;
    }

    /**
     * triggerID is compared with summed slot durations, so it acts as a span in ms and must be 1
     * to 10000.
     */
    public String describeWindow(long triggerTsMs, long triggerID) {
        String data = "";
        try {
            if (triggerTsMs <= 0) {
                return "";
            }
            if (triggerID <= 0) {
                return "";
            }
            if (triggerID > 10000) {
                return "";
            }

            int currentHead = head;
            int currentIndex = currentHead;
            long currentTs = timestamps[currentIndex];
            // The same backward walk as the other searches; it returns empty after a full lap.
            if (currentTs > triggerTsMs) {
                while (true) {
                    if (currentTs <= triggerTsMs) {
                        break;
                    }
                    currentIndex--;
                    if (currentIndex < 0) {
                        currentIndex += capacity;
                    }
                    currentTs = timestamps[currentIndex];
                    if (currentTs <= triggerTsMs) {
                        break;
                    }
                    if (currentIndex == currentHead) {
                        return "";
                    }
                }
            }

            if (currentIndex == -1) {
                return "";
            }

            long startPostLowWindowTs = 0;
            long endPostLowWindowTs = 0;
            long gyroIndex = 0;
            long gyroIndexEnd = 0;
            long elapsed = 0;
            // Lists angles with two decimals from the newest slot backward until the summed
            // durations reach triggerID. FirstTS and FirstIdx are the newest slot, and LastTS and
            // LastIdx the oldest. Example: triggerID 100 with 30 ms slots lists four angles, as
            // elapsed goes 30, 60, 90, 120.
            int backIndex = currentIndex + 1;
            while (elapsed < triggerID) {
                backIndex--;
                if (backIndex < 0) {
                    backIndex += capacity;
                }
                if (backIndex == currentIndex + 1) {
                    return "";
                }
                if(elapsed == 0) {
                    startPostLowWindowTs = timestamps[backIndex];
                    gyroIndex = backIndex;
                }
                endPostLowWindowTs = timestamps[backIndex];
                gyroIndexEnd = backIndex;
                elapsed = elapsed + durations[backIndex];
                String values = String.format("%.2f", angles[backIndex]);
                data = data + values +" ";
            }

            data = data +"===== FirstTS: "+startPostLowWindowTs+" LastTS: "+endPostLowWindowTs+" FirstIdx: "+gyroIndex +" LastIdx: "+gyroIndexEnd;
        } catch (Exception ex) {
            ex.printStackTrace();
            data = "";
        }
        return data;
    }
}
