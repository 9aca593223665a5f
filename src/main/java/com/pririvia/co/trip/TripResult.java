package com.pririvia.co.trip;

import android.content.Context;

import com.pririvia.app.AppController;
import com.pririvia.app.config.DrivingConfig;
import com.pririvia.co.re.scoring.TripMetrics;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A mutable holder for one trip's values. It also has logTrip, which writes a summary file through
 * the metrics recorder.
 */
public class TripResult
{
    private Context context;
    private GpsTrailRecorder listener;
    private DeviceEventLog callback;
    private DrivingConfig snapshot;

    /**
     * These time fields are package-private, unlike the rest, so code in the same package can set
     * them directly.
     */
    long startTime;
    long endTime;
    long lastTime;
    long firstTime;
    long elapsed;
    float distance;
    private int speedCount;
    private int sampleCount;
    private int distanceCount;
    private int eventCount;
    private int score;
    private int gapCount;
    private float topSpeed;
    private float avgSpeed;
    private float peakSpeed;
    private int transitionType;
    private int phase;
    /**
     * logTrip writes nothing while this is null.
     */
    private TripMetrics recorder;
    private long tripDuration;
    private int sampleTotal;
    private float maxAccel;
    private float minAccel;
    private float avgAccel;
    private int fixCount;
    private int warnCount;
    private int errorCount;
    private int retryCount;
    private int checkCount;
    private int speedMeters;
    private double latitude;
    private double longitude;
    private double altitude;
    private int eventType;
    private int minTripSeconds;
    private int maxTripSeconds;
    private int idleSeconds;
    private int stopSeconds;
    private int driveSeconds;

    /**
     * Writes the values passed in, not this object's fields, to the file at aMetricsPath. Any
     * exception from the summary ends the call silently, and the file is closed on every path.
     */
    public void logTrip(long aStartTime,
                        long aEndTime,
                        long aFirstTime,
                        long aLastTime,
                        long aElapsedTime,
                        float aDistance,
                        int aFixCount,
                        int aWarnCount,
                        int aErrorCount,
                        int aRetryCount,
                        int aCheckCount,
                        int aSpeedMeters,
                        int aMinTripSeconds,
                        int aMaxTripSeconds,
                        int aIdleSeconds,
                        int aStopSeconds,
                        int aDriveSeconds,
                        int aSpeedCount,
                        int aSampleCount,
                        int aDistanceCount,
                        int aEventCount,
                        int aGapCount,
                        int aScore,
                        String aMetricsPath)
    {
        if (recorder != null)
        {
            // A file that cannot be opened leaves the writer null, so no summary is written.
            FileWriter file = AppController.getInstance().getComponents().getStorage().openFile(aMetricsPath);
            TripLogWriter tripLogWriter = file == null ? null : new TripLogWriter(file);

            if (tripLogWriter != null)
            {
                try
                {
                    // The writer is attached only for this one summary and detached afterwards.
                    recorder.setReporter(tripLogWriter);
                    recorder.writeSummary(aStartTime,
                                          aEndTime,
                                          aFirstTime,
                                          aLastTime,
                                          aElapsedTime,
                                          aDistance,
                                          aFixCount,
                                          aWarnCount,
                                          aErrorCount,
                                          aRetryCount,
                                          aCheckCount,
                                          aSpeedMeters,
                                          aMinTripSeconds,
                                          aMaxTripSeconds,
                                          aIdleSeconds,
                                          aStopSeconds,
                                          aDriveSeconds,
                                          aSpeedCount,
                                          aSampleCount,
                                          aDistanceCount,
                                          aEventCount,
                                          aGapCount,
                                          aScore);
                    recorder.setReporter(null);
                }
                catch (Exception e)
                {
                    return;
                }
                finally
                {
                    if (tripLogWriter != null)
                    {
                        // Closing flushes the buffered lines. Without it the summary may never
                        // reach the file.
                        tripLogWriter.close();
                    }
                }
            }
        }
    }

    public void setRecorder(TripMetrics aRecorder)
    {
        recorder = aRecorder;
    }

    public int getScore()
    {
        return score;
    }

    public void setScore(int aScore)
    {
        score = aScore;
    }

    /**
     * The context, trail recorder and device log are fixed here. There are no setters for them.
     */
    public TripResult(Context aContext, GpsTrailRecorder aListener, DeviceEventLog aDeviceEventLog)
    {
        context = aContext;
        listener = aListener;
        callback = aDeviceEventLog;
    }

    public DrivingConfig getSnapshot()
    {
        return snapshot;
    }

    public void setSnapshot(DrivingConfig aSnapshot)
    {
        snapshot = aSnapshot;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long aStartTime)
    {
        startTime = aStartTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long aEndTime)
    {
        endTime = aEndTime;
    }

    public long getLastTime()
    {
        return lastTime;
    }

    public void setLastTime(long aLastTime)
    {
        lastTime = aLastTime;
    }

    public long getFirstTime()
    {
        return firstTime;
    }

    public void setFirstTime(long aFirstTime)
    {
        firstTime = aFirstTime;
    }

    public long getElapsed()
    {
        return elapsed;
    }

    public void setElapsed(long aElapsed)
    {
        elapsed = aElapsed;
    }

    public float getDistance()
    {
        return distance;
    }

    public void setDistance(float aDistance)
    {
        distance = aDistance;
    }

    public int getSpeedCount()
    {
        return speedCount;
    }

    public void setSpeedCount(int aSpeedCount)
    {
        speedCount = aSpeedCount;
    }

    public int getSampleCount()
    {
        return sampleCount;
    }

    public void setSampleCount(int aSamplesCount)
    {
        sampleCount = aSamplesCount;
    }

    public int getDistanceCount()
    {
        return distanceCount;
    }

    public void setDistanceCount(int aDistanceCount)
    {
        distanceCount = aDistanceCount;
    }

    public int getEventCount()
    {
        return eventCount;
    }

    public void setEventCount(int aEventCount)
    {
        eventCount = aEventCount;
    }

    public int getGapCount()
    {
        return gapCount;
    }

    public void setGapCount(int aGapCount)
    {
        gapCount = aGapCount;
    }

    public float getTopSpeed()
    {
        return topSpeed;
    }

    public void setTopSpeed(float aTopSpeed)
    {
        topSpeed = aTopSpeed;
    }

    public float getAvgSpeed()
    {
        return avgSpeed;
    }

    public void setAvgSpeed(float aAvgSpeed)
    {
        avgSpeed = aAvgSpeed;
    }

    public float getPeakSpeed()
    {
        return peakSpeed;
    }

    public void setPeakSpeed(float aPeakSpeed)
    {
        peakSpeed = aPeakSpeed;
    }

    public int getTransitionType()
    {
        return transitionType;
    }

    public void setTransitionType(int aTransitionType)
    {
        transitionType = aTransitionType;
    }

    public int getPhase()
    {
        return phase;
    }

    public void setPhase(int aPhase)
    {
        phase = aPhase;
    }

    public int getMinTripSeconds()
    {
        return minTripSeconds;
    }

    public void setMinTripSeconds(int aMinTripSeconds)
    {
        minTripSeconds = aMinTripSeconds;
    }

    public int getMaxTripSeconds()
    {
        return maxTripSeconds;
    }

    public void setMaxTripSeconds(int aMaxTripSeconds)
    {
        maxTripSeconds = aMaxTripSeconds;
    }

    public int getIdleSeconds()
    {
        return idleSeconds;
    }

    public void setIdleSeconds(int aIdleSeconds)
    {
        idleSeconds = aIdleSeconds;
    }

    public int getStopSeconds()
    {
        return stopSeconds;
    }

    public void setStopSeconds(int aStopSeconds)
    {
        stopSeconds = aStopSeconds;
    }

    public int getDriveSeconds()
    {
        return driveSeconds;
    }

    public void setDriveSeconds(int aDriveSeconds)
    {
        driveSeconds = aDriveSeconds;
    }

    public GpsTrailRecorder getListener()
    {
        return listener;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Stored independently of the start, end and elapsed values. Nothing here derives one from
     * another.
     */
    public long getTripDuration()
    {
        return tripDuration;
    }

    public void setTripDuration(long aTripDuration)
    {
        tripDuration = aTripDuration;
    }

    public int getSampleTotal()
    {
        return sampleTotal;
    }

    public void setSampleTotal(int aSampleTotal)
    {
        sampleTotal = aSampleTotal;
    }

    public DeviceEventLog getCallback()
    {
        return callback;
    }

    public float getMaxAccel()
    {
        return maxAccel;
    }

    public void setMaxAccel(float aMaxAccel)
    {
        maxAccel = aMaxAccel;
    }

    public float getMinAccel()
    {
        return minAccel;
    }

    public void setMinAccel(float aMinAccel)
    {
        minAccel = aMinAccel;
    }

    public float getAvgAccel()
    {
        return avgAccel;
    }

    public void setAvgAccel(float aAvgAccel)
    {
        avgAccel = aAvgAccel;
    }

    public int getFixCount()
    {
        return fixCount;
    }

    public void setFixCount(int aFixCount)
    {
        fixCount = aFixCount;
    }

    public int getWarnCount()
    {
        return warnCount;
    }

    public void setWarnCount(int aWarnCount)
    {
        warnCount = aWarnCount;
    }

    public int getErrorCount()
    {
        return errorCount;
    }

    public void setErrorCount(int aErrorCount)
    {
        errorCount = aErrorCount;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int aRetryCount)
    {
        retryCount = aRetryCount;
    }

    public int getCheckCount()
    {
        return checkCount;
    }

    public void setCheckCount(int aCheckCount)
    {
        checkCount = aCheckCount;
    }

    /**
     * Multiplies by miles per metre, e.g. 1000 → about 0.621.
     */
    public float getSpeedMph()
    {
        return speedMeters * 0.000621371f;
    }

    public int getSpeedMeters()
    {
        return speedMeters;
    }

    public void setSpeedMeters(int aSpeedMeters)
    {
        speedMeters = aSpeedMeters;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double aLatitude)
    {
        latitude = aLatitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double aLongitude)
    {
        longitude = aLongitude;
    }

    public double getAltitude()
    {
        return altitude;
    }

    public void setAltitude(double aAltitude)
    {
        altitude = aAltitude;
    }

    public int getEventType()
    {
        return eventType;
    }

    public void setEventType(int aEventType)
    {
        eventType = aEventType;
    }

    /**
     * A buffered line writer for trip summaries. I/O errors are swallowed or printed, never
     * thrown.
     */
    public static class TripLogWriter
    {
        private java.io.BufferedWriter writer;

        public TripLogWriter(FileWriter aFileWriter)
        {
            // Closing this writer also closes the wrapped FileWriter.
            writer = new BufferedWriter(aFileWriter);
        }

        public void close()
        {
            if (writer != null)
            {
                try
                {
                    // A failure while closing is ignored, so lines still in the buffer can be lost
                    // without notice.
                    writer.close();
                }
                catch (IOException e)
                {

                }
            }
        }

        public void log(String aMessage, String aValue)
        {
            try
            {
                if (writer != null)
                {
                    // An empty message writes only the value. Otherwise ("Score", "87") → "Score:
                    // 87". aMessage must not be null.
                    if (aMessage.isEmpty())
                    {
                        writer.write(aValue);
                    }
                    else
                    {
                        writer.write(aMessage + ": " + aValue);
                    }
                    // Uses the platform line separator, not a fixed "\n".
                    writer.newLine();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
