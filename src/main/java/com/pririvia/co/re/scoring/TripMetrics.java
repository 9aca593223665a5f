/*
 * Accumulates per-trip driving metrics from a stream of GPS samples and detects acceleration,
 * braking, cornering and speeding events. Each sample enters through processSample. It first
 * clears the last-event fields, then addSample stores the sample in a set of parallel 600-slot
 * ring buffers, and detectAccelBrake and detectCorner then examine the newest slot. addSample also
 * feeds the running totals: distance and time while moving, at driving speed and in the trailing
 * slow stretch, plus the speed and accuracy histograms and the speeding-run state kept by
 * updateSpeeding. A guarded reset wipes this state once, on the first call after construction or
 * after clearLock. The getters and writeSummary read the totals afterwards, and writeSummary logs
 * through the writer given to setReporter.
 */
package com.pririvia.co.re.scoring;

import com.pririvia.co.trip.TripResult.TripLogWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TripMetrics {

	/**
	 * Writer that writeSummary logs every report line to; only setReporter assigns it, so that
	 * call has to come before writeSummary.
	 */
	private TripLogWriter outputRunReport;
	double startUptime = 0.0;
	/**
	 * Milliseconds added to times only when they are shown, by applyOffset, formatDateTime,
	 * formatTime and validateSample; stored times and all interval arithmetic use the raw values.
	 */
	double timeOffset = 0.0;
	/**
	 * Used only by detectCorner to turn the arc cosine from radians into degrees.
	 */
	double pi = 3.141592653589793;

	// Last acceleration event
	long accelDeliveryTime = 0L;
	long accelFixTime = 0L;
	// Last braking event
	long brakeDeliveryTime = 0L;
	long brakeFixTime = 0L;
	// Last cornering event
	long cornerStartDeliveryTime = 0L;
	long cornerEndDeliveryTime = 0L;
	long cornerStartFixTime = 0L;
	long cornerEndFixTime = 0L;
	float cornerSpeed = 0.0F;
	float cornerBearing = 0.0F;
	float cornerAccuracy = 0.0F;
	double cornerLatitude = 0.0;
	double cornerLongitude = 0.0;
	float cornerAltitude = 0.0F;
	float accelSpeed = 0.0F;
	float brakeSpeed = 0.0F;
	float accelRate = 0.0F;
	float brakeRate = 0.0F;
	float accelAccuracy = 0.0F;
	float brakeAccuracy = 0.0F;

	// First valid sample of the trip
	double firstLatitude = 0.0;
	double firstLongitude = 0.0;
	float firstAltitude = 0.0F;
	long firstFixTime = 0L;
	long firstDeliveryTime = 0L;

	// Last sample at driving speed
	double lastDriveLatitude = 0.0;
	double lastDriveLongitude = 0.0;
	float lastDriveAltitude = 0.0F;
	long lastDriveFixTime = 0L;
	long lastDriveDeliveryTime = 0L;

	/**
	 * Highest speed between 0 and 1000 seen from the second accepted sample on; the first-sample
	 * branch of addSample sets it to 0 and does not compare that sample's speed.
	 */
	float peakSpeed = 0.0F;
	float distanceWhileMoving = 0.0F;  // miles
	float timeWhileMoving = 0.0F;      // seconds
	/**
	 * These two hold only the stretch since the last sample at or above driveSpeedThreshold,
	 * because each such sample sets them back to 0. At trip end they therefore measure the
	 * trailing slow part that getDurationSeconds, getDistanceSumMiles and getSlowSpeedMphSeconds
	 * subtract.
	 */
	float distanceWhileStationary = 0.0F;
	float timeWhileStationary = 0.0F;
	long stationaryStartFixTime = 0L;
	long stationaryStartDeliveryTime = 0L;
	/**
	 * Accumulate only samples with speed from driveSpeedThreshold up to 1000, and feed
	 * getAvgSpeedAboveMphEx.
	 */
	float driveDistance = 0.0F;
	float driveTime = 0.0F;

	// Speeding (current run and totals)
	long speedingRunSamples = 0L;
	/**
	 * Grows by one per speeding sample, not by the measured interval, so it equals elapsed seconds
	 * only when samples come once a second.
	 */
	long speedingSeconds = 0L;
	float speedingRunDistance = 0.0F;
	float speedingDistance = 0.0F;
	/**
	 * Lowest speed of the current speeding run; 200 is the starting value the first speeding
	 * sample is compared against, and the run end puts it back to 200 and topSpeed back to 0.
	 */
	float slowSpeed = 200.0F;
	float topSpeed = 0.0F;
	float timeStopped = 0.0F;
	float driveSpeedThreshold = 12.427F;  // mph
	float lowSpeedThreshold = 15.0F;      // mph
	/**
	 * Set to 1 by updateSpeeding on the first non-speeding sample after a run and cleared by
	 * addSample at the start of every accepted sample, so it reads 1 only right after the sample
	 * that ended a run.
	 */
	int speedingEndFlag = 0;

	// First sample of the current speeding run
	long startFixTime = 0L;
	long startDeliveryTime = 0L;
	float startSpeed = 0.0F;
	float startBearing = 0.0F;
	float startAccuraccyMeters = 0.0F;
	double startLatitude = 0.0;
	double startLongitude = 0.0;
	float startAltitude = 0.0F;

	// Last sample of the current speeding run
	long endFixTime = 0L;
	long endDeliveryTime = 0L;
	float endSpeed = 0.0F;
	float endBearing = 0.0F;
	float endAccuraccyMeters = 0.0F;
	double endLatitude = 0.0;
	double endLongitude = 0.0;
	float endAltitude = 0.0F;

	/**
	 * Copies of the current run's minimum, maximum, sample count and distance, refreshed on every
	 * speeding sample. Unlike the run fields they are not cleared when the run ends, so once
	 * speedingEndFlag is 1 they describe the run that just finished.
	 */
	float slowSpeedSnapShot = 200.0F;
	float topSpeedSnapShot = 0.0F;
	long speedingSamplesSnapShot = 0L;
	float speedingDistanceSnapShot = 0.0F;

	/**
	 * Bins are whole units: a value is truncated to int and clamped to the array, so 65.7 mph
	 * counts in bin 65 and an accuracy of 250 m counts in bin 199.
	 */
	int histogramSize = 1000; // up to 1000 miles/hour
	long[] speedHistogram = new long[histogramSize];
	int histogramAccuraccySize = 200; // up to 200 meters
	long[] accuraccyHistogram = new long[histogramAccuraccySize];
	long firstSampleFixTime = 0L;
	long lastSampleFixTime = 0L;

	float accelThreshold = 5.0F;          // mph per second
	float brakeThreshold = 5.0F;          // mph per second
	float cornerAngleThreshold = 60.0F;   // degrees
	float cornerDistanceThreshold = 50.0F; // meters
	float cornerMinSpeed = 3.0F;          // mph
	/**
	 * One limit with two uses: addSample rejects a sample whose accuracy is above it, and
	 * detectAccelBrake ignores a speed change when either sample of the pair is above it.
	 */
	int accuraccyLevel = 50;              // meters
	float speedingThreshold = 80.0F;      // mph

	/**
	 * Candidate event counts that reset clears and writeSummary divides by trip minutes and miles;
	 * ageOffCorners can also lower cornerCounter.
	 */
	long accelCounter = 0L;
	long brakeCounter = 0L;
	long cornerCounter = 0L;
	long speedingCounter = 0L;

	/**
	 * Size of every ring buffer below; all look-backs wrap a negative index by adding this size.
	 */
	int INPUT_MAX_BUFFER_SIZE = 600;
	/**
	 * tripMetricsBufferIndex is the slot the next sample is written to, and analyzeBufferIndex
	 * trails it by one. After addSample advances both, analyzeBufferIndex names the slot just
	 * written, which every detector treats as the current sample.
	 */
	int tripMetricsBufferIndex = 0;
	int analyzeBufferIndex = 0;
	/**
	 * Makes reset run once: the field starts at 0, the first reset sets it to 1, and only
	 * clearLock puts it back so that the next reset wipes the trip again.
	 */
	int dataBufferLock = 0;
	/**
	 * processSample ignores every sample while this is 1; it changes through setNotExecutingNow,
	 * and reset sets it back to 0.
	 */
	int notExecutingNow = 0;
	/**
	 * Stays 0 until the first accepted sample after a reset takes addSample's fill-every-slot
	 * branch; all later samples go through the ring path.
	 */
	int baseTimeDataArrayFull = 0;
	long dataCounter = 0L;
	/**
	 * Starts as the first sample's fix time and moves to the middle point of each detected corner.
	 * detectCorner passes it to findIndexAtDistance as a lower bound, so a new corner is never
	 * built from samples at or before that time.
	 */
	long lastDeliveryTimestamp = 0L;
	long lastFixTimeStamp = 0L;
	/**
	 * Holds the turn angle in degrees from the last detectCorner hit; processSample clears it
	 * before each sample.
	 */
	float bearingRateOfChange = 0.0F;
	/**
	 * Slots of the first, middle and current points of the last detected corner, or -1 before any;
	 * processSample reads the middle and current ones right after detectCorner returns a slot.
	 */
	int firstTimeIndex = -1;
	int secondTimeIndex = -1;
	int thirdTimeIndex = -1;

	// Ring buffers of the recent samples
	float[] timeDataBuffer_speeds = new float[INPUT_MAX_BUFFER_SIZE];
	float[] timeDataBuffer_bearings = new float[INPUT_MAX_BUFFER_SIZE];
	float[] timeDataBuffer_accuraccy = new float[INPUT_MAX_BUFFER_SIZE];
	double[] timeDataBuffer_latitude = new double[INPUT_MAX_BUFFER_SIZE];
	double[] timeDataBuffer_longitude = new double[INPUT_MAX_BUFFER_SIZE];
	float[] timeDataBuffer_altitude = new float[INPUT_MAX_BUFFER_SIZE];
	long[] timeDataBuffer_FixTime = new long[INPUT_MAX_BUFFER_SIZE];
	long[] timeDataBuffer_DeliveryTime = new long[INPUT_MAX_BUFFER_SIZE];
	/**
	 * Delivery time of each detected corner's middle point, in detection order, read by
	 * ageOffCorners. After 600 entries further corners are still counted but no longer recorded.
	 */
	int cornerTimeCount = 0;
	long[] cornerTimeDataBuffer_DeliveryTime = new long[INPUT_MAX_BUFFER_SIZE];

	public void setReporter(TripLogWriter logWriter) {
		this.outputRunReport = logWriter;
	}

	/**
	 * Shifts a raw time by timeOffset for display; callers cast the double back to long.
	 */
	public double applyOffset(long fixTime) {
		return fixTime + timeOffset;
	}

	public int getSpeedingEndFlag() {
		return speedingEndFlag;
	}

	public long getAccelDeliveryTime() {
		return accelDeliveryTime;
	}

	void setAccelDeliveryTime(long accelDeliveryTime) {
		this.accelDeliveryTime = accelDeliveryTime;
	}

	public long getAccelFixTime() {
		return accelFixTime;
	}

	void setAccelFixTime(long accelFixTime) {
		this.accelFixTime = accelFixTime;
	}

	public float getAccelSpeed() {
		return accelSpeed;
	}

	void setAccelSpeed(float accelSpeed) {
		this.accelSpeed = accelSpeed;
	}

	public float getAccelRate() {
		return accelRate;
	}

	void setAccelRate(float accelRate) {
		this.accelRate = accelRate;
	}

	public float getAccelAccuracy() {
		return accelAccuracy;
	}

	void setAccelAccuracy(float accelAccuracy) {
		this.accelAccuracy = accelAccuracy;
	}

	public long getBrakeDeliveryTime() {
		return brakeDeliveryTime;
	}

	void setBrakeDeliveryTime(long brakeDeliveryTime) {
		this.brakeDeliveryTime = brakeDeliveryTime;
	}

	public long getBrakeFixTime() {
		return brakeFixTime;
	}

	void setBrakeFixTime(long brakeFixTime) {
		this.brakeFixTime = brakeFixTime;
	}

	public float getBrakeSpeed() {
		return brakeSpeed;
	}

	void setBrakeSpeed(float brakeSpeed) {
		this.brakeSpeed = brakeSpeed;
	}

	public float getBrakeRate() {
		return brakeRate;
	}

	void setBrakeRate(float brakeRate) {
		this.brakeRate = brakeRate;
	}

	public float getBrakeAccuracy() {
		return brakeAccuracy;
	}

	void setBrakeAccuracy(float brakeAccuracy) {
		this.brakeAccuracy = brakeAccuracy;
	}

	public long getCornerStartDeliveryTime() {
		return cornerStartDeliveryTime;
	}

	void setCornerStartDeliveryTime(long cornerStartDeliveryTime) {
		this.cornerStartDeliveryTime = cornerStartDeliveryTime;
	}

	public long getCornerEndDeliveryTime() {
		return cornerEndDeliveryTime;
	}

	void setCornerEndDeliveryTime(long cornerEndDeliveryTime) {
		this.cornerEndDeliveryTime = cornerEndDeliveryTime;
	}

	public long getCornerStartFixTime() {
		return cornerStartFixTime;
	}

	void setCornerStartFixTime(long cornerStartFixTime) {
		this.cornerStartFixTime = cornerStartFixTime;
	}

	public long getCornerEndFixTime() {
		return cornerEndFixTime;
	}

	void setCornerEndFixTime(long cornerEndFixTime) {
		this.cornerEndFixTime = cornerEndFixTime;
	}

	public float getCornerSpeed() {
		return cornerSpeed;
	}

	void setCornerSpeed(float cornerSpeed) {
		this.cornerSpeed = cornerSpeed;
	}

	public float getCornerAccuracy() {
		return cornerAccuracy;
	}

	void setCornerAccuracy(float cornerAccuracy) {
		this.cornerAccuracy = cornerAccuracy;
	}

	public double getCornerLatitude() {
		return cornerLatitude;
	}

	void setCornerLatitude(double cornerLatitude) {
		this.cornerLatitude = cornerLatitude;
	}

	public double getCornerLongitude() {
		return cornerLongitude;
	}

	void setCornerLongitude(double cornerLongitude) {
		this.cornerLongitude = cornerLongitude;
	}

	public float getCornerAltitude() {
		return cornerAltitude;
	}

	void setCornerAltitude(float cornerAltitude) {
		this.cornerAltitude = cornerAltitude;
	}

	public float getCornerBearing() {
		return cornerBearing;
	}

	void setCornerBearing(float cornerBearing) {
		this.cornerBearing = cornerBearing;
	}

	public float getBearingRateOfChange() {
		return bearingRateOfChange;
	}

	void setBearingRateOfChange(float bearingRateOfChange) {
		this.bearingRateOfChange = bearingRateOfChange;
	}

	public void setAccelThreshold(float accelThreshold) {
		this.accelThreshold = accelThreshold;
	}

	public void setBrakeThreshold(float brakeThreshold) {
		this.brakeThreshold = brakeThreshold;
	}

	public void setSpeedingThreshold(float speedingThreshold) {
		this.speedingThreshold = speedingThreshold;
	}

	/**
	 * The trailing slow stretch is subtracted only when it is smaller than the total. For example,
	 * 600 s moving with the last 120 s below driveSpeedThreshold gives 480. Otherwise the whole
	 * moving time is returned, and the cast drops fractional seconds.
	 */
	public long getDurationSeconds() {
		// Moving time without the trailing stationary part
		return timeWhileMoving > timeWhileStationary ? (long) (timeWhileMoving - timeWhileStationary) : (long) timeWhileMoving;
	}

	/**
	 * Same rule in miles: 12 miles moved with 0.3 miles in the trailing slow stretch gives 11.7.
	 */
	public float getDistanceSumMiles() {
		// Distance without the trailing stationary part
		return distanceWhileMoving > distanceWhileStationary ? distanceWhileMoving - distanceWhileStationary : distanceWhileMoving;
	}

	public float getPeakSpeed() {
		return peakSpeed;
	}

	/**
	 * Miles per second times 3600 gives mph, so 5 miles over 600 s is 3600 × 5 / 600 = 30 mph.
	 * Zero or negative distance or time gives 0 instead of a division, and anything above 1000 is
	 * clamped to 1000.
	 */
	public float getAvgSpeedMph() {
		float distance = getDistanceSumMiles();
		float seconds = getDurationSeconds();
		float avgSpeed;
		if ((distance <= 0) || (seconds <= 0))
			avgSpeed = 0;
		else
			avgSpeed = 3600 * (distance / seconds);
		if (avgSpeed > 1000)
			avgSpeed = 1000;
		return avgSpeed;
	}

	/**
	 * Uses only time spent at driving speed, so 4 miles in 240 s above the threshold gives 60 mph
	 * however long the car idled.
	 */
	public float getAvgSpeedAboveMphEx() {
		// Average speed while at or above the driving speed threshold
		float distance = driveDistance;
		float seconds = driveTime;
		float avgSpeed;
		if ((distance <= 0) || (seconds <= 0))
			avgSpeed = 0;
		else
			avgSpeed = 3600 * (distance / seconds);
		if (avgSpeed > 1000)
			avgSpeed = 1000;
		return avgSpeed;
	}

	public long getSpeedingSeconds() {
		return speedingSeconds;
	}

	/**
	 * Every trailing-stationary sample is below driveSpeedThreshold and so also below
	 * lowSpeedThreshold, which means it is already inside timeStopped. For example, 300 s under 15
	 * mph, of which the last 90 s follow the final drive-speed sample, gives 210.
	 */
	public long getSlowSpeedMphSeconds() {
		// Seconds below the low speed threshold, without the trailing stationary part
		return timeStopped > timeWhileStationary ? (long) (timeStopped - timeWhileStationary) : (long) timeStopped;
	}

	public float getSpeedingDistance() {
		return speedingDistance;
	}

	public long getSpeedingSamplesSnapShot() {
		return speedingSamplesSnapShot;
	}

	public float getSpeedingDistanceSnapShot() {
		return speedingDistanceSnapShot;
	}

	public float getSlowSpeedSnapShot() {
		return slowSpeedSnapShot;
	}

	public float getTopSpeedSnapShot() {
		return topSpeedSnapShot;
	}

	public long getCornerCounter() {
		return cornerCounter;
	}

	public long getStationaryStartDeliveryTime() {
		return stationaryStartDeliveryTime;
	}

	public double getLastDriveLatitude() {
		return lastDriveLatitude;
	}

	public double getLastDriveLongitude() {
		return lastDriveLongitude;
	}

	public float getLastDriveAltitude() {
		return lastDriveAltitude;
	}

	public long getStartFixTime() {
		return startFixTime;
	}

	public long getStartDeliveryTime() {
		return startDeliveryTime;
	}

	public float getStartSpeed() {
		return startSpeed;
	}

	public double getStartLatitude() {
		return startLatitude;
	}

	public double getStartLongitude() {
		return startLongitude;
	}

	public float getStartAltitude() {
		return startAltitude;
	}

	public long getEndFixTime() {
		return endFixTime;
	}

	public long getEndDeliveryTime() {
		return endDeliveryTime;
	}

	public float getEndSpeed() {
		return endSpeed;
	}

	public double getEndLatitude() {
		return endLatitude;
	}

	public double getEndLongitude() {
		return endLongitude;
	}

	public float getEndAltitude() {
		return endAltitude;
	}

	/**
	 * Takes the bounds in either order and sums inclusive bins from the lower to the higher. Both
	 * ends are clamped to 0..999, so (70, 60) sums bins 60 through 70, and (-5, -3) ends up
	 * summing bin 0 alone.
	 */
	public long getSpeedHistogramSum(int from, int to) {
		int end = 0;
		int start;
		if (from > to) {
			start = to;
		} else {
			start = from;
		}
		if (start < 0) {
			start = 0;
		}
		int index = start > histogramSize - 1 ? histogramSize - 1 : start;
		if (from <= to) {
			from = to;
		}
		if (from >= 0) {
			end = from;
		}
		if (end > histogramSize - 1) {
			end = histogramSize - 1;
		}
		long sum = 0L;
		for (; index <= end; index++) {
			sum += speedHistogram[index];
		}
		return sum;
	}

	public long getSpeedHistogramTotal() {
		return getSpeedHistogramSum(0, histogramSize - 1);
	}

	/**
	 * Same bound handling over the 200 accuracy bins; (0, 10) counts samples whose accuracy
	 * truncated to 0 through 10 meters.
	 */
	public long getAccuracyHistogramSum(int from, int to) {
		int end = 0;
		int start;
		if (from > to) {
			start = to;
		} else {
			start = from;
		}
		if (start < 0) {
			start = 0;
		}
		int index = start > histogramAccuraccySize - 1 ? histogramAccuraccySize - 1 : start;
		if (from <= to) {
			from = to;
		}
		if (from >= 0) {
			end = from;
		}
		if (end > histogramAccuraccySize - 1) {
			end = histogramAccuraccySize - 1;
		}
		long sum = 0L;
		for (; index <= end; index++) {
			sum += accuraccyHistogram[index];
		}
		return sum;
	}

	public long getAccuracyHistogramTotal() {
		return getAccuracyHistogramSum(0, histogramAccuraccySize - 1);
	}

	/**
	 * Weights each bin count by its bin number in meters and divides by the total count.
	 */
	public long getAverageAccuracy() {
		// Mean of the accuracy histogram in meters
		int last = histogramAccuraccySize - 1;
		long count = 0L;
		long weighted = 0L;
		for (int bin = 0; bin <= last; bin++) {
			long binCount = accuraccyHistogram[bin];
			count += binCount;
			weighted = binCount * bin + weighted;
		}
		// With no samples both sums are 0 and 0 is returned without dividing. The cast truncates
		// the quotient: three samples in bin 4 and one in bin 8 give 20 / 4 = 5, and a sum of 21
		// would also give 5.
		return count > 0L ? (long) ((float) weighted / count) : weighted;
	}

	public void setCornerAngleThreshold(float cornerAngleThreshold) {
		this.cornerAngleThreshold = cornerAngleThreshold;
	}

	public void setCornerDistanceThreshold(float cornerDistanceThreshold) {
		this.cornerDistanceThreshold = cornerDistanceThreshold;
	}

	public void setCornerMinSpeed(float cornerMinSpeed) {
		this.cornerMinSpeed = cornerMinSpeed;
	}

	public void setAccuraccyLevel(int accuraccyLevel) {
		this.accuraccyLevel = accuraccyLevel;
	}

	public void setStartUptime(double startUptime) {
		this.startUptime = startUptime;
	}

	public void setTimeOffset(double offset) {
		timeOffset = offset;
	}

	/**
	 * Re-arms reset, so the next addSample, detectAccelBrake or detectCorner call wipes all trip
	 * state before doing its work.
	 */
	public void clearLock() {
		dataBufferLock = 0;
	}

	/**
	 * Returns at once while the lock is 1, so the call at the top of each detector costs nothing
	 * after the first. The wipe zeroes the ring buffers, histograms, counters and event fields,
	 * sets slowSpeed back to 200 and the corner slots to -1, and clears baseTimeDataArrayFull so
	 * the next accepted sample refills the buffer. Thresholds, accuraccyLevel, timeOffset,
	 * startUptime and the reporter are kept.
	 */
	public void reset() {
		// Reset once per trip until the lock is cleared
		if (dataBufferLock != 1) {
			dataBufferLock = 1;
			notExecutingNow = 0;
			tripMetricsBufferIndex = 0;
			analyzeBufferIndex = 0;
			baseTimeDataArrayFull = 0;
			lastDeliveryTimestamp = 0L;
			lastFixTimeStamp = 0L;
			bearingRateOfChange = 0.0F;
			dataCounter = 0L;
			firstTimeIndex = -1;
			secondTimeIndex = -1;
			thirdTimeIndex = -1;
			firstSampleFixTime = 0L;
			lastSampleFixTime = 0L;
			accelCounter = 0L;
			brakeCounter = 0L;
			cornerCounter = 0L;
			speedingCounter = 0L;
			for (int i = 0; i < INPUT_MAX_BUFFER_SIZE; i++) {
				timeDataBuffer_speeds[i] = 0.0F;
				timeDataBuffer_bearings[i] = 0.0F;
				timeDataBuffer_accuraccy[i] = 0.0F;
				timeDataBuffer_latitude[i] = 0.0;
				timeDataBuffer_longitude[i] = 0.0;
				timeDataBuffer_altitude[i] = 0.0F;
				timeDataBuffer_FixTime[i] = 0L;
				timeDataBuffer_DeliveryTime[i] = 0L;
				cornerTimeDataBuffer_DeliveryTime[i] = 0L;
			}
			cornerTimeCount = 0;
			accelDeliveryTime = 0L;
			brakeDeliveryTime = 0L;
			accelFixTime = 0L;
			brakeFixTime = 0L;
			accelFixTime = 0L;
			accelRate = 0.0F;
			accelAccuracy = 0.0F;
			accelSpeed = 0.0F;
			brakeSpeed = 0.0F;
			brakeRate = 0.0F;
			brakeAccuracy = 0.0F;
			cornerStartDeliveryTime = 0L;
			cornerEndDeliveryTime = 0L;
			cornerStartFixTime = 0L;
			cornerEndFixTime = 0L;
			cornerSpeed = 0.0F;
			cornerAccuracy = 0.0F;
			cornerLatitude = 0.0;
			cornerLongitude = 0.0;
			cornerAltitude = 0.0F;
			cornerBearing = 0.0F;
			firstLatitude = 0.0;
			firstLongitude = 0.0;
			firstAltitude = 0.0F;
			lastDriveLatitude = 0.0;
			lastDriveLongitude = 0.0;
			lastDriveAltitude = 0.0F;
			firstFixTime = 0L;
			firstDeliveryTime = 0L;
			lastDriveFixTime = 0L;
			lastDriveDeliveryTime = 0L;
			peakSpeed = 0.0F;
			distanceWhileMoving = 0.0F;
			timeWhileMoving = 0.0F;
			distanceWhileStationary = 0.0F;
			timeWhileStationary = 0.0F;
			stationaryStartFixTime = 0L;
			stationaryStartDeliveryTime = 0L;
			driveDistance = 0.0F;
			driveTime = 0.0F;
			for (int i = 0; i < histogramSize; i++) {
				speedHistogram[i] = 0L;
			}
			for (int i = 0; i < histogramAccuraccySize; i++) {
				accuraccyHistogram[i] = 0L;
			}
			speedingRunSamples = 0L;
			speedingSeconds = 0L;
			timeStopped = 0.0F;
			speedingRunDistance = 0.0F;
			speedingDistance = 0.0F;
			slowSpeed = 200.0F;
			topSpeed = 0.0F;
			speedingEndFlag = 0;
			startFixTime = 0L;
			startDeliveryTime = 0L;
			startSpeed = 0.0F;
			startBearing = 0.0F;
			startAccuraccyMeters = 0.0F;
			startLatitude = 0.0;
			startLongitude = 0.0;
			startAltitude = 0.0F;
			endFixTime = 0L;
			endDeliveryTime = 0L;
			endSpeed = 0.0F;
			endBearing = 0.0F;
			endAccuraccyMeters = 0.0F;
			endLatitude = 0.0;
			endLongitude = 0.0;
			endAltitude = 0.0F;
			slowSpeedSnapShot = 200.0F;
			topSpeedSnapShot = 0.0F;
			speedingSamplesSnapShot = 0L;
			speedingDistanceSnapShot = 0.0F;
		}
	}

	/**
	 * The interval is in milliseconds and 3.6E06 ms make an hour, so 1000 ms at 90 mph adds 90 ×
	 * 0.000278 ≈ 0.025 miles to both run and total distance. Negative intervals add nothing, and
	 * on a speeding sample an interval over an hour also adds no distance. A speed exactly at the
	 * threshold does not count as speeding.
	 */
	void updateSpeeding(long fixTime, long deliveryTime, float speed, float bearing, float accuracy, double latitude,
			double longitude, float altitude, float threshold, long interval) {
		float hours = (interval <= 0L ? 0L : interval) / 3.6E06F;
		if (hours <= 0.0F) {
			hours = 0.0F;
		}
		if (speed > threshold) {
			speedingRunSamples += 1L;
			speedingSeconds += 1L;
			if (hours <= 0.0F || hours > 1.0F) {
				hours = 0.0F;
			}
			speedingRunDistance += speed * hours;
			speedingDistance = hours * speed + speedingDistance;
			if (speed < slowSpeed) {
				slowSpeed = speed;
			}
			if (speed > topSpeed) {
				topSpeed = speed;
			}
			// Only the first sample of a run counts the run and sets the start fields, while the
			// end fields follow every speeding sample.
			if (speedingRunSamples == 1L) {
				speedingCounter += 1L;
				startFixTime = fixTime;
				startDeliveryTime = deliveryTime;
				startSpeed = speed;
				startBearing = bearing;
				startAccuraccyMeters = accuracy;
				startLatitude = latitude;
				startLongitude = longitude;
				startAltitude = altitude;
			}
			endFixTime = fixTime;
			endDeliveryTime = deliveryTime;
			endSpeed = speed;
			endBearing = bearing;
			endAccuraccyMeters = accuracy;
			endLatitude = latitude;
			endLongitude = longitude;
			endAltitude = altitude;
			slowSpeedSnapShot = slowSpeed;
			topSpeedSnapShot = topSpeed;
			speedingSamplesSnapShot = speedingRunSamples;
			speedingDistanceSnapShot = speedingRunDistance;
		} else if (speedingRunSamples > 0L) {
			// Speeding run has ended
			speedingEndFlag = 1;
			speedingRunSamples = 0L;
			slowSpeed = 200.0F;
			topSpeed = 0.0F;
			speedingRunSamples = 0L;
			speedingRunDistance = 0.0F;
		}
	}

	/**
	 * Returns 0 for a rejected sample and 1 otherwise, including after an exception has been
	 * caught and printed partway through. A sample is rejected when speed is negative, accuracy is
	 * negative or above accuraccyLevel, either time is negative, or latitude or longitude is
	 * exactly 0; it then goes to validateSample and nothing is stored. The reset at the top makes
	 * the first sample after construction or clearLock start a fresh trip.
	 */
	int addSample(long fixTime, long deliveryTime, float speed, float bearing, float accuracy, double latitude,
			double longitude, float altitude) {
		try {
			reset();
			int valid = speed < 0.0F ? 0 : 1;
			valid = accuracy < 0.0F || accuracy > accuraccyLevel ? 0 : valid;
			if (deliveryTime < 0L || fixTime < 0L || latitude == 0.0 || longitude == 0.0) {
				valid = 0;
			}
			if (valid == 0) {
				validateSample(fixTime, deliveryTime, speed, bearing, accuracy, latitude, longitude, altitude);
				return 0;
			}
			// Clearing here keeps the flag at 1 for exactly one accepted sample: updateSpeeding
			// below may set it, and the next accepted sample clears it.
			speedingEndFlag = 0;
			if (baseTimeDataArrayFull == 0) {
				// First sample fills the whole buffer
				baseTimeDataArrayFull = 1;
				// Slot 0 holds this sample and slot 1 is the next free one, so the two indexes
				// start one apart as the ring path expects.
				analyzeBufferIndex = 0;
				tripMetricsBufferIndex = 1;
				// Filling every slot means a look-back from slot 0 to slot 599 finds this same
				// sample rather than zeroed data. detectAccelBrake therefore sees no speed change,
				// and findIndexAtDistance stops at this sample's fix time.
				for (int i = 0; i < INPUT_MAX_BUFFER_SIZE; i++) {
					timeDataBuffer_speeds[i] = speed;
					timeDataBuffer_bearings[i] = bearing;
					timeDataBuffer_accuraccy[i] = accuracy;
					timeDataBuffer_latitude[i] = latitude;
					timeDataBuffer_longitude[i] = longitude;
					timeDataBuffer_altitude[i] = altitude;
					timeDataBuffer_FixTime[i] = fixTime;
					timeDataBuffer_DeliveryTime[i] = deliveryTime;
				}
				lastDeliveryTimestamp = deliveryTime;
				bearingRateOfChange = 0.0F;
				firstTimeIndex = -1;
				secondTimeIndex = -1;
				thirdTimeIndex = -1;
				lastFixTimeStamp = fixTime;
				firstSampleFixTime = fixTime;
				lastSampleFixTime = fixTime;
				accelCounter = 0L;
				brakeCounter = 0L;
				cornerCounter = 0L;
				speedingCounter = 0L;
				firstLongitude = longitude;
				firstLatitude = latitude;
				firstAltitude = altitude;
				firstFixTime = fixTime;
				firstDeliveryTime = deliveryTime;
				lastDriveLongitude = longitude;
				lastDriveLatitude = latitude;
				lastDriveAltitude = altitude;
				lastDriveFixTime = fixTime;
				lastDriveDeliveryTime = deliveryTime;
				distanceWhileMoving = 0.0F;
				peakSpeed = 0.0F;
				timeWhileMoving = 0.0F;
				driveDistance = 0.0F;
				driveTime = 0.0F;
				distanceWhileStationary = 0.0F;
				timeWhileStationary = 0.0F;
				stationaryStartFixTime = 0L;
				stationaryStartDeliveryTime = 0L;
				// Only the histograms count the first sample; distances and times need a previous
				// sample, so they start at 0.
				int speedBin = (int) speed;
				if (speedBin < 0) {
					speedBin = 0;
				}
				if (speedBin > histogramSize - 1) {
					speedBin = histogramSize - 1;
				}
				speedHistogram[speedBin] += 1L;
				int accuracyBin = (int) accuracy;
				if (accuracyBin < 0) {
					accuracyBin = 0;
				}
				if (accuracyBin > histogramAccuraccySize - 1) {
					accuracyBin = histogramAccuraccySize - 1;
				}
				accuraccyHistogram[accuracyBin] += 1L;
			} else {
				// The new sample overwrites the oldest slot once the ring has wrapped.
				timeDataBuffer_speeds[tripMetricsBufferIndex] = speed;
				timeDataBuffer_bearings[tripMetricsBufferIndex] = bearing;
				timeDataBuffer_accuraccy[tripMetricsBufferIndex] = accuracy;
				timeDataBuffer_latitude[tripMetricsBufferIndex] = latitude;
				timeDataBuffer_longitude[tripMetricsBufferIndex] = longitude;
				timeDataBuffer_altitude[tripMetricsBufferIndex] = altitude;
				timeDataBuffer_FixTime[tripMetricsBufferIndex] = fixTime;
				timeDataBuffer_DeliveryTime[tripMetricsBufferIndex] = deliveryTime;
				lastSampleFixTime = fixTime;
				// analyzeBufferIndex has not been advanced yet and still points at the previously
				// accepted sample. The gap is therefore the one between the two samples stored
				// before this one; on the second sample both slots hold the first sample and the
				// gap is 0. The gap in hours and seconds, floored at 0, weights the new sample's
				// speed in every total below.
				int current = analyzeBufferIndex;
				int before = current - 1;
				int previous = before < 0 ? before + INPUT_MAX_BUFFER_SIZE : before;
				long interval = timeDataBuffer_FixTime[current] - timeDataBuffer_FixTime[previous];
				float hours = interval / 3.6E06F;
				if (hours <= 0.0F) {
					hours = 0.0F;
				}
				float seconds = interval / 1000.0F;
				if (seconds <= 0.0F) {
					seconds = 0.0F;
				}
				updateSpeeding(fixTime, deliveryTime, speed, bearing, accuracy, latitude, longitude, altitude,
						speedingThreshold, interval);
				int speedBin = (int) speed;
				if (speedBin < 0) {
					speedBin = 0;
				}
				// Speeds of 1000 or more land in the top bin, 999, after the next clamp.
				if (speedBin >= 1000.0F) {
					speedBin = 1000;
				}
				if (speedBin > histogramSize - 1) {
					speedBin = histogramSize - 1;
				}
				speedHistogram[speedBin] += 1L;
				int accuracyBin = (int) accuracy;
				if (accuracyBin < 0) {
					accuracyBin = 0;
				}
				if (accuracyBin > histogramAccuraccySize - 1) {
					accuracyBin = histogramAccuraccySize - 1;
				}
				accuraccyHistogram[accuracyBin] += 1L;
				// Speeds above 1000 are kept out of the peak and out of moving distance and time,
				// but they are still binned and still count as driving speed in the stationary
				// split below.
				if (speed >= 0.0F && speed <= 1000.0F && speed > peakSpeed) {
					peakSpeed = speed;
				}
				if (speed >= 0.0F && speed <= 1000.0F) {
					distanceWhileMoving += speed * hours;
					timeWhileMoving += seconds;
				}
				// Each sample at driving speed records the latest drive position and restarts the
				// stationary stretch at zero, while slower samples add their distance and time to
				// it.
				if (speed >= driveSpeedThreshold) {
					lastDriveLatitude = latitude;
					lastDriveLongitude = longitude;
					lastDriveAltitude = altitude;
					lastDriveFixTime = fixTime;
					lastDriveDeliveryTime = deliveryTime;
					distanceWhileStationary = 0.0F;
					timeWhileStationary = 0.0F;
					stationaryStartFixTime = fixTime;
					stationaryStartDeliveryTime = deliveryTime;
				} else {
					distanceWhileStationary += speed * hours;
					timeWhileStationary += seconds;
				}
				if (speed < lowSpeedThreshold) {
					timeStopped += seconds;
				}
				if (speed >= driveSpeedThreshold && speed <= 1000.0F) {
					driveDistance += speed * hours;
					driveTime += seconds;
				}
				// Advancing both indexes after the write makes analyzeBufferIndex point at the
				// slot just filled, which detectAccelBrake, detectCorner and getBufferValue read
				// as the newest sample.
				analyzeBufferIndex++;
				if (analyzeBufferIndex >= INPUT_MAX_BUFFER_SIZE) {
					analyzeBufferIndex = 0;
				}
				tripMetricsBufferIndex++;
				if (tripMetricsBufferIndex >= INPUT_MAX_BUFFER_SIZE) {
					tripMetricsBufferIndex = 0;
				}
			}
			// Counts accepted samples only; rejected ones return before reaching here.
			dataCounter += 1L;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Compares the newest slot with the one before it and turns the speed change into mph per
	 * second, then into g. It records an acceleration or braking event when the change passes the
	 * matching limit.
	 */
	float detectAccelBrake(float accelLimit, float brakeLimit) {
		float result;
		try {
			reset();
			int current = analyzeBufferIndex;
			float speed = timeDataBuffer_speeds[current];
			int previous = current - 1;
			if (previous < 0) {
				previous += INPUT_MAX_BUFFER_SIZE;
			}
			float speedDelta = speed - timeDataBuffer_speeds[previous];
			long deliveryTime = timeDataBuffer_DeliveryTime[current];
			long fixTime = timeDataBuffer_FixTime[current];
			long previousFixTime = timeDataBuffer_FixTime[previous];
			// When the fix time does not advance, the interval keeps 1000 ms and seconds keeps 1,
			// so a pair with equal or reversed fix times still passes the 500 to 3000 ms check and
			// is rated over one second.
			long interval = 1000L;
			float seconds = 1.0F;
			float accuracy = timeDataBuffer_accuraccy[current];
			float maxAccuracy = Math.max(accuracy, timeDataBuffer_accuraccy[previous]);
			if (fixTime > previousFixTime) {
				interval = fixTime - previousFixTime;
				seconds = interval / 1000.0F;
			}
			float accuracyLimit = accuraccyLevel;
			int usable;
			// A pair qualifies only with a gap of 500 to 3000 ms inclusive and both accuracies at
			// or under accuraccyLevel, so a 4 s gap or a 60 m fix blocks detection for that
			// sample.
			if (interval >= 500L && interval <= 3000L && !(maxAccuracy > accuracyLimit)) {
				usable = 1;
			} else {
				usable = 0;
				seconds = 1.0F;
			}
			result = 0.0F;
			float brakeG = 0.0F;
			float rate = 0.0F;
			if (usable == 1) {
				rate = speedDelta / seconds;
				// Only the magnitudes of the limits count, so a brakeLimit of 5 or -5 both mean
				// slowing faster than 5 mph per second. Going from 30 to 37 mph in 1 s gives a
				// rate of 7 and 7 × 0.045607 ≈ 0.319 g; going from 37 to 30 gives -0.319.
				float accelMin = Math.abs(accelLimit);
				float brakeMin = -1.0F * Math.abs(brakeLimit);
				// mph per second to g
				if (rate > accelMin) {
					result = rate * 0.045607F;
				}
				if (rate < brakeMin) {
					brakeG = rate * 0.045607F;
				}
			}
			// Acceleration is tested first, but a rate cannot be above the positive limit and
			// below the negative one at once, so at most one event is recorded per sample. The
			// event fields take the newest sample's times, speed and accuracy, with the rate in
			// mph per second. The return value is g: positive for acceleration, negative for
			// braking, and 0 for no event or after an exception.
			if (result > 0.0F) {
				accelCounter += 1L;
				setAccelDeliveryTime(deliveryTime);
				setAccelFixTime(fixTime);
				setAccelRate(rate);
				setAccelSpeed(speed);
				setAccelAccuracy(accuracy);
			} else if (brakeG < 0.0F) {
				brakeCounter += 1L;
				setBrakeDeliveryTime(deliveryTime);
				setBrakeFixTime(fixTime);
				setBrakeRate(rate);
				setBrakeSpeed(speed);
				setBrakeAccuracy(accuracy);
				result = brakeG;
			} else {
				result = 0.0F;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 0.0F;
		}
		return result;
	}

	/**
	 * Returns the slot reached once more than distance meters of travel have been summed going
	 * back from start, or -1 if any check fails first. At 30 mph, which is 13.41 m/s, with 1 s
	 * samples, the sums are 13.4, 26.8, 40.2 and then 53.6 > 50, so the slot four places before
	 * start is returned.
	 */
	int findIndexAtDistance(int start, float distance, long minFixTime) {
		// Walks back from start until the travelled distance (meters) exceeds the given one
		try {
			long startFix = timeDataBuffer_FixTime[start];
			float travelled = 0.0F;
			for (int step = 0; step < INPUT_MAX_BUFFER_SIZE; step++) {
				int index = start - step;
				if (index < 0) {
					index += INPUT_MAX_BUFFER_SIZE;
				}
				int previous = index - 1;
				if (previous < 0) {
					previous += INPUT_MAX_BUFFER_SIZE;
				}
				long indexFix = timeDataBuffer_FixTime[index];
				long previousFix = timeDataBuffer_FixTime[previous];
				// A previous slot whose fix time is not older than start means the walk has
				// wrapped round into newer data, so no point that far back exists.
				if (startFix <= previousFix) {
					return -1;
				}
				// A gap over 3 s ends the search, so a leg is never measured across a dropout in
				// the samples.
				if (indexFix > 3000L + previousFix) {
					return -1;
				}
				// minFixTime is lastFixTimeStamp. The walk stops on reaching the first sample's
				// time or the middle point of the last detected corner, so each corner is built
				// from samples after that point.
				if (previousFix <= minFixTime) {
					return -1;
				}
				long fixA = timeDataBuffer_FixTime[index];
				long fixB = timeDataBuffer_FixTime[previous];
				long interval = 1000L;
				float seconds = 1.0F;
				if (fixA > fixB) {
					interval = fixA - fixB;
					seconds = interval / 1000.0F;
				}
				if (interval < 500L || interval > 3000L) {
					return -1;
				}
				float speed = timeDataBuffer_speeds[index];
				// A speed that is negative or above 150 mph ends the search for this leg.
				if (speed < 0.0F || speed > 150.0F) {
					return -1;
				}
				// Only speeds above the cornerMinSpeed field add distance, so crawling samples
				// lengthen the walk in time but add no meters toward the target.
				if (speed > cornerMinSpeed) {
					// mph to meters per second
					travelled += seconds * (speed * 0.447F);
				}
				// Summing more than 500 m without passing the target also ends the search.
				if (travelled < 0.0F || travelled > 500.0F) {
					return -1;
				}
				if (previous < 0 || previous > INPUT_MAX_BUFFER_SIZE - 1) {
					return -1;
				}
				// The earlier slot of the pair whose travel crossed the target is returned, so the
				// leg from it to start is just over distance meters.
				if (travelled > distance) {
					return previous;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Finds a middle point about segmentDistance meters of travel behind the newest sample and a
	 * first point the same distance before that, then measures the angle between the two legs. It
	 * returns the middle slot on a hit, and -1 when a walk fails, the angle is below
	 * angleThreshold, or an exception is caught.
	 */
	int detectCorner(float angleThreshold, float segmentDistance, float minSpeed) {
		try {
			reset();
			int current = analyzeBufferIndex;
			long lastFix = lastFixTimeStamp;
			int middle = findIndexAtDistance(current, segmentDistance, lastFix);
			if (middle != -1) {
				int first = findIndexAtDistance(middle, segmentDistance, lastFix);
				if (first != -1) {
					double firstLat = timeDataBuffer_latitude[first];
					double firstLon = timeDataBuffer_longitude[first];
					double middleLat = timeDataBuffer_latitude[middle];
					double middleLon = timeDataBuffer_longitude[middle];
					double currentLat = timeDataBuffer_latitude[current];
					double currentLon = timeDataBuffer_longitude[current];
					// Latitude and longitude differences are used directly as plane vectors, with
					// no scaling. For a first leg of (0.0004, 0) and a second of (0, 0.0004) the
					// dot product is 0 and the angle is 90°; a straight run gives 0° and a
					// reversal gives 180°.
					double firstDx = middleLat - firstLat;
					double firstDy = middleLon - firstLon;
					double secondDx = currentLat - middleLat;
					double secondDy = currentLon - middleLon;
					double dot = firstDx * secondDx + firstDy * secondDy;
					double firstLength = Math.sqrt(firstDx * firstDx + firstDy * firstDy);
					double secondLength = Math.sqrt(secondDx * secondDx + secondDy * secondDy);
					double angle = 0.0;
					// A leg of zero length leaves the angle at 0, so it never counts as a corner.
					// The clamps keep a cosine that rounds just outside -1 to 1 from making
					// Math.acos return NaN.
					if (firstLength != 0.0 && secondLength != 0.0) {
						double cosine = dot / (firstLength * secondLength);
						if (cosine > 1.0) {
							cosine = 1.0;
						}
						angle = Math.acos(cosine < -1.0 ? -1.0 : cosine) / (float) pi * 180.0;
					}
					if (angle >= angleThreshold) {
						firstTimeIndex = first;
						secondTimeIndex = middle;
						thirdTimeIndex = current;
						// Moving the lower bound to this middle point makes later searches stop
						// there, so the same turn is not reported again on the samples that
						// follow.
						lastDeliveryTimestamp = timeDataBuffer_DeliveryTime[middle];
						lastFixTimeStamp = timeDataBuffer_FixTime[middle];
						setBearingRateOfChange((float) angle);
						long startDelivery = timeDataBuffer_DeliveryTime[secondTimeIndex];
						long endDelivery = timeDataBuffer_DeliveryTime[thirdTimeIndex];
						long startFix = timeDataBuffer_FixTime[secondTimeIndex];
						long endFix = timeDataBuffer_FixTime[thirdTimeIndex];
						setCornerStartDeliveryTime(startDelivery);
						setCornerEndDeliveryTime(endDelivery);
						setCornerStartFixTime(startFix);
						setCornerEndFixTime(endFix);
						// The corner is described by its middle point: speed, accuracy, position,
						// altitude and bearing come from that slot, and the time span runs from
						// the middle point to the current one.
						setCornerSpeed(timeDataBuffer_speeds[secondTimeIndex]);
						setCornerAccuracy(timeDataBuffer_accuraccy[secondTimeIndex]);
						setCornerLatitude(timeDataBuffer_latitude[secondTimeIndex]);
						setCornerLongitude(timeDataBuffer_longitude[secondTimeIndex]);
						setCornerAltitude(timeDataBuffer_altitude[secondTimeIndex]);
						setCornerBearing(timeDataBuffer_bearings[secondTimeIndex]);
						cornerCounter += 1L;
						if (cornerTimeCount < INPUT_MAX_BUFFER_SIZE) {
							cornerTimeDataBuffer_DeliveryTime[cornerTimeCount] = startDelivery;
							cornerTimeCount++;
						}
						return middle;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reads one value around the newest sample. An offset of 0 selects the newest slot and any
	 * other offset selects the slot before it. The flags are checked in order and the first one
	 * set wins; when none is set, the value -999900 is returned, which is also what comes back
	 * after an exception.
	 */
	float getBufferValue(int offset, int speedFlag, int accuracyFlag, int accuracyDeltaFlag, int fixTimeFlag,
			int intervalFlag, int deliveryTimeFlag) {
		float value;
		try {
			int current = analyzeBufferIndex;
			int index;
			if (offset == 0) {
				index = current;
			} else {
				index = current - 1;
				if (index < 0) {
					index += INPUT_MAX_BUFFER_SIZE;
				}
			}
			if (speedFlag == 1) {
				value = timeDataBuffer_speeds[index];
			} else if (accuracyFlag == 1) {
				value = timeDataBuffer_accuraccy[index];
			} else if (accuracyDeltaFlag == 1) {
				float accuracy = timeDataBuffer_accuraccy[index];
				// The pre-decrement steps one slot further back, so with a nonzero offset the
				// accuracy change compares the previous sample with the one before it.
				int previous = --index < 0 ? index + INPUT_MAX_BUFFER_SIZE : index;
				value = accuracy - timeDataBuffer_accuraccy[previous];
			} else if (fixTimeFlag == 1) {
				value = timeDataBuffer_FixTime[index];
			} else if (intervalFlag == 1) {
				long fixTime = timeDataBuffer_FixTime[index];
				int previous = --index < 0 ? index + INPUT_MAX_BUFFER_SIZE : index;
				// The fix-time gap in milliseconds, for example 1000 for samples one second apart.
				value = fixTime - timeDataBuffer_FixTime[previous];
			} else {
				value = deliveryTimeFlag == 1 ? timeDataBuffer_DeliveryTime[index] : -999900.0F;
			}
		} catch (Exception e) {
			e.printStackTrace();
			value = -999900.0F;
		}
		return value;
	}

	public void setNotExecutingNow(int notExecutingNow) {
		this.notExecutingNow = notExecutingNow;
	}

	/**
	 * Lowers cornerCounter once for each recorded corner whose middle delivery time is at or after
	 * deliveryTime, never below 0. With corners at 10 s, 20 s and 30 s and deliveryTime 20 s, two
	 * are removed; the recorded times themselves stay in the buffer.
	 */
	public void ageOffCorners(long deliveryTime) {
		for (int i = 0; i < cornerTimeCount; i++) {
			if (cornerTimeDataBuffer_DeliveryTime[i] >= deliveryTime && cornerCounter > 0L) {
				cornerCounter -= 1L;
			}
		}
	}

	/**
	 * Handles one incoming sample. When processing is on, it clears the last-event fields, stores
	 * the sample and runs both detectors; any exception is caught and printed.
	 */
	public void processSample(long fixTime, long deliveryTime, float speed, float bearing, float accuracy,
			double latitude, double longitude, float altitude) {
		try {
			if (notExecutingNow != 1) {
				// Clearing every last-event field first means that, after this call, a nonzero
				// accel, brake or corner getter value marks an event produced by this very sample.
				setAccelDeliveryTime(0L);
				setAccelFixTime(0L);
				setAccelSpeed(0.0F);
				setAccelRate(0.0F);
				setAccelAccuracy(0.0F);
				setBrakeDeliveryTime(0L);
				setBrakeFixTime(0L);
				setBrakeSpeed(0.0F);
				setBrakeRate(0.0F);
				setBrakeAccuracy(0.0F);
				setCornerStartDeliveryTime(0L);
				setCornerEndDeliveryTime(0L);
				setCornerStartFixTime(0L);
				setCornerEndFixTime(0L);
				setCornerSpeed(0.0F);
				setCornerAccuracy(0.0F);
				setCornerLatitude(0.0);
				setCornerLongitude(0.0);
				setCornerAltitude(0.0F);
				setCornerBearing(0.0F);
				setBearingRateOfChange(0.0F);
				// The detectors run only after an accepted sample, because they read the slot
				// addSample has just written; after a rejected sample the event fields stay
				// cleared.
				if (addSample(fixTime, deliveryTime, speed, bearing, accuracy, latitude, longitude, altitude) == 1) {
					float gForce = detectAccelBrake(accelThreshold, brakeThreshold);
					if (gForce != 0.0F) {
						String gText = String.format("%.3f", Float.valueOf(gForce)) + " g";
						// Multiplying by 9.81 × 2.237 turns g back into mph per second, so 0.319 g
						// shows as about 7.0 Mphs.
						String rateText = String.format("%.3f", Float.valueOf(9.81F * gForce * 2.237F)) + " Mphs";
						// Offset 0 reads the newest slot and -1 the one before, so these values
						// show the speed and accuracy change over the same pair that
						// detectAccelBrake rated.
						float currentSpeed = getBufferValue(0, 1, 0, 0, 0, 0, 0);
						float previousSpeed = getBufferValue(-1, 1, 0, 0, 0, 0, 0);
						String currentSpeedText = String.format("%.1f", Float.valueOf(currentSpeed));
						String previousSpeedText = String.format("%.1f", Float.valueOf(previousSpeed));
						float currentAccuracy = getBufferValue(0, 0, 1, 0, 0, 0, 0);
						float previousAccuracy = getBufferValue(-1, 0, 1, 0, 0, 0, 0);
						String currentAccuracyText = String.format("%.1f", Float.valueOf(currentAccuracy));
						String previousAccuracyText = String.format("%.1f", Float.valueOf(previousAccuracy));
						String accuracyChangeText = String.format("%.1f",
								Float.valueOf(getBufferValue(0, 0, 0, 1, 0, 0, 0)));
						String intervalText = String.format("%.0f",
								Float.valueOf(getBufferValue(0, 0, 0, 0, 0, 1, 0)));
						long offsetDelivery = (long) applyOffset(deliveryTime);
						long offsetFix = (long) applyOffset(fixTime);
						String eventText = formatTime(fixTime) + " ( " + offsetFix + " ) " + formatTime(deliveryTime)
								+ " ( " + offsetDelivery + " ) SpdChange: " + rateText + " " + gText + " SpdMph: "
								+ previousSpeedText + " -> " + currentSpeedText + " AccuracyChange: "
								+ accuracyChangeText + " AccuracyM: " + previousAccuracyText + " -> "
								+ currentAccuracyText + " DeltaFixTime: " + intervalText + " msec";
					}
					// detectCorner has just stored the corner's slots in secondTimeIndex and
					// thirdTimeIndex, and the returned corner value is the middle slot.
					int corner = detectCorner(cornerAngleThreshold, cornerDistanceThreshold, cornerMinSpeed);
					if (corner > 0) {
						long startDelivery = timeDataBuffer_DeliveryTime[secondTimeIndex];
						long endDelivery = timeDataBuffer_DeliveryTime[thirdTimeIndex];
						long startFix = timeDataBuffer_FixTime[secondTimeIndex];
						long endFix = timeDataBuffer_FixTime[thirdTimeIndex];
						String deliveryText = formatTime(startDelivery);
						String fixText = formatTime(startFix);
						String speedText = String.format("%.1f", Float.valueOf(timeDataBuffer_speeds[corner]));
						String accuracyText = String.format("%.1f", Float.valueOf(timeDataBuffer_accuraccy[corner]));
						long offsetDelivery = (long) applyOffset(startDelivery);
						String cornerText = fixText + " ( " + (long) applyOffset(startFix) + " ) " + deliveryText
								+ " ( " + offsetDelivery + " ) AngleDegChange: " + bearingRateOfChange + "  SpdMph: "
								+ speedText + " AccuracyM: " + accuracyText + " LatLon: "
								+ timeDataBuffer_latitude[corner] + ", " + timeDataBuffer_longitude[corner];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeats addSample's checks and lists every failing field, not just the first. For speed -1
	 * with accuracy 80 it gives the formatted fix time, the offset fix time in parentheses, then "
	 * speed=-1.0 accuracy=80.0". A valid sample gives an empty string, and an exception gives a
	 * fixed placeholder.
	 */
	String validateSample(long fixTime, long deliveryTime, float speed, float bearing, float accuracy,
			double latitude, double longitude, float altitude) {
		String result = "";
		int valid = 1;
		try {
			String reasons = "";
			if (speed < 0.0F) {
				valid = 0;
				reasons = " speed=" + speed;
			}
			if (accuracy < 0.0F || accuracy > accuraccyLevel) {
				valid = 0;
				reasons = reasons + " accuracy=" + accuracy;
			}
			if (latitude == 0.0 || longitude == 0.0) {
				valid = 0;
				reasons = reasons + " LatLon=" + latitude + " " + longitude;
			}
			if (fixTime < 0L) {
				valid = 0;
				reasons = reasons + " fixTime=" + fixTime;
			}
			if (deliveryTime < 0L) {
				valid = 0;
				reasons = reasons + " DeliveryTime=" + deliveryTime;
			}
			if (valid == 0) {
				String dateText = formatDateTime(fixTime);
				String offsetText = "" + (fixTime + (long) timeOffset);
				result = dateText + " (" + offsetText + ")" + reasons;
			}
		} catch (Exception e) {
			result = "Invalid = NA???";
		}
		return result;
	}

	/**
	 * A time at or below 0 gives an empty string. Otherwise timeOffset is added and the instant is
	 * formatted as date, time and zone name in the fixed GMT+2 zone, whatever the device's own
	 * zone. If formatting throws, the placeholder assigned just before is returned.
	 */
	public String formatDateTime(long time) {
		String text = "";
		if (time > 0L) {
			text = "Inavlid";
			try {
				long offsetTime = (long) timeOffset + time;
				Date date = new Date(offsetTime);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
				format.setTimeZone(TimeZone.getTimeZone("GMT+2"));
				text = format.format(date);
			} catch (Exception e) {
			}
		}
		return text;
	}

	/**
	 * Same rules as formatDateTime, but only hours, minutes and seconds are shown.
	 */
	public String formatTime(long time) {
		String text = "";
		if (time > 0L) {
			text = "Inavlid";
			try {
				long offsetTime = (long) timeOffset + time;
				Date date = new Date(offsetTime);
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
				format.setTimeZone(TimeZone.getTimeZone("GMT+2"));
				text = format.format(date);
			} catch (Exception e) {
			}
		}
		return text;
	}

	/**
	 * Logs the trip summary through outputRunReport. Event counts are turned into rates per minute
	 * of getDurationSeconds and per mile of getDistanceSumMiles. The confirmed, valid,
	 * speeding-event and score arguments come from the caller and are only divided or printed
	 * here.
	 */
	public void writeSummary(long accelConfirmed, long brakeConfirmed, long cornerConfirmed, long accelValid,
			long brakeValid, float speedingEvents, int cityAccelScore, int cityBrakeScore, int cityCornerScore,
			int citySpeedScore, int cityLowSpeedScore, int highwayAccelScore, int highwayBrakeScore,
			int highwayCornerScore, int highwaySpeedScore, int highwayLowSpeedScore, int combinedAccelScore,
			int combinedBrakeScore, int combinedCornerScore, int combinedSpeedScore, int combinedLowSpeedScore,
			int safetyScore, int gasScore) {
		float accelPerMin = 0.0F;
		float brakePerMin = 0.0F;
		float accelConfPerMin = 0.0F;
		float brakeConfPerMin = 0.0F;
		float cornerPerMin = 0.0F;
		float cornerConfPerMin = 0.0F;
		float speedingPerMin = 0.0F;
		float accelPerMile = 0.0F;
		float brakePerMile = 0.0F;
		float accelConfPerMile = 0.0F;
		float brakeConfPerMile = 0.0F;
		float accelValidPerMile = 0.0F;
		float brakeValidPerMile = 0.0F;
		float cornerPerMile = 0.0F;
		float cornerConfPerMile = 0.0F;
		float speedingPerMile = 0.0F;
		float speedingEventsPerMile = 0.0F;
		float distance = getDistanceSumMiles();
		long duration = getDurationSeconds();
		// Converting to milliseconds and flooring at 1 keeps the minute divisor positive even for
		// a zero-second trip. Ten acceleration candidates over 1200 s, which is 20 minutes, give
		// 0.5 per minute.
		long durationMillis = 1000L * duration;
		if (durationMillis <= 0L) {
			durationMillis = 1L;
		}
		float durationSeconds = durationMillis / 1000.0F;
		float durationMinutes = durationMillis / 60000.0F;
		if (durationMinutes > 0.0F) {
			accelPerMin = accelCounter / durationMinutes;
			brakePerMin = brakeCounter / durationMinutes;
			accelConfPerMin = accelConfirmed / durationMinutes;
			brakeConfPerMin = brakeConfirmed / durationMinutes;
			cornerPerMin = cornerCounter / durationMinutes;
			cornerConfPerMin = cornerConfirmed / durationMinutes;
			speedingPerMin = speedingCounter / durationMinutes;
		}
		// Per-mile rates stay 0 for a trip with no distance. They are printed multiplied by 100,
		// so 10 accelerations over 8 miles show as 125.0 per 100 miles.
		if (distance > 0.0F) {
			accelPerMile = accelCounter / distance;
			brakePerMile = brakeCounter / distance;
			accelConfPerMile = accelConfirmed / distance;
			brakeConfPerMile = brakeConfirmed / distance;
			accelValidPerMile = accelValid / distance;
			brakeValidPerMile = brakeValid / distance;
			cornerPerMile = cornerCounter / distance;
			cornerConfPerMile = cornerConfirmed / distance;
			speedingPerMile = speedingCounter / distance;
			speedingEventsPerMile = speedingEvents / distance;
		}
		new StringBuilder().append("Dur LastDrvSpd-FirstSample: ")
				.append(String.format("%.0f", Float.valueOf((lastDriveDeliveryTime - firstDeliveryTime) / 1000.0F)))
				.toString();
		String durationText = new StringBuilder().append("Duration: ")
				.append(String.format("%.2f", Float.valueOf(durationMinutes))).append(" (min)").append(" ( ")
				.append(duration).append(" sec )").toString();
		String distanceText = new StringBuilder().append("Distance: ")
				.append(String.format("%.2f", Float.valueOf(distance))).append(" miles").toString();
		// speedingSecs counts speeding samples, while duration has the trailing slow stretch
		// removed, and both percentages below divide by that trimmed duration.
		long speedingSecs = getSpeedingSeconds();
		long lowSpeedSecs = getSlowSpeedMphSeconds();
		// Lines are written in a fixed order: a blank line, duration and distance, then candidate
		// counts and percentages, per-100-mile rates, city, highway and combined scores, and
		// finally safety and gas.
		outputRunReport.log("", "");
		outputRunReport.log("", durationText);
		outputRunReport.log("", distanceText);
		String accelText = new StringBuilder().append("Acc  (#Cand, #Conf, #Valid): ").append(accelCounter)
				.append(" , ").append(accelConfirmed).append(" , ").append(accelValid).toString();
		String brakeText = new StringBuilder().append("Brk  (#Cand, #Conf, #Valid): ").append(brakeCounter)
				.append(" , ").append(brakeConfirmed).append(" , ").append(brakeValid).toString();
		// The percentage is computed in float: 4 confirmed of 5 candidates gives 80. With no
		// candidates here, or with a zero duration in the two percentages below, the float
		// division yields NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
		String cornerText = new StringBuilder().append("Crn  (#Cand, #Conf, Percent): ").append(cornerCounter)
				.append(" , ").append(cornerConfirmed).append(" , ")
				.append((int) (100.0F * cornerConfirmed / cornerCounter)).toString();
		String speedingText = new StringBuilder().append("ExSpd  (#ExSpdSec, #TotSec, Percent): ")
				.append(speedingSecs).append(" , ").append(duration).append(" , ")
				.append((int) (speedingSecs * 100.0F / duration)).toString();
		String lowSpeedText = new StringBuilder().append("LowSpd  (#LowSpdSec, #TotSec, Percent): ")
				.append(lowSpeedSecs).append(" , ").append(duration).append(" , ")
				.append((int) (lowSpeedSecs * 100.0F / duration)).toString();
		outputRunReport.log("", "");
		outputRunReport.log("", accelText);
		outputRunReport.log("", brakeText);
		outputRunReport.log("", cornerText);
		outputRunReport.log("", speedingText);
		outputRunReport.log("", lowSpeedText);
		new StringBuilder().append("#SpdPerMin(Cand): ").append(String.format("%.2f", Float.valueOf(speedingPerMin)))
				.toString();
		String accelPerMinText = "#AccPerMin(Cand): " + String.format("%.2f", Float.valueOf(accelPerMin));
		String accelConfPerMinText = "#AccPerMin(Cand): " + String.format("%.2f", Float.valueOf(accelConfPerMin));
		String brakePerMinText = "#BrkPerMin(Cand): " + String.format("%.2f", Float.valueOf(brakePerMin));
		String brakeConfPerMinText = "#BrkPerMin(Cand): " + String.format("%.2f", Float.valueOf(brakeConfPerMin));
		String cornerPerMinText = "#TrnPerMin(Cand): " + String.format("%.2f", Float.valueOf(cornerPerMin));
		String cornerConfPerMinText = "#CrnPerMin(Conf): " + String.format("%.2f", Float.valueOf(cornerConfPerMin));
		String accelPerMileText = "#AccPer100Miles(Cand): "
				+ String.format("%.1f", Float.valueOf(accelPerMile * 100.0F));
		String accelConfPerMileText = "#AccPer100Miles(Conf): "
				+ String.format("%.1f", Float.valueOf(accelConfPerMile * 100.0F));
		String accelValidPerMileText = "#AccPer100Miles(Valid): "
				+ String.format("%.1f", Float.valueOf(accelValidPerMile * 100.0F));
		String brakePerMileText = "#BrkPer100Miles(Cand): "
				+ String.format("%.1f", Float.valueOf(brakePerMile * 100.0F));
		String brakeConfPerMileText = "#BrkPer100Miles(Conf): "
				+ String.format("%.1f", Float.valueOf(brakeConfPerMile * 100.0F));
		String brakeValidPerMileText = "#BrkPer100Miles(Valid): "
				+ String.format("%.1f", Float.valueOf(brakeValidPerMile * 100.0F));
		String cornerPerMileText = "#TrnPer100Miles(Cand): "
				+ String.format("%.1f", Float.valueOf(cornerPerMile * 100.0F));
		String cornerConfPerMileText = "#CrnPer100Miles(Conf): "
				+ String.format("%.1f", Float.valueOf(cornerConfPerMile * 100.0F));
		String speedingPerMileText = "#SpdPer100Miles(Cand): "
				+ String.format("%.1f", Float.valueOf(speedingPerMile * 100.0F));
		String speedingEventsPerMileText = "#SpdPer100Miles(Cand): "
				+ String.format("%.1f", Float.valueOf(speedingEventsPerMile * 100.0F));
		String cityAccelText = new StringBuilder().append("ScoreAccs: ").append(cityAccelScore).toString();
		String cityBrakeText = new StringBuilder().append("ScoreBrks: ").append(cityBrakeScore).toString();
		String cityCornerText = new StringBuilder().append("ScoreCrn: ").append(cityCornerScore).toString();
		String citySpeedText = new StringBuilder().append("ScoreSpd: ").append(citySpeedScore).toString();
		String cityLowSpeedText = new StringBuilder().append("ScoreLow: ").append(cityLowSpeedScore).toString();
		String highwayAccelText = new StringBuilder().append("ScoreAccs: ").append(highwayAccelScore).toString();
		String highwayBrakeText = new StringBuilder().append("ScoreBrks: ").append(highwayBrakeScore).toString();
		String highwayCornerText = new StringBuilder().append("ScoreCrn: ").append(highwayCornerScore).toString();
		String highwaySpeedText = new StringBuilder().append("ScoreSpd: ").append(highwaySpeedScore).toString();
		String highwayLowSpeedText = new StringBuilder().append("ScoreLow: ").append(highwayLowSpeedScore)
				.toString();
		String combinedAccelText = new StringBuilder().append("ScoreAccs: ").append(combinedAccelScore).toString();
		String combinedBrakeText = new StringBuilder().append("ScoreBrks: ").append(combinedBrakeScore).toString();
		String combinedCornerText = new StringBuilder().append("ScoreCrn: ").append(combinedCornerScore).toString();
		String combinedSpeedText = new StringBuilder().append("ScoreSpd: ").append(combinedSpeedScore).toString();
		String combinedLowSpeedText = new StringBuilder().append("ScoreLow: ").append(combinedLowSpeedScore)
				.toString();
		String safetyText = new StringBuilder().append("Safety: ").append(safetyScore).toString();
		String gasText = new StringBuilder().append("Gas: ").append(gasScore).toString();
		outputRunReport.log("", "");
		outputRunReport.log("", accelPerMileText);
		outputRunReport.log("", accelConfPerMileText);
		outputRunReport.log("", accelValidPerMileText);
		outputRunReport.log("", brakePerMileText);
		outputRunReport.log("", brakeConfPerMileText);
		outputRunReport.log("", brakeValidPerMileText);
		outputRunReport.log("", cornerPerMileText);
		outputRunReport.log("", cornerConfPerMileText);
		outputRunReport.log("", speedingPerMileText);
		outputRunReport.log("", speedingEventsPerMileText);
		outputRunReport.log("", "");
		// These two lines are fixed text with no computed value.
		outputRunReport.log("", "AccOBD (#Conf): ?");
		outputRunReport.log("", "BrkOBD (#Conf): ?");
		outputRunReport.log("", "");
		outputRunReport.log("", "City: ");
		outputRunReport.log("", cityAccelText);
		outputRunReport.log("", cityBrakeText);
		outputRunReport.log("", cityCornerText);
		outputRunReport.log("", citySpeedText);
		outputRunReport.log("", cityLowSpeedText);
		outputRunReport.log("", "");
		outputRunReport.log("", "HighWay: ");
		outputRunReport.log("", highwayAccelText);
		outputRunReport.log("", highwayBrakeText);
		outputRunReport.log("", highwayCornerText);
		outputRunReport.log("", highwaySpeedText);
		outputRunReport.log("", highwayLowSpeedText);
		outputRunReport.log("", "");
		outputRunReport.log("", "Combined: ");
		outputRunReport.log("", combinedAccelText);
		outputRunReport.log("", combinedBrakeText);
		outputRunReport.log("", combinedCornerText);
		outputRunReport.log("", combinedSpeedText);
		outputRunReport.log("", combinedLowSpeedText);
		outputRunReport.log("", "");
		outputRunReport.log("", safetyText);
		outputRunReport.log("", gasText);
	}
}
