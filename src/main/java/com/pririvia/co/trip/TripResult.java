/*
 * Stores one trip's figures, which other code fills through setters and reads back through
 * getters; the six package-private fields can also be written directly. The only derived value is
 * getDistanceMiles. For logTrip to write anything, setMetrics must be called first. logTrip then
 * opens the file through storage, wraps it in TripLogWriter, lends that writer to TripMetrics for
 * one writeSummary call with the 23 values it was given, and closes it.
 */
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
 * the trip metrics.
 */
public class TripResult
{
    /**
     * Only handed back by getContext; logTrip reaches storage through AppController rather than
     * through this context.
     */
    private Context context;
    /**
     * Stored for getTrailRecorder; nothing in this class calls into it.
     */
    private GpsTrailRecorder trailRecorder;
    private DeviceEventLog deviceLog;
    /**
     * Null until setConfig is called; nothing here reads it besides getConfig.
     */
    private DrivingConfig config;

    /**
     * These counts for the debug summary are package-private, unlike the rest, so code in the same
     * package can set them directly.
     */
    long accelConfirmed;
    long brakeConfirmed;
    /**
     * Unlike acceleration and braking, cornering has no matching valid count.
     */
    long cornerConfirmed;
    /**
     * accelValid and brakeValid pair with the accel and brake confirmed counts; nothing here
     * checks one against the other.
     */
    long accelValid;
    long brakeValid;
    /**
     * The only float among the counts, so a fractional value is kept as given.
     */
    float speedingEvents;
    /**
     * The hit and candidate counts are private and are not among logTrip's arguments.
     */
    private int brakeHits;
    private int accelHits;
    private int cornerHits;
    private int cornerCandidates;
    /**
     * Whole seconds as an int, stored as given.
     */
    private int lowSpeedSeconds;
    /**
     * Nothing here ties this total to the five speed buckets below; each one is set on its own.
     */
    private int speedCountTotal;
    /**
     * Stored as given, with no check that either percentage lies in a range or that the two add up
     * to anything.
     */
    private float highwayPercent;
    private float cityPercent;
    private float speedingDistance;
    /**
     * An int, so a caller with a fractional average must round or truncate it before setting it.
     */
    private int averageAccuracy;
    /**
     * First of six accuracy buckets; accuracyCountTotal is never checked against their sum.
     */
    private int accuracyCount0To15;
    /**
     * logTrip writes nothing while this is null.
     */
    private TripMetrics metrics;
    /**
     * Zero until setEndMillis is called.
     */
    private long endMillis;
    private int accuracyCountTotal;
    /**
     * drivingAvgSpeed, avgSpeed and peakSpeed are separate values; nothing here relates one to
     * another.
     */
    private float drivingAvgSpeed;
    private float peakSpeed;
    private float avgSpeed;
    /**
     * The bucket bounds meet at 15, 35, 55 and 75 by name only; no code in this class assigns a
     * speed to a bucket.
     */
    private int speedCount0To15;
    private int speedCount15To35;
    private int speedCount35To55;
    private int speedCount55To75;
    private int speedCount75Plus;
    /**
     * The single stored distance; getDistanceMiles converts it afresh on each call.
     */
    private int distanceMeters;
    /**
     * Latitude, longitude and altitude default to 0.0, so an unset position reads as 0,0 at
     * altitude 0.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Whole seconds, stored as given.
     */
    private int durationSeconds;
    /**
     * The remaining five accuracy buckets; like the speed buckets, none is filled by code in this
     * class.
     */
    private int accuracyCount15To30;
    private int accuracyCount30To50;
    private int accuracyCount50To65;
    private int accuracyCount65To100;
    private int accuracyCount100Plus;

    /**
     * Writes the values passed in, not this object's fields, to the file at aMetricsPath. Any
     * exception from the summary ends the call silently, and the file is closed on every path.
     */
    public void logTrip(long aAccelConfirmed,
                        long aBrakeConfirmed,
                        long aCornerConfirmed,
                        long aAccelValid,
                        long aBrakeValid,
                        float aSpeedingEvents,
                        int aCityAccelScore,
                        int aCityBrakeScore,
                        int aCityCornerScore,
                        int aCitySpeedScore,
                        int aCityLowSpeedScore,
                        int aHighwayAccelScore,
                        int aHighwayBrakeScore,
                        int aHighwayCornerScore,
                        int aHighwaySpeedScore,
                        int aHighwayLowSpeedScore,
                        int aCombinedAccelScore,
                        int aCombinedBrakeScore,
                        int aCombinedCornerScore,
                        int aCombinedSpeedScore,
                        int aCombinedLowSpeedScore,
                        int aSafetyScore,
                        int aGasScore,
                        String aMetricsPath)
    {
        // With no metrics set, no file is opened and nothing is written.
        if (metrics != null)
        {
            // A file that cannot be opened leaves the writer null, so no summary is written.
            FileWriter file = AppController.getInstance().getComponents().getStorage().openFile(aMetricsPath);
            // From here on the FileWriter belongs to the TripLogWriter and is closed through it.
            TripLogWriter tripLogWriter = file == null ? null : new TripLogWriter(file);

            if (tripLogWriter != null)
            {
                try
                {
                    // The writer is attached only for this one summary and detached afterwards.
                    metrics.setReporter(tripLogWriter);
                    // The 23 values go through in the same order as logTrip's parameters, so a
                    // change to one signature needs the same change to the other.
                    metrics.writeSummary(aAccelConfirmed,
                                          aBrakeConfirmed,
                                          aCornerConfirmed,
                                          aAccelValid,
                                          aBrakeValid,
                                          aSpeedingEvents,
                                          aCityAccelScore,
                                          aCityBrakeScore,
                                          aCityCornerScore,
                                          aCitySpeedScore,
                                          aCityLowSpeedScore,
                                          aHighwayAccelScore,
                                          aHighwayBrakeScore,
                                          aHighwayCornerScore,
                                          aHighwaySpeedScore,
                                          aHighwayLowSpeedScore,
                                          aCombinedAccelScore,
                                          aCombinedBrakeScore,
                                          aCombinedCornerScore,
                                          aCombinedSpeedScore,
                                          aCombinedLowSpeedScore,
                                          aSafetyScore,
                                          aGasScore);
                    metrics.setReporter(null);
                }
                catch (Exception e)
                {
                    // The finally block still runs after this return, so the file is closed even
                    // when the summary fails.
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

    /**
     * Passing null makes later logTrip calls do nothing.
     */
    public void setMetrics(TripMetrics aMetrics)
    {
        metrics = aMetrics;
    }

    public int getLowSpeedSeconds()
    {
        return lowSpeedSeconds;
    }

    /**
     * Like every setter here, this stores the value as given, with no range or consistency check.
     */
    public void setLowSpeedSeconds(int aLowSpeedSeconds)
    {
        lowSpeedSeconds = aLowSpeedSeconds;
    }

    /**
     * The context, trail recorder and device log are fixed here. There are no setters for them.
     */
    public TripResult(Context aContext, GpsTrailRecorder aTrailRecorder, DeviceEventLog aDeviceEventLog)
    {
        // The three references are stored as given; every other field keeps its default until a
        // setter runs.
        context = aContext;
        trailRecorder = aTrailRecorder;
        deviceLog = aDeviceEventLog;
    }

    public DrivingConfig getConfig()
    {
        return config;
    }

    public void setConfig(DrivingConfig aConfig)
    {
        config = aConfig;
    }

    /**
     * Returns the package-private field, which may have been written directly rather than through
     * setAccelConfirmed.
     */
    public long getAccelConfirmed()
    {
        return accelConfirmed;
    }

    public void setAccelConfirmed(long aAccelConfirmed)
    {
        accelConfirmed = aAccelConfirmed;
    }

    public long getBrakeConfirmed()
    {
        return brakeConfirmed;
    }

    public void setBrakeConfirmed(long aBrakeConfirmed)
    {
        brakeConfirmed = aBrakeConfirmed;
    }

    public long getCornerConfirmed()
    {
        return cornerConfirmed;
    }

    public void setCornerConfirmed(long aCornerConfirmed)
    {
        cornerConfirmed = aCornerConfirmed;
    }

    public long getAccelValid()
    {
        return accelValid;
    }

    public void setAccelValid(long aAccelValid)
    {
        accelValid = aAccelValid;
    }

    public long getBrakeValid()
    {
        return brakeValid;
    }

    public void setBrakeValid(long aBrakeValid)
    {
        brakeValid = aBrakeValid;
    }

    public float getSpeedingEvents()
    {
        return speedingEvents;
    }

    public void setSpeedingEvents(float aSpeedingEvents)
    {
        speedingEvents = aSpeedingEvents;
    }

    public int getBrakeHits()
    {
        return brakeHits;
    }

    public void setBrakeHits(int aBrakeHits)
    {
        brakeHits = aBrakeHits;
    }

    public int getAccelHits()
    {
        return accelHits;
    }

    public void setAccelHits(int aAccelHits)
    {
        accelHits = aAccelHits;
    }

    public int getCornerHits()
    {
        return cornerHits;
    }

    public void setCornerHits(int aCornerHits)
    {
        cornerHits = aCornerHits;
    }

    public int getCornerCandidates()
    {
        return cornerCandidates;
    }

    public void setCornerCandidates(int aCornerCandidates)
    {
        cornerCandidates = aCornerCandidates;
    }

    public int getSpeedCountTotal()
    {
        return speedCountTotal;
    }

    public void setSpeedCountTotal(int aSpeedCountTotal)
    {
        speedCountTotal = aSpeedCountTotal;
    }

    public float getHighwayPercent()
    {
        return highwayPercent;
    }

    public void setHighwayPercent(float aHighwayPercent)
    {
        highwayPercent = aHighwayPercent;
    }

    public float getCityPercent()
    {
        return cityPercent;
    }

    public void setCityPercent(float aCityPercent)
    {
        cityPercent = aCityPercent;
    }

    public float getSpeedingDistance()
    {
        return speedingDistance;
    }

    public void setSpeedingDistance(float aSpeedingDistance)
    {
        speedingDistance = aSpeedingDistance;
    }

    public int getAverageAccuracy()
    {
        return averageAccuracy;
    }

    public void setAverageAccuracy(int aAverageAccuracy)
    {
        averageAccuracy = aAverageAccuracy;
    }

    public int getAccuracyCount0To15()
    {
        return accuracyCount0To15;
    }

    public void setAccuracyCount0To15(int aAccuracyCount0To15)
    {
        accuracyCount0To15 = aAccuracyCount0To15;
    }

    public int getAccuracyCount15To30()
    {
        return accuracyCount15To30;
    }

    public void setAccuracyCount15To30(int aAccuracyCount15To30)
    {
        accuracyCount15To30 = aAccuracyCount15To30;
    }

    public int getAccuracyCount30To50()
    {
        return accuracyCount30To50;
    }

    public void setAccuracyCount30To50(int aAccuracyCount30To50)
    {
        accuracyCount30To50 = aAccuracyCount30To50;
    }

    public int getAccuracyCount50To65()
    {
        return accuracyCount50To65;
    }

    public void setAccuracyCount50To65(int aAccuracyCount50To65)
    {
        accuracyCount50To65 = aAccuracyCount50To65;
    }

    public int getAccuracyCount65To100()
    {
        return accuracyCount65To100;
    }

    public void setAccuracyCount65To100(int aAccuracyCount65To100)
    {
        accuracyCount65To100 = aAccuracyCount65To100;
    }

    public int getAccuracyCount100Plus()
    {
        return accuracyCount100Plus;
    }

    public void setAccuracyCount100Plus(int aAccuracyCount100Plus)
    {
        accuracyCount100Plus = aAccuracyCount100Plus;
    }

    public GpsTrailRecorder getTrailRecorder()
    {
        return trailRecorder;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Wall-clock time of the trip's end, in ms. It is stored as given; nothing here derives it.
     */
    public long getEndMillis()
    {
        return endMillis;
    }

    /**
     * Stored without any check against the duration or any other field.
     */
    public void setEndMillis(long aEndMillis)
    {
        endMillis = aEndMillis;
    }

    public int getAccuracyCountTotal()
    {
        return accuracyCountTotal;
    }

    public void setAccuracyCountTotal(int aAccuracyCountTotal)
    {
        accuracyCountTotal = aAccuracyCountTotal;
    }

    public DeviceEventLog getDeviceLog()
    {
        return deviceLog;
    }

    public float getDrivingAvgSpeed()
    {
        return drivingAvgSpeed;
    }

    public void setDrivingAvgSpeed(float aDrivingAvgSpeed)
    {
        drivingAvgSpeed = aDrivingAvgSpeed;
    }

    public float getPeakSpeed()
    {
        return peakSpeed;
    }

    public void setPeakSpeed(float aPeakSpeed)
    {
        peakSpeed = aPeakSpeed;
    }

    public float getAvgSpeed()
    {
        return avgSpeed;
    }

    public void setAvgSpeed(float aAvgSpeed)
    {
        avgSpeed = aAvgSpeed;
    }

    public int getSpeedCount0To15()
    {
        return speedCount0To15;
    }

    public void setSpeedCount0To15(int aSpeedCount0To15)
    {
        speedCount0To15 = aSpeedCount0To15;
    }

    public int getSpeedCount15To35()
    {
        return speedCount15To35;
    }

    public void setSpeedCount15To35(int aSpeedCount15To35)
    {
        speedCount15To35 = aSpeedCount15To35;
    }

    public int getSpeedCount35To55()
    {
        return speedCount35To55;
    }

    public void setSpeedCount35To55(int aSpeedCount35To55)
    {
        speedCount35To55 = aSpeedCount35To55;
    }

    public int getSpeedCount55To75()
    {
        return speedCount55To75;
    }

    public void setSpeedCount55To75(int aSpeedCount55To75)
    {
        speedCount55To75 = aSpeedCount55To75;
    }

    public int getSpeedCount75Plus()
    {
        return speedCount75Plus;
    }

    public void setSpeedCount75Plus(int aSpeedCount75Plus)
    {
        speedCount75Plus = aSpeedCount75Plus;
    }

    /**
     * Multiplies by miles per metre, e.g. 1000 → about 0.621.
     */
    public float getDistanceMiles()
    {
        // distanceMeters is converted to float before the product, so fractions of a mile are
        // kept; e.g. 16093 m gives about 10.0 miles.
        return distanceMeters * 0.000621371f;
    }

    public int getDistanceMeters()
    {
        return distanceMeters;
    }

    public void setDistanceMeters(int aDistanceMeters)
    {
        // No range check, so a negative distance gives a negative mileage.
        distanceMeters = aDistanceMeters;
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

    public int getDurationSeconds()
    {
        return durationSeconds;
    }

    public void setDurationSeconds(int aDurationSeconds)
    {
        durationSeconds = aDurationSeconds;
    }

    /**
     * A buffered line writer for trip summaries. I/O errors are swallowed or printed, never
     * thrown.
     */
    public static class TripLogWriter
    {
        /**
         * Wraps the FileWriter given to the constructor; all output goes through this buffer.
         */
        private BufferedWriter writer;

        public TripLogWriter(FileWriter aFileWriter)
        {
            // Closing this writer also closes the wrapped FileWriter.
            writer = new BufferedWriter(aFileWriter);
        }

        /**
         * A second call has no further effect, since closing an already closed BufferedWriter does
         * nothing.
         */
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

        /**
         * Each call adds one line, which stays in the buffer until the buffer fills or close runs.
         */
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
                        // String concatenation writes a null value as the text null.
                        writer.write(aMessage + ": " + aValue);
                    }
                    // Uses the platform line separator, not a fixed "\n".
                    writer.newLine();
                }
            }
            catch (IOException e)
            {
                // The stack trace goes to standard error and the caller is not told, so later log
                // calls still go ahead.
                e.printStackTrace();
            }
        }
    }
}
