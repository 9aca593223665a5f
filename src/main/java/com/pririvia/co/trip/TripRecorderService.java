/*
 * Runs a driving trip as a foreground Android service. A start command with no action sets up the
 * timing anchors, a partial wake lock, receivers, the three scoring models and the accelerometer,
 * gyroscope and GPS feeds; later commands either raise a manual-stop flag or turn on live speed
 * and distance broadcasts. Each GPS location goes through handleLocation into TripMetrics via
 * updateTripModel, which parks pending accel, brake, corner, turn and speeding data in static
 * fields, each kind behind its own lock. The compute methods then consume those pending times with
 * take methods that read and clear them, score them with the AccelBrakeDetector and
 * GyroWindowTracker, and pass accepted accel and brake times on to computeGyroTurn. A Timer runs
 * TripStopTask, buildTripResult turns the models into a TripResult, and stopTrip, also run from
 * onDestroy, tears everything down under tripLock; replay mode instead reads recorded rows through
 * the nested data source classes.
 */
package com.pririvia.co.trip;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.pririvia.R;
import com.pririvia.app.AppController;
import com.pririvia.app.config.DrivingConfig;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.co.analytics.engine.GManipulator;
import com.pririvia.co.analytics.engine.RouteFetchTask;
import com.pririvia.co.re.scoring.AccelBrakeDetector;
import com.pririvia.co.re.scoring.GyroWindowTracker;
import com.pririvia.co.re.scoring.TripMetrics;
import com.pririvia.io.storage.BTDeviceData;
import com.pririvia.io.storage.BasicBtDeviceInfo;
import com.pririvia.io.storage.BtStatisticCollector;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements RouteCallback so the route request started from the trip's first location reports
 * back to onRouteReady. onBind returns null, so other components drive the service only through
 * start intents and broadcasts.
 */
public class TripRecorderService extends Service implements RouteFetchTask.RouteCallback {

    public static final String TAG = TripRecorderService.class.getCanonicalName();

    // Trip state
    private boolean initialized = false;
    private boolean starting = false;
    /**
     * Written inside tripLock by startTrip and stopTrip; releaseModels relies on it still being
     * true to know that sensors, models and mainHandler exist.
     */
    boolean tripRunning;
    boolean pendingStop;
    /**
     * When true, every location update broadcasts the current speed and distance; in this class
     * only the start_reporting_data command sets it.
     */
    boolean reportingData;
    /**
     * Set by the stop_driving_manual command; this class only raises the flag and logs the event,
     * it does not end the trip here.
     */
    boolean manualStop = false;
    private Timer tripTimer;

    // Timing: wall-clock start and uptime start of the trip
    long tripStartMillis;
    /**
     * Wall-clock time at which the trip timer was scheduled, a little after tripStartMillis.
     */
    long timerStartMillis;
    long startUptime;
    /**
     * Speed of the latest GPS reading in mph, sent by broadcastTripData while reporting is on.
     */
    private float currentSpeedMph;
    private Handler timerHandler = new Handler();

    // Wake lock
    private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;

    /**
     * Sampling period in ms derived in registerSensor as 76% of the sensor interval, overwritten
     * with the same value by each sensor registration.
     */
    int gyroSamplePeriod;
    /**
     * Refreshed with the wall clock on every non-null location passed to handleLocation.
     */
    long lastFixTime;
    long lastSpeedTime;
    long lastBearingTime;
    long lastAccelTime;
    long lastSeenTime;
    // Sensor time anchors: event timestamps (ns) of the first and last accepted accel events, and
    // the trip-relative ms at the first accel (timeOffset) and first gyro (timeBase) event
    long firstEventTimestamp;
    long lastEventTimestamp;
    long timeOffset;
    long timeBase;

    // Location
    Location lastLocation; // last location event
    /**
     * Taken from the first location of the trip and used as the route origin; once set it is not
     * replaced, so later locations can only retry the request.
     */
    private LatLng startLatLng;
    /**
     * Running trip distance in miles, summed from straight-line distances between consecutive
     * locations and reset to 0 in setUpTrip.
     */
    private float totalMiles;

    private SensorManager sensorManager;
    private LocationManager locationManager;

    // Trip recorder
    TripRecorder tripRecorder = null;
    /**
     * Created per trip in setUpTrip, starting with before_trip and start_trip Bluetooth entries;
     * buildTripResult hands it to TripResult along with trailRecorder.
     */
    public DeviceEventLog eventLog;
    public GpsTrailRecorder trailRecorder = null;
    /**
     * Stays null until onRouteReady receives a result with points; while it is null, new locations
     * keep retrying the request until five attempts have started.
     */
    RouteFetchTask.RouteResult routeResult;
    /**
     * Serializes startTrip, stopTrip and the running check in startTripTimer, so a start and a
     * stop cannot interleave.
     */
    final Object tripLock = new Object();

    /**
     * Null when the Bluetooth device is already registered or its statistics window has expired;
     * otherwise the stored collector, which counts trips and connected devices.
     */
    BtStatisticCollector btStats;
    private DrivingConfig config;

    private SensorEventListener accelListener, gyroListener;
    private LocationListener locationListener;

    private BroadcastReceiver extraReceiver;

    /**
     * Registered on the local broadcast manager during setUpTrip and set to null by stopTrip, so
     * it is unregistered at most once per service instance.
     */
    private BroadcastReceiver btReceiver = new BtDeviceChangeReceiver(this);

    /**
     * Bound to the looper of the thread that runs startTrip; updateTripModel posts snapshot tasks
     * to it, and releaseModels clears its queue at the end of a trip.
     */
    Handler mainHandler;
    /**
     * Each handler runs on its own background HandlerThread, so accelerometer and gyroscope
     * callbacks run off the main thread and meet location data only through the locked shared
     * fields.
     */
    private Handler accelHandler, gyroHandler;

    /**
     * Counts route requests that were actually started; handleLocation stops retrying once it
     * reaches 5.
     */
    private int routeAttempts = 0;
    /**
     * True while a route request is in flight, so at most one runs at a time; onRouteReady clears
     * it whether or not a route came back.
     */
    private AtomicBoolean routeBusy = new AtomicBoolean(false);

    // Event tracking
    private long highSpeedCount = 0;
    /**
     * Sum of the km/h speeds of readings between 0 and 300; highSpeedCount counts the readings
     * from 20 to 300 km/h.
     */
    private long speedAccumulator = 0;

    /**
     * Receives the truncated km/h speed of every location and is reset in setUpTrip after the
     * sensors start.
     */
    SampleWindow sampleWindow = new SampleWindow();

    // Algorithm components
    GyroWindowTracker gyroWindow;
    AccelBrakeDetector accelDetector;
    TripMetrics metrics;

    /**
     * Only assigned in replay mode, where it is a ReplayTripDataSource loaded before the trip
     * begins.
     */
    TripDataSource dataSource;

    public boolean replayMode = false;
    // Set by BufferPollTask once the replay source has no more samples
    boolean replayFinished = false;

    /**
     * Created in onStartCommand for replay mode; it runs pollTask one second later on the thread
     * that started the service.
     */
    Handler delayHandler;
    private Runnable pollTask = new BufferPollTask(this);

    /**
     * Tracks screen on and off for the length of a trip: registered in setUpTrip and unregistered
     * in stopTrip.
     */
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

    // ---- Shared acceleration event data (guarded by accelLock) ----

    private static long accelReady = 0;
    /**
     * Pending times use 0 as the empty marker: a take method returning 0 means nothing is pending,
     * so a real time of 0 can never be queued.
     */
    private static long accelCandidateTime = 0;
    private static long accelForGyroTime = 0;
    /**
     * accelTime through accelAlt describe the GPS reading that produced the latest accel
     * candidate; accelTime is that reading's trip-relative handling time, not the candidate time.
     */
    private static long accelTime = 0;
    private static float accelSpeed = 0;
    private static float accelBearing = 0;
    private static double accelLat = 0;
    private static double accelLon = 0;
    private static double accelAlt = 0;
    /**
     * Written together by setAccelScore once computeAccelBrake accepts a candidate, severity 1 to
     * 3 and the raw score.
     */
    private static int accelSeverity = 0;
    private static float accelScore = 0;

    // ---- Shared braking event data (guarded by brakeLock) ----

    private static long brakeReady = 0;
    /**
     * Mirrors the accel chain: setBrakeCandidate fills brakeCandidateTime, computeBrakeEvent takes
     * it, and an accepted brake goes to brakeForGyroTime for computeGyroTurn.
     */
    private static long brakeCandidateTime = 0;
    private static long brakeForGyroTime = 0;
    private static long brakeTime = 0;
    private static float brakeSpeed = 0;
    private static float brakeBearing = 0;
    private static double brakeLat = 0;
    private static double brakeLon = 0;
    private static float brakeAlt = 0;
    private static int brakeSeverity = 0;
    private static float brakeScore = 0;

    // ---- Shared corner event data (guarded by cornerLock) ----

    private static long cornerReady = 0;
    /**
     * Start and end delivery times of the last corner, written together by setCornerTimes and read
     * together, packed into one long, by takeCornerTimes.
     */
    private static long cornerStartTime = 0;
    private static long cornerEndTime = 0;
    private static long cornerTime = 0;
    private static float cornerSpeed = 0;
    private static float cornerBearing = 0;
    private static double cornerLat = 0;
    private static double cornerLon = 0;
    private static float cornerAlt = 0;
    private static int cornerSeverity = 0;
    private static float cornerScore = 0;
    /**
     * Gyro angle change stored by computeGyroAngle next to its fixed severity of 3 and score of
     * 0.3.
     */
    private static float cornerAngle = 0;

    // ---- Shared turn data (guarded by turnLock) ----

    private static long turnReady = 0;
    /**
     * Filled from the same corner data as the corner fields whenever updateTripModel sees a
     * complete corner.
     */
    private static long turnTime = 0;
    private static float turnSpeed = 0;
    private static float turnBearing = 0;
    private static double turnLat = 0;
    private static double turnLon = 0;
    private static float turnAlt = 0;
    private static int turnCount = 0;

    // ---- Shared speeding data (guarded by speedingLock) ----

    private static long speedingReady = 0;
    /**
     * speedingTime is the reading time at the end of the speeding stretch and speedingStartTime
     * the time at its start; the speeds are mph as fed to TripMetrics.
     */
    private static long speedingTime = 0;
    private static float speedingMinSpeed = 0;
    private static float speedingTopSpeed = 0;
    private static long speedingStartTime = 0;
    private static double speedingStartLat = 0;
    private static double speedingStartLon = 0;
    private static double speedingEndLat = 0;
    private static double speedingEndLon = 0;
    /**
     * 1 to 3 as graded in updateTripModel, where 1 goes with the highest top speed.
     */
    private static int speedingSeverity = 0;

    /**
     * One lock per event kind, so threads touching different kinds do not block each other; each
     * accessor of a kind's fields holds that kind's lock for its whole read or write.
     */
    private final Object accelLock = new Object();
    private final Object brakeLock = new Object();
    private final Object cornerLock = new Object();
    private final Object turnLock = new Object();
    private final Object speedingLock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no intent or no action begins a trip; a start with an action acts only
        // while a trip runs, and otherwise just stops the service.
        if (intent == null || intent.getAction() == null) {
            // Started without an action: begin a trip

            if (intent != null && intent.getBooleanExtra("qool", false)) {
                // The qool extra switches to replay: the data source loads its rows before the
                // trip starts, and pollTask is posted to run one second later.
                replayMode = true;
                dataSource = new ReplayTripDataSource();
                dataSource.reset();
                delayHandler = new Handler();
                delayHandler.postDelayed(pollTask, 1000);
            }

            // startTrip returns at once when a trip is already running, so a repeated plain start
            // does not begin a second trip.
            startTrip();
        } else if (tripRunning) {
            // Already running — handle commands
            if (intent.getAction().equals("stop_driving_manual")) {
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.trip_stop_manual);
                manualStop = true;
            } else if (intent.getAction().equals("start_reporting_data")) {
                reportingData = true;
                // Sends speed 0 with the distance so far right away, so a listener has the
                // distance before the next location arrives.
                broadcastTripData(0.0f, totalMiles);
            }
        } else {
            // Not running
            stopSelf();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it, so a
        // trip cut off that way is not resumed.
        return START_NOT_STICKY;
    }

    private void broadcastTripData(float speed, float distance) {
        // A local broadcast, so only receivers in this app's process get it; distance is in miles
        // as kept by totalMiles.
        Intent tripDataIntent = new Intent("update_trip_data");
        tripDataIntent.putExtra("b_k_distance", distance);
        tripDataIntent.putExtra("b_k_speed", speed);
        LocalBroadcastManager.getInstance(this).sendBroadcast(tripDataIntent);
    }

    private void startTrip() {
        // The whole start runs under tripLock, and the running check makes a second call do
        // nothing.
        synchronized (tripLock) {
            if (tripRunning) {
                return;
            }
            // Both start times are taken before setUpTrip, because initTripModels hands
            // startUptime and tripStartMillis to all three models as their shared time base.
            tripStartMillis = System.currentTimeMillis();
            startUptime = SystemClock.uptimeMillis();
            // TripStopTask measures the time without GPS from here until the first fix.
            lastFixTime = tripStartMillis;
            setUpTrip();
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.trip_start, "");
            // Set only after setUpTrip, so releaseModels, which acts only while this is true,
            // never tears down models and sensors that were not built.
            tripRunning = true;
            showForegroundNotification();
            // Created on the thread that runs startTrip, which for onStartCommand is the main
            // thread; snapshot tasks posted by updateTripModel run there.
            mainHandler = new Handler();
            // startTripTimer takes tripLock again; Java monitors are reentrant, so this nested
            // acquire does not block.
            startTripTimer();
        }
    }

    private void setUpTrip() {

        // A partial wake lock keeps the CPU running while the screen is off; one is created and
        // acquired only when none exists, and stopTrip releases it.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "MyClassNameDebug");
            wakeLock.acquire();
        }
        registerScreenReceiver();
        eventLog = new DeviceEventLog();
        trailRecorder = new GpsTrailRecorder(this.getApplicationContext());

        totalMiles = 0;

        tripRecorder = new TripRecorder();
        LocalBroadcastManager.getInstance(this).registerReceiver(btReceiver,
                new IntentFilter("com.pririvia.co.b_t_s_c_n"));

        BTDeviceData btDeviceData = AppController.getInstance().getComponents().getStorage().getBtDeviceData();
        // Logs the stored Bluetooth state twice: at the time it was recorded, as before_trip, and
        // at the trip start, as start_trip.
        eventLog.addEvent(DeviceEventLog.TripEventType.before_trip, btDeviceData, btDeviceData.getTime());
        eventLog.addEvent(DeviceEventLog.TripEventType.start_trip, btDeviceData, System.currentTimeMillis());

        // Statistics are only gathered until the device counts as registered. While the configured
        // day window has not expired, each trip is counted and a connected device with a non-empty
        // address is recorded; once it expires the device is marked registered and btStats
        // dropped, so later trips skip this block.
        if (!AppController.getInstance().getComponents().getStorage().isBtRegistered()) {
            btStats = AppController.getInstance().getComponents().getStorage().getBtStatistics();
            if (btStats == null) {
                btStats = new BtStatisticCollector();
                AppController.getInstance().getComponents().getStorage().setBtStatistics(btStats);
            }
            if (!btStats.isExpired(getResources().getInteger(R.integer.default_bt_stat_days))) {
                btStats.incrementTrips();
                if (btDeviceData.isConnected()) {
                    BasicBtDeviceInfo deviceInfo = new BasicBtDeviceInfo(
                            btDeviceData.getAddress(), btDeviceData.getName(), btDeviceData.isHeadphones());
                    if (deviceInfo.getAddress() != null && deviceInfo.getAddress().length() != 0) {
                        btStats.updateDevice(deviceInfo);
                    }
                }

            } else {
                AppController.getInstance().getComponents().getStorage().setBtRegistered(true);
                btStats = null;
            }

        }

        // The trail and trip recorders share one start time so their records line up.
        long now = System.currentTimeMillis();
        trailRecorder.start(now);
        tripRecorder.startTrip(now);

        // handleLocation passes metrics straight to updateTripModel, so the models must exist
        // before startSensors requests GPS updates.
        initTripModels();
        startSensors();
        sampleWindow.reset();

        Intent startBroadcast = new Intent("start_trip");
        LocalBroadcastManager.getInstance(this).sendBroadcast(startBroadcast);

        // The stopped sticky broadcast of an earlier trip is removed before the started one is
        // posted, so a late receiver sees only the current state; the start time goes in the
        // t_st_t extra.
        Intent tripStopIntent = new Intent(AppController.getInstance().getComponents().getCallbacks().getTripStoppedAction(this));
        removeStickyBroadcast(tripStopIntent);

        Intent tripStartIntent = new Intent(AppController.getInstance().getComponents().getCallbacks().getTripStartedAction(this));
        tripStartIntent.putExtra("t_st_t", tripRecorder.getStartTimeMillis());
        sendStickyBroadcast(tripStartIntent);

    }

    private void startTripTimer() {
        // Checks tripRunning under tripLock and schedules nothing when no trip runs.
        synchronized (tripLock) {
            if (!tripRunning) {
                return;
            }
        }
        timerStartMillis = System.currentTimeMillis();
        tripTimer = new Timer();
        // TripStopTask runs first 2 seconds after scheduling and then every 30 seconds on the
        // Timer's own background thread, not on the main thread.
        tripTimer.scheduleAtFixedRate(new TripStopTask(this), 2000, 30000);
    }

    ///////////////////////////////////////////////////////////////////////////
    // GPS trip results
    ///////////////////////////////////////////////////////////////////////////

    final TripResult buildTripResult() {
        // The end is the trip-relative time at which the car became stationary. Events after it
        // are trimmed from both detectors and corners aged off before any count is read, so every
        // count covers only the drive up to that point.
        long endTime = metrics.getStationaryStartDeliveryTime();
        accelDetector.removeEventsAfter(endTime);
        gyroWindow.removeEventsAfter(endTime);
        metrics.ageOffCorners(endTime);
        TripResult tripData = new TripResult(getApplicationContext(), trailRecorder, eventLog);
        tripData.setConfig(config);
        tripData.setMetrics(metrics);
        tripData.setAverageAccuracy((int) metrics.getAverageAccuracy());
        tripData.setAvgSpeed(metrics.getAvgSpeedMph());
        tripData.setPeakSpeed(metrics.getPeakSpeed());
        tripData.setDrivingAvgSpeed(metrics.getAvgSpeedAboveMphEx());
        // Accuracy histogram split into the ranges 0–15, 16–30, 31–50, 51–65, 66–100 and 101–1000,
        // as passed to getAccuracyHistogramSum.
        tripData.setAccuracyCount0To15((int) metrics.getAccuracyHistogramSum(0, 15));
        tripData.setAccuracyCount15To30((int) metrics.getAccuracyHistogramSum(16, 30));
        tripData.setAccuracyCount30To50((int) metrics.getAccuracyHistogramSum(31, 50));
        tripData.setAccuracyCount50To65((int) metrics.getAccuracyHistogramSum(51, 65));
        tripData.setAccuracyCount65To100((int) metrics.getAccuracyHistogramSum(66, 100));
        tripData.setAccuracyCount100Plus((int) metrics.getAccuracyHistogramSum(101, 1000));
        tripData.setAltitude(metrics.getLastDriveAltitude());
        tripData.setLatitude(metrics.getLastDriveLatitude());
        tripData.setLongitude(metrics.getLastDriveLongitude());
        // Adds tripStartMillis back to turn the trip-relative end into wall-clock time: an end of
        // 600000 ms means the trip ended 10 minutes after its start.
        tripData.setEndMillis(metrics.getStationaryStartDeliveryTime() + tripStartMillis);
        tripData.setSpeedingDistance(metrics.getSpeedingDistance());
        // Miles to meters, truncated: 2.5 miles gives 4023 meters.
        tripData.setDistanceMeters((int) (metrics.getDistanceSumMiles() * 1609.34f));
        long totalCount = metrics.getSpeedHistogramTotal();
        // City and highway split the speed histogram at 50: with 200 samples of which 150 fall in
        // 0–49, cityPercent is 75 and highwayPercent is 25.
        long lowCount = metrics.getSpeedHistogramSum(0, 49);
        long highCount = metrics.getSpeedHistogramSum(50, 1000);
        tripData.setCityPercent(lowCount * 100.0f / totalCount);
        tripData.setHighwayPercent(highCount * 100.0f / totalCount);
        tripData.setLowSpeedSeconds((int) metrics.getSlowSpeedMphSeconds());
        // Speed buckets follow the same pattern as the accuracy counts: 0–15, 16–35, 36–55, 56–75
        // and 76–1000.
        tripData.setSpeedCount0To15((int) metrics.getSpeedHistogramSum(0, 15));
        tripData.setSpeedCount15To35((int) metrics.getSpeedHistogramSum(16, 35));
        tripData.setSpeedCount35To55((int) metrics.getSpeedHistogramSum(36, 55));
        tripData.setSpeedCount55To75((int) metrics.getSpeedHistogramSum(56, 75));
        tripData.setSpeedCount75Plus((int) metrics.getSpeedHistogramSum(76, 1000));
        tripData.setDurationSeconds((int) metrics.getDurationSeconds());
        tripData.setAccuracyCountTotal((int) metrics.getAccuracyHistogramTotal());
        tripData.setSpeedCountTotal((int) metrics.getSpeedHistogramTotal());
        // The hit counts and the valid counts set below read the same gyro window counters, and
        // corner hits and corner confirmed both come from getEventCount.
        tripData.setAccelHits((int) gyroWindow.getValidAccelCount());
        tripData.setBrakeHits((int) gyroWindow.getValidBrakeCount());
        tripData.setCornerHits((int) gyroWindow.getEventCount());
        tripData.setCornerCandidates((int) metrics.getCornerCounter());
        long accelCount = accelDetector.getAccelCount();
        long brakeCount = accelDetector.getBrakeCount();
        long gyroEventCount = gyroWindow.getEventCount();
        long gyroValidAccel = gyroWindow.getValidAccelCount();
        long gyroValidBrake = gyroWindow.getValidBrakeCount();
        float speedHourSum = metrics.getSpeedingDistance();
        tripData.setAccelConfirmed(accelCount);
        tripData.setBrakeConfirmed(brakeCount);
        tripData.setCornerConfirmed(gyroEventCount);
        tripData.setAccelValid(gyroValidAccel);
        tripData.setBrakeValid(gyroValidBrake);
        tripData.setSpeedingEvents(speedHourSum);
        return tripData;
    }

    @Override
    public void onDestroy() {
        // stopTrip also runs when no trip was started; its own checks then skip the sensor
        // teardown, and the failing screen receiver unregister is caught.
        stopTrip();
        super.onDestroy();
    }

    private void showForegroundNotification() {
        // Makes the service a foreground service with the app's notification, which the system
        // requires to show and which makes it much less likely to be killed mid-trip.
        Notification notification =
                AppController.getInstance().getComponents().getCallbacks().createNotification(this);
        startForeground(AppController.getInstance().getComponents().getCallbacks().getNotificationId(), notification);
    }


    private void stopTrip() {
        // Runs entirely under tripLock, so it cannot interleave with startTrip or the timer start.
        synchronized (tripLock) {
            if (tripTimer != null) {
                tripTimer.cancel();
            }
            // Nulling the receiver after unregistering makes any later stopTrip skip this step.
            if (btReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(btReceiver);
                btReceiver = null;
            }
            // releaseModels runs before tripRunning is cleared, because it only stops sensors and
            // models while the flag is still true.
            releaseModels();
            stopForeground(true);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            tripRunning = false;
            // Swaps the sticky broadcasts in the reverse order of setUpTrip: started removed,
            // stopped posted, with a local stop_trip_manual broadcast sent in between.
            Intent intent = new Intent(AppController.getInstance().getComponents().getCallbacks().getTripStartedAction(this));
            removeStickyBroadcast(intent);
            Intent stopBroadcast = new Intent("stop_trip_manual");
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopBroadcast);
            intent = new Intent(AppController.getInstance().getComponents().getCallbacks().getTripStoppedAction(this));
            sendStickyBroadcast(intent);
            unregisterScreenReceiver();
        }
    }

    final void releaseModels() {
        // Only while a trip runs do the three models receive the value 1, the sensors and GPS
        // trail stop, and every pending message on mainHandler is dropped, so no snapshot task
        // runs after the trip ends.
        if (tripRunning) {
            metrics.setNotExecutingNow(1);
            gyroWindow.setMode(1);
            accelDetector.setState(1);
            stopSensors();
            trailRecorder.stopSensors();
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (extraReceiver != null) {
            unregisterReceiver(extraReceiver);
            extraReceiver = null;
        }
    }

    void startGManipulator(LatLng latLng) {
        // Starts the GManipulator service through its wakeful starter, passing the given position
        // and a type of 1.
        Intent gmIntent = new Intent(this, GManipulator.class);
        gmIntent.setAction(GManipulator.ACTION_UPDATE);
        gmIntent.putExtra(GManipulator.EXTRA_LO_KEY, latLng);
        gmIntent.putExtra(GManipulator.EXTRA_TYPE_KEY, 1);
        GManipulator.startWakeful(getApplicationContext(), gmIntent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Sensor helpers
    ///////////////////////////////////////////////////////////////////////////

    private void unregisterScreenReceiver() {
        // Unregistering a receiver that is not registered throws; catching it here lets stopTrip
        // finish on a service that never began a trip.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    private void startSensors() {
        // Listeners are built first, then the accelerometer and gyroscope each get their own
        // background handler thread, and GPS updates are requested last.
        createListeners();
        accelHandler = createHandler("ac");
        gyroHandler = createHandler("gy");
        registerSensor(Sensor.TYPE_ACCELEROMETER, accelHandler, accelListener);
        registerSensor(Sensor.TYPE_GYROSCOPE, gyroHandler, gyroListener);
        requestGpsUpdates();
    }

    private void stopSensors() {
        // Listeners come off before the loopers quit, so no new sensor events are sent to a
        // handler whose thread has already ended.
        locationManager.removeUpdates(locationListener);
        sensorManager.unregisterListener(accelListener);
        sensorManager.unregisterListener(gyroListener);
        stopHandler(accelHandler);
        stopHandler(gyroHandler);
    }

    private void initTripModels() {
        // Reads the driving config, builds and resets the three models, and hands each its
        // thresholds plus startUptime and tripStartMillis, so all of them share one time base.
        config = AppController.getInstance().getComponents().getSettings().getConfig();
        gyroWindow = new GyroWindowTracker();

        accelDetector = new AccelBrakeDetector();

        metrics = new TripMetrics();
        metrics.clearLock();
        metrics.reset();
        float t;

        t = config.getExSpeedGpsThreshold();
        metrics.setSpeedingThreshold(t);

        t = config.getAccCandGpsThreshold();
        metrics.setAccelThreshold(t);

        metrics.setCornerAngleThreshold(config.getMinAngle());

        metrics.setCornerDistanceThreshold(config.getLegDistanceMeters());

        metrics.setBrakeThreshold(config.getBrakeCandGpsThreshold());
        metrics.setAccuraccyLevel(config.getMaxValidGpsAccuracy());
        metrics.setCornerMinSpeed(config.getMinSpeedForLegDistCalc());
        metrics.setStartUptime(startUptime);
        metrics.setTimeOffset(tripStartMillis);

        gyroWindow.resetState();
        gyroWindow.initBuffers();
        t = config.getMinAngleDeg();
        gyroWindow.setLowThreshold(t);
        t = config.getMaxAngleDeg();
        gyroWindow.setHighThreshold(t);
        // Length in milliseconds of the window over which the gyro angle change is measured, taken
        // from the config.
        long windowMs = config.getDeltaAngleDurationMsec();
        gyroWindow.setWindowMs(windowMs);
        gyroWindow.setStartUptime(startUptime);
        gyroWindow.setTimeOffsetMs(tripStartMillis);

        accelDetector.resetState();
        accelDetector.resetCounters();
        t = config.getAccThresholdG();
        float t2 = config.getBrakeThresholdG();
        accelDetector.setAccThreshold(t);
        accelDetector.setBrakeThreshold(t2);
        // Minimum gap in milliseconds between accel or brake events, taken from the config.
        long minGap = config.getMinTimeBetweenEventsMsec();
        accelDetector.setMinGapMsec(minGap);
        accelDetector.setStartUptime(startUptime);
        accelDetector.setTimeOffsetMs(tripStartMillis);
    }

    private void stopHandler(Handler handler) {
        // Quitting the looper ends the HandlerThread made by createHandler; a null handler, as
        // when the sensors never started, is skipped.
        if (handler != null) {
            handler.getLooper().quit();
        }
    }

    private void requestGpsUpdates() {
        // Asks for every GPS reading (minimum time and distance 0), and only when GPS is enabled;
        // otherwise no locations arrive and lastFixTime stays at the trip start. The callbacks
        // come on the calling thread's looper.
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    private void registerSensor(int sensorType, Handler handler, SensorEventListener listener) {
        // Takes the first sensor of the requested type and registers nothing when the device has
        // none, so a missing gyroscope just leaves its listener silent.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
        Sensor sensor = null;
        List<Sensor> deviceSensors = sensorManager.getSensorList(sensorType);
        if (deviceSensors.size() != 0) {
            sensor = deviceSensors.get(0);
        }
        if (sensor != null) {
            // registerListener takes the period in microseconds: at a configured 50 Hz, 1000 / 50
            // * 1000 gives 20000, and gyroSamplePeriod becomes 1000 / 50 * 0.76 = 15.2, truncated
            // to 15 ms.
            int minDelay = (int) (1000.0f / getResources().getInteger(R.integer.default_sensor_freq_hz) * 1000.0f);
            gyroSamplePeriod = (int) (1000.0f / getResources().getInteger(R.integer.default_sensor_freq_hz) * 0.76f);
            sensorManager.registerListener(listener, sensor, minDelay, handler);
        }
    }

    protected Handler createHandler(String threadName) {
        // Starts a background-priority HandlerThread and returns a Handler on its looper;
        // stopHandler quits that looper again.
        HandlerThread handlerThread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    protected float[] copyArray(float[] source) {
        // Returns a new array with the same contents, so later writes to source do not reach the
        // copy.
        float[] copy = new float[source.length];
        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }

    float toG(float accelMss) {
        // Divides by standard gravity, 9.80665 m/s²: 19.6133 m/s² gives 2.0 g.
        return accelMss / SensorManager.GRAVITY_EARTH;
    }

    private float toMph(float speedMs) {
        // Meters per second to mph: 10 m/s gives 22.37 mph.
        return 2.23694f * speedMs;
    }

    private float toKmh(float speedMs) {
        // Meters per second to km/h: 10 m/s gives 36 km/h.
        return 3.6f * speedMs;
    }

    private void createListeners() {
        // Fresh listeners for each trip, each holding this service; the accelerometer and
        // gyroscope get different listener types.
        accelListener = new TripSensorListener(this);
        gyroListener = new SensorHandler(this);
        locationListener = new LocationUpdateListener(this);
    }

    void handleLocation(Location location) {
        // A null location is ignored entirely and does not refresh lastFixTime.
        if (location != null) {
            lastFixTime = System.currentTimeMillis();
            if (lastLocation != null) {
                // distanceTo returns meters, and multiplying by 0.000621371 gives miles: two
                // readings 1609.34 m apart add 1.0 mile. The first reading of a trip adds nothing.
                totalMiles += location.distanceTo(lastLocation) * 0.000621371f;
            }
            lastLocation = location;

            // Both times are trip-relative ms: the first from the reading's own clock, the second
            // from when it is handled. A reading stamped 12000 ms after the start and handled 300
            // ms later gives 12000 and 12300.
            long fixTime = location.getTime() - tripStartMillis;
            float fixSpeed = toMph(location.getSpeed());
            long nowUptime = System.currentTimeMillis() - tripStartMillis;
            updateTripModel(metrics, fixTime, nowUptime, fixSpeed,
                    location.getBearing(), location.getAccuracy(),
                    location.getLatitude(), location.getLongitude(), (float) location.getAltitude());

            // speedVal is km/h truncated to an int: 25 m/s gives 90, which counts in both totals;
            // 5 m/s gives 18, which is added to speedAccumulator but not counted as high speed.
            int speedVal = (int) toKmh(location.getSpeed());
            currentSpeedMph = toMph(location.getSpeed());
            sampleWindow.add(speedVal);
            if (speedVal >= 20 && speedVal <= 300) {
                ++highSpeedCount;
            }
            if (speedVal >= 0 && speedVal <= 300) {
                speedAccumulator += speedVal;
            }
            // The first fix sets the route start. Later fixes retry until a route arrives or five
            // requests have gone out; requestRoute counts only the requests it actually starts.
            if (startLatLng == null) {
                startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                requestRoute();
            } else if (routeResult == null && routeAttempts < 5) {
                requestRoute();
            }
            // Formats the reading's own time as month-day-year and 24-hour time for the trail
            // record.
            String timestamp = DateFormat.format("MM-dd-yyyy,kk:mm:ss",
                    new Date(location.getTime())).toString();

            trailRecorder.addLocation(location.getLatitude(), location.getLongitude(),
                    location.getAltitude(), location.getTime(), timestamp,
                    toMph(location.getSpeed()), location.getBearing(), location.getAccuracy());
            if (reportingData) {
                broadcastTripData(currentSpeedMph, totalMiles);
            }
        }
    }

    void feedAccel(AccelBrakeDetector detector, long nowUptime,
                           float ax, float ay, float rawMag) {
        // Passes one sample straight to the detector; no lock of this class is taken here.
        detector.addSample(nowUptime, ax, ay, rawMag);
    }

    private void updateTripModel(TripMetrics model, long fixTime, long deliveryTime,
                                  float speed, float bearingDeg, float accuracyVal,
                                  double lat, double lon, float alt) {
        // After processSample, each nonzero getter below marks a pending event. Its data is copied into
        // the shared fields and handed to the compute methods or posted to mainHandler.
        model.processSample(fixTime, deliveryTime, speed, bearingDeg, accuracyVal, lat, lon, alt);

        // The reading's handling time and position go to the accel sample fields, and the model's
        // candidate time goes to accelCandidateTime, which computeAccelBrake later consumes.
        long accelCandidate = model.getAccelDeliveryTime();
        if (accelCandidate != 0) {
            setAccelSample(deliveryTime, speed, bearingDeg, lat, lon, alt);
            setAccelCandidate(accelCandidate);
        }

        // The same hand-off for brakes, through the brake fields and setBrakeCandidate.
        long brakeCandidate = model.getBrakeDeliveryTime();
        if (brakeCandidate != 0) {
            setBrakeSample(deliveryTime, speed, bearingDeg, lat, lon, alt);
            setBrakeCandidate(brakeCandidate);
        }

        // A speeding stretch is reported only when the end flag is exactly 1.
        int speedingEnded = model.getSpeedingEndFlag();

        if (speedingEnded == 1) {
            model.getStartSpeed();
            long firstFixTime = model.getStartFixTime();
            float minSpeed = model.getSlowSpeedSnapShot();
            float topSpeed = model.getTopSpeedSnapShot();
            double firstLat = model.getStartLatitude();
            double firstLon = model.getStartLongitude();
            model.getStartAltitude();
            model.getEndSpeed();
            model.getEndDeliveryTime();
            long finalFixTime = model.getEndFixTime();
            double lastLat = model.getEndLatitude();
            double lastLon = model.getEndLongitude();
            model.getEndAltitude();
            model.getSpeedingSamplesSnapShot();
            model.getStartDeliveryTime();
            model.getEndDeliveryTime();
            // Grade 1 from a top speed of 90, grade 2 from 85, otherwise 3: 87 gives 2.
            int grade = topSpeed >= 90.0f ? 1 : (topSpeed >= 85.0f ? 2 : 3);
            // The end reading time becomes speedingTime and the start reading time
            // speedingStartTime; the snapshot task posted next runs later on mainHandler.
            setSpeedingSample(finalFixTime, minSpeed, topSpeed, grade, firstFixTime, firstLat, firstLon, lastLat, lastLon);
            markSpeedingReady();
            mainHandler.post(new DataSnapshotTask(this));
        }

        long cornerStart = model.getCornerStartDeliveryTime();
        long cornerEnd = model.getCornerEndDeliveryTime();
        // Needs both a corner start and a corner end; either being 0 means no corner on this fix.
        if (cornerStart != 0 && cornerEnd != 0) {
            // Corner position and speed come from the model, but the bearing stored is the current
            // reading's bearingDeg.
            float cornerSpeed = model.getCornerSpeed();
            model.getCornerBearing();
            double cornerLat = model.getCornerLatitude();
            double cornerLon = model.getCornerLongitude();
            float cornerAlt = model.getCornerAltitude();
            // The same corner data fills both the corner and the turn fields, but only the turn
            // group is marked ready before the snapshot task is posted.
            setCornerSample(cornerStart, cornerSpeed, bearingDeg, cornerLat, cornerLon, cornerAlt);
            setTurnSample(cornerStart, cornerSpeed, bearingDeg, cornerLat, cornerLon, cornerAlt);
            markTurnReady();
            mainHandler.post(new LocationSnapshotTask(this));
            // Stores the start and end pair that computeGyroAngle later takes and clears.
            setCornerTimes(cornerStart, cornerEnd);
        }

        long startDelivery = 0;
        long startFix = 0;
        long endDelivery = 0;
        long endFix = 0;
        float cornerSpeed = 0;
        float angleChange = 0;
        float cornerAccuracy = 0;
        double cornerLat = 0;
        double cornerLon = 0;
        long startDeliveryOffset = 0;
        long startFixOffset = 0;
        long endDeliveryOffset = 0;
        long endFixOffset = 0;
        if (cornerStart != 0 && cornerEnd != 0) {
            startDelivery = model.getCornerStartDeliveryTime();
            startFix = model.getCornerStartFixTime();
            endDelivery = model.getCornerEndDeliveryTime();
            endFix = model.getCornerEndFixTime();
            angleChange = model.getBearingRateOfChange();
            cornerSpeed = model.getCornerSpeed();
            cornerAccuracy = model.getCornerAccuracy();
            cornerLat = model.getCornerLatitude();
            cornerLon = model.getCornerLongitude();
            startDeliveryOffset = (long) model.applyOffset(startDelivery);
            startFixOffset = (long) model.applyOffset(startFix);
            endDeliveryOffset = (long) model.applyOffset(endDelivery);
            endFixOffset = (long) model.applyOffset(endFix);
        }

        String startDeliveryText = model.formatTime(startDelivery);
        String startFixText = model.formatTime(startFix);
        String endDeliveryText = model.formatTime(endDelivery);
        String status = "B_TS: " + startFixText + " ( " + startFixOffset + " )  B_TSD: " + startDeliveryText
                + " ( " + startDeliveryOffset + " ) C_TS: " + model.formatTime(endFix) + " ( " + endFixOffset
                + " )  C_TSD: " + endDeliveryText + " ( " + endDeliveryOffset + " )  B_Spd: "
                + String.format("%.1f", cornerSpeed)
                + " AngleDeg: " + String.format("%.1f", angleChange)
                + " B_accuracy: " + String.format("%.1f", cornerAccuracy)
                + " B_LatLon: " + String.format("%.10f", cornerLat)
                + " , " + String.format("%.10f", cornerLon);
    }

    void feedGyro(GyroWindowTracker tracker, long nowUptime,
                          float rx, float ry, float rz) {
        // The gyroscope counterpart of feedAccel, handing the sample to the tracker's
        // addSampleSafe.
        tracker.addSampleSafe(nowUptime, rx, ry, rz);
    }

    long computeGyroTurn(GyroWindowTracker gyro, long loopCount, int idx) {
        // idx 1 checks a pending accel over a 5000 ms window; any other idx checks a pending brake
        // over 3000 ms. With nothing pending it returns 0 without touching the tracker.
        long pending;
        long windowMs;
        if (idx == 1) {
            windowMs = 5000;
            pending = takeAccelForGyro();
        } else {
            windowMs = 3000;
            pending = takeBrakeForGyro();
        }
        if (pending == 0) {
            return 0;
        }
        // Returns pending only when angle is at most 10. At exactly 10 the time is kept and the
        // window is still described.
        float angle = gyro.recordAngleAt(pending, windowMs, idx);
        long result = angle <= 10.0f ? pending : 0;
        String status = " maxGyroAngle: " + String.format("%.2f", angle);
        // The window start is clamped at 0: a brake pending at 2000 ms with a 3000 ms window
        // starts at 0 rather than -1000.
        long windowStart = pending - windowMs;
        if (windowStart < 0) {
            windowStart = 0;
        }

        status = status + " from : " + gyro.formatTimeOffset(pending) + " ( " + (long) gyro.applyTimeOffset(pending) + " ) ";
        status = status + " to : " + gyro.formatTimeOffset(windowStart) + " ( " + (long) gyro.applyTimeOffset(windowStart) + " ) ";
        if (angle >= 10.0f) {
            gyro.describeWindow(pending, windowMs);
        }

        return result;
    }

    long computeGyroAngle(GyroWindowTracker gyroTracker) {
        // Returns 0 unless a full corner pair was pending and the gyro angle across it is
        // positive; then it returns the tracker's last angle time and stores the angle with a
        // fixed severity of 3 and score of 0.3.
        long gyroTime = 0;
        long packedTimes = takeCornerTimes(1);
        // Unpacks takeCornerTimes: the low 31 bits are cornerStartTime and bits 32–62 are
        // cornerEndTime. Mode 1 clears both, so each pair is consumed once.
        long cornerStart = packedTimes & 0x7FFFFFFFL;
        long cornerEnd = (packedTimes >> 32) & 0x7FFFFFFFL;
        if (cornerStart != 0 && cornerEnd != 0) {
            float deltaAngle = gyroTracker.getDeltaAngleAt(cornerStart, cornerEnd);
            if (deltaAngle > 0) {
                gyroTime = gyroTracker.getLastAngleTs();
                gyroTracker.applyTimeOffset(gyroTime);
                setCornerScore(3, 0.3f, deltaAngle);
            }
        }
        return gyroTime;
    }

    /**
     * Consumes the time stored by setAccelCandidate. Returns 0 when nothing is pending or the score
     * is not positive.
     */
    long computeAccelBrake(AccelBrakeDetector accelTracker) {
        long eventTime = 0;
        // The candidate is cleared before scoring, so a candidate whose score is not positive is
        // dropped, not retried.
        long candidateTime = takeAccelCandidate();
        if (candidateTime == 0) {
            return 0;
        }
        float score = accelTracker.getAccelScore(candidateTime);
        if (score > 0) {
            eventTime = accelTracker.getEventTime();
            // Severity: 1 for scores from 0.45, 2 from 0.4, otherwise 3
            int severity = score < 0.4f ? 3 : (score < 0.45f ? 2 : 1);
            // For example, a score of 0.5 gives severity 1, 0.42 gives 2 and 0.3 gives 3.
            setAccelScore(severity, score);
            // Hands the event time to computeGyroTurn with idx 1 through takeAccelForGyro.
            setAccelForGyro(eventTime);
        }

        return eventTime;
    }

    /**
     * Consumes the time stored by setBrakeCandidate. Returns 0 when nothing is pending or the brake
     * score is not positive.
     */
    long computeBrakeEvent(AccelBrakeDetector accelTracker) {
        long brakeEvent = 0;
        // As with accel, the candidate is cleared before scoring, so one that scores 0 is dropped.
        long candidateTime = takeBrakeCandidate();
        if (candidateTime == 0) {
            return 0;
        }
        float score = accelTracker.getBrakeScore(candidateTime);
        if (score > 0) {
            brakeEvent = accelTracker.getEventTime();
            // Same grading as accel: 0.38 gives 3, 0.41 gives 2 and 0.47 gives 1.
            int severity = score < 0.4f ? 3 : (score < 0.45f ? 2 : 1);
            setBrakeScore(severity, score);
            // Hands the event to computeGyroTurn through takeBrakeForGyro.
            setBrakeForGyro(brakeEvent);
            String.format("%.3f", -1.0f * score);
            String.format("%.1f", score * 9.81f * 3.6f * -1.0f * 0.621f);
            long eventOffset = (long) accelTracker.applyTimeOffset(brakeEvent);
            // Once a brake is accepted, the tracker's events at both the brake time and the
            // candidate time are reset.
            accelTracker.resetEvent(brakeEvent);
            long candidateOffset = (long) accelTracker.applyTimeOffset(candidateTime);
            accelTracker.resetEvent(candidateTime);
        }

        return brakeEvent;
    }

    @Override
    public synchronized void onRouteReady(RouteFetchTask.RouteResult result) {
        // Shares the service's monitor with requestRoute. A null result, or one without points,
        // leaves routeResult null so the next location retries while attempts remain; routeBusy is
        // cleared either way.
        if (result != null && result.getPoints() != null) {
            routeResult = result;
        }
        routeBusy.set(false);

    }

    private synchronized void requestRoute() {
        // Starts a request only with a known start point, none in flight and no route yet;
        // routeAttempts counts only these started requests. The task gets the API key from
        // resources, the start point and 100.
        if (startLatLng != null && !routeBusy.get() && routeResult == null) {
            routeBusy.set(true);
            ++routeAttempts;
            RouteFetchTask task = new RouteFetchTask(
                    getString(R.string.maps_api_key),
                    startLatLng, 100, this);
            task.execute(new Void[]{null, null});
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Shared event data, read and written from the sensor and location threads
    ///////////////////////////////////////////////////////////////////////////

    void setAccelSample(long time, float speed, float heading, double lat, double lon, double alt) {
        synchronized (accelLock) {
            accelTime = time;
            accelSpeed = speed;
            accelBearing = heading;
            accelLat = lat;
            accelLon = lon;
            accelAlt = alt;
        }
    }

    void setAccelScore(int advice, float value) {
        // advice is the severity from 1 to 3 chosen in computeAccelBrake.
        synchronized (accelLock) {
            accelSeverity = advice;
            accelScore = value;
        }
    }

    /**
     * Each record method tags its events with a fixed channel passed first to addEvent: 1 here, 2
     * for brakings, 3 for corners and 5 for turns.
     */
    void recordAccelEvent(long time, float speed, float value, double latitude, double longitude, double accuracy, int severity, float startSpeed) {
        tripRecorder.addEvent(1, time, speed, value, latitude, longitude, accuracy, severity, startSpeed);
    }

    int getAccelSeverity() {
        synchronized (accelLock) {
            return accelSeverity;
        }
    }

    float getAccelScore() {
        synchronized (accelLock) {
            return accelScore;
        }
    }

    long getAccelTime() {
        synchronized (accelLock) {
            return accelTime;
        }
    }

    float getAccelSpeed() {
        synchronized (accelLock) {
            return accelSpeed;
        }
    }

    float getAccelBearing() {
        synchronized (accelLock) {
            return accelBearing;
        }
    }

    double getAccelLat() {
        synchronized (accelLock) {
            return accelLat;
        }
    }

    double getAccelLon() {
        synchronized (accelLock) {
            return accelLon;
        }
    }

    double getAccelAlt() {
        synchronized (accelLock) {
            return accelAlt;
        }
    }

    /**
     * Stores accelCandidateTime, which takeAccelCandidate hands to computeAccelBrake.
     * takeAccelForGyro reads accelForGyroTime instead.
     */
    void setAccelCandidate(long time) {
        synchronized (accelLock) {
            accelCandidateTime = time;
        }
    }

    // The take* methods return the stored time and clear it
    long takeAccelCandidate() {
        // Reading and clearing happen under one lock hold, so two callers can never both receive
        // the same candidate.
        synchronized (accelLock) {
            long time = accelCandidateTime;
            accelCandidateTime = 0L;
            return time;
        }
    }

    void setAccelForGyro(long time) {
        synchronized (accelLock) {
            accelForGyroTime = time;
        }
    }

    /**
     * Consumes accelForGyroTime, which setAccelForGyro writes after computeAccelBrake finds an
     * event, and feeds computeGyroTurn with idx 1.
     */
    long takeAccelForGyro() {
        synchronized (accelLock) {
            long time = accelForGyroTime;
            accelForGyroTime = 0L;
            return time;
        }
    }

    void markAccelReady() {
        synchronized (accelLock) {
            accelReady = 1L;
        }
    }

    void setBrakeSample(long time, float speed, float heading, double lat, double lon, float alt) {
        synchronized (brakeLock) {
            brakeTime = time;
            brakeSpeed = speed;
            brakeBearing = heading;
            brakeLat = lat;
            brakeLon = lon;
            brakeAlt = alt;
        }
    }

    void recordBrakeEvent(long time, float speed, float value, double latitude, double longitude, double accuracy, int severity, float startSpeed) {
        tripRecorder.addEvent(2, time, speed, value, latitude, longitude, accuracy, severity, startSpeed);
    }

    void setBrakeScore(int advice, float value) {
        synchronized (brakeLock) {
            brakeSeverity = advice;
            brakeScore = value;
        }
    }

    int getBrakeSeverity() {
        synchronized (brakeLock) {
            return brakeSeverity;
        }
    }

    float getBrakeScore() {
        synchronized (brakeLock) {
            return brakeScore;
        }
    }

    long getBrakeTime() {
        synchronized (brakeLock) {
            return brakeTime;
        }
    }

    float getBrakeSpeed() {
        synchronized (brakeLock) {
            return brakeSpeed;
        }
    }

    float getBrakeBearing() {
        synchronized (brakeLock) {
            return brakeBearing;
        }
    }

    double getBrakeLat() {
        synchronized (brakeLock) {
            return brakeLat;
        }
    }

    double getBrakeLon() {
        synchronized (brakeLock) {
            return brakeLon;
        }
    }

    float getBrakeAlt() {
        synchronized (brakeLock) {
            return brakeAlt;
        }
    }

    /**
     * Stores brakeCandidateTime, which takeBrakeCandidate later hands to computeBrakeEvent.
     */
    void setBrakeCandidate(long time) {
        synchronized (brakeLock) {
            brakeCandidateTime = time;
        }
    }

    long takeBrakeCandidate() {
        // Same read-and-clear under one lock hold as takeAccelCandidate, so each brake candidate
        // is handed out once.
        synchronized (brakeLock) {
            long time = brakeCandidateTime;
            brakeCandidateTime = 0L;
            return time;
        }
    }

    void setBrakeForGyro(long time) {
        synchronized (brakeLock) {
            brakeForGyroTime = time;
        }
    }

    /**
     * Consumes brakeForGyroTime, which computeBrakeEvent sets, for computeGyroTurn with any idx other than
     * 1.
     */
    long takeBrakeForGyro() {
        synchronized (brakeLock) {
            long time = brakeForGyroTime;
            brakeForGyroTime = 0L;
            return time;
        }
    }

    void markBrakeReady() {
        synchronized (brakeLock) {
            brakeReady = 1L;
        }
    }

    void setCornerTimes(long first, long second) {
        // Both times are replaced together; a pair not yet taken by computeGyroAngle is
        // overwritten by the next corner.
        synchronized (cornerLock) {
            cornerStartTime = first;
            cornerEndTime = second;
        }
    }

    void markCornerReady() {
        synchronized (cornerLock) {
            cornerReady = 1L;
        }
    }

    void setCornerSample(long time, float speed, float heading, double lat, double lon, float alt) {
        synchronized (cornerLock) {
            cornerTime = time;
            cornerSpeed = speed;
            cornerBearing = heading;
            cornerLat = lat;
            cornerLon = lon;
            cornerAlt = alt;
        }
    }

    void recordCornerEvent(long time, float speed, float value, double latitude, double longitude, double accuracy, int severity, float startSpeed) {
        tripRecorder.addEvent(3, time, speed, value, latitude, longitude, accuracy, severity, startSpeed);
    }

    void setCornerScore(int advice, float value, float aux) {
        // aux is the gyro angle change, later read back through getCornerAngle.
        synchronized (cornerLock) {
            cornerSeverity = advice;
            cornerScore = value;
            cornerAngle = aux;
        }
    }

    int getCornerSeverity() {
        synchronized (cornerLock) {
            return cornerSeverity;
        }
    }

    float getCornerScore() {
        synchronized (cornerLock) {
            return cornerScore;
        }
    }

    /**
     * The gyro's angle change of the last corner, in degrees.
     */
    float getCornerAngle() {
        synchronized (cornerLock) {
            return cornerAngle;
        }
    }

    long getCornerTime() {
        synchronized (cornerLock) {
            return cornerTime;
        }
    }

    float getCornerSpeed() {
        synchronized (cornerLock) {
            return cornerSpeed;
        }
    }

    float getCornerBearing() {
        synchronized (cornerLock) {
            return cornerBearing;
        }
    }

    double getCornerLat() {
        synchronized (cornerLock) {
            return cornerLat;
        }
    }

    double getCornerLon() {
        synchronized (cornerLock) {
            return cornerLon;
        }
    }

    float getCornerAlt() {
        synchronized (cornerLock) {
            return cornerAlt;
        }
    }

    void markTurnReady() {
        synchronized (turnLock) {
            turnReady = 1L;
        }
    }

    void setTurnSample(long time, float speed, float heading, double lat, double lon, float alt) {
        synchronized (turnLock) {
            turnTime = time;
            turnSpeed = speed;
            turnBearing = heading;
            turnLat = lat;
            turnLon = lon;
            turnAlt = alt;
        }
    }

    void recordTurnEvent(long time, float speed, float value, double latitude, double longitude, double accuracy, int severity, float startSpeed) {
        tripRecorder.addEvent(5, time, speed, value, latitude, longitude, accuracy, severity, startSpeed);
    }

    long getTurnTime() {
        synchronized (turnLock) {
            return turnTime;
        }
    }

    float getTurnSpeed() {
        synchronized (turnLock) {
            return turnSpeed;
        }
    }

    float getTurnBearing() {
        synchronized (turnLock) {
            return turnBearing;
        }
    }

    double getTurnLat() {
        synchronized (turnLock) {
            return turnLat;
        }
    }

    double getTurnLon() {
        synchronized (turnLock) {
            return turnLon;
        }
    }

    float getTurnAlt() {
        synchronized (turnLock) {
            return turnAlt;
        }
    }

    void markSpeedingReady() {
        synchronized (speedingLock) {
            speedingReady = 1L;
        }
    }

    void setSpeedingSample(long time, float minSpeed, float topSpeed, int severity, long startTime,
                       double startLat, double startLon, double endLat, double endLon) {
        // The argument order differs from the field order: severity comes fourth, before
        // startTime.
        synchronized (speedingLock) {
            speedingTime = time;
            speedingMinSpeed = minSpeed;
            speedingTopSpeed = topSpeed;
            speedingStartTime = startTime;
            speedingStartLat = startLat;
            speedingStartLon = startLon;
            speedingEndLat = endLat;
            speedingEndLon = endLon;
            speedingSeverity = severity;
        }
    }

    void recordSpeedingEvent(long time, float minSpeed, float topSpeed, int severity, long startTime,
                           double startLat, double startLon, double endLat, double endLon) {
        // Goes to the trip recorder's speeding store in the same argument order, not through the
        // channel-numbered addEvent.
        tripRecorder.addExSpeedEvent(time, minSpeed, topSpeed, severity, startTime, startLat, startLon, endLat, endLon);
    }

    int getSpeedingSeverity() {
        synchronized (speedingLock) {
            return speedingSeverity;
        }
    }

    long getSpeedingTime() {
        synchronized (speedingLock) {
            return speedingTime;
        }
    }

    long getSpeedingStartTime() {
        synchronized (speedingLock) {
            return speedingStartTime;
        }
    }

    float getSpeedingMinSpeed() {
        synchronized (speedingLock) {
            return speedingMinSpeed;
        }
    }

    float getSpeedingTopSpeed() {
        synchronized (speedingLock) {
            return speedingTopSpeed;
        }
    }

    double getSpeedingStartLat() {
        synchronized (speedingLock) {
            return speedingStartLat;
        }
    }

    double getSpeedingStartLon() {
        synchronized (speedingLock) {
            return speedingStartLon;
        }
    }

    double getSpeedingEndLat() {
        synchronized (speedingLock) {
            return speedingEndLat;
        }
    }

    double getSpeedingEndLon() {
        synchronized (speedingLock) {
            return speedingEndLon;
        }
    }

    // Packs both pending times into one long (first in the low 31 bits, second in the
    // bits above 32); mode 1 also clears them
    long takeCornerTimes(int mode) {
        synchronized (cornerLock) {
            // With start 1200 and end 4500, packed is (4500 << 32) | 1200, and computeGyroAngle
            // recovers both. Only the low 31 bits of each time survive, so times must stay below
            // 2147483647 ms.
            long first = cornerStartTime & 0x7fffffffL;
            long packed = (0x7fffffffL & cornerEndTime) << 32 | first;
            // Any other mode only reads the pair and leaves it for a later mode-1 take.
            if (mode == 1) {
                cornerStartTime = 0L;
                cornerEndTime = 0L;
            }
            return packed;
        }
    }

    // ---- Data source for cached/replayed trip data ----

    static class TripDataSource {

        private float[] thresholds = new float[10];

        /**
         * The private constructor keeps construction inside the enclosing class; replay goes
         * through ReplayTripDataSource.
         */
        private TripDataSource() {
            thresholds[0] = 50.0f;
            thresholds[1] = 40.0f;
            thresholds[2] = 43.0f;
            thresholds[3] = 45.0f;
            thresholds[4] = 47.0f;
            thresholds[5] = 49.0f;
            thresholds[6] = 50.0f;
            thresholds[7] = 50.0f;
            thresholds[8] = 50.0f;
            thresholds[9] = 50.0f;
        }

        /**
         * Does nothing in the base class; ReplayTripDataSource overrides it to load its rows.
         */
        public void reset() {
        }

        public TimedVector createVector(boolean b) {
            // Builds a three-axis vector, 0.5 or 0 on the first axis and 1 on the third, stamped
            // in nanoseconds from the wall clock: 1000 ms becomes 1000000000 ns.
            float[] vals = new float[3];
            if (b) {
                vals[0] = 0.5f;
            } else {
                vals[0] = 0.0f;
            }
            vals[1] = 0.0f;
            vals[2] = 1.0f;
            return new TimedVector(vals, System.currentTimeMillis() * 1000000L);
        }

        public TimedVector createZeroVector() {
            // The all-zero vector, stamped in nanoseconds the same way as createVector.
            float[] vals = new float[]{0, 0, 0};
            return new TimedVector(vals, System.currentTimeMillis() * 1000000L);
        }

        public boolean hasNext() {
            // The base source never runs out; only the replay subclass can report an end.
            return true;
        }

        public TripSample nextSample() {
            // Returns the same fixed position and motion on every call, stamped with the current
            // time.
            return new TripSample(35.345346, 48.2335346, 1.25, 8.0f, 55.0f, 21.0f, System.currentTimeMillis());
        }

        static class TripSample {

            /**
             * Holds one sample; speed is in m/s, as Location.setSpeed expects.
             */
            private Location cachedLocation;
            double lat;
            double lon;
            double alt;
            float accuracy;
            float bearing;
            float speed;
            long time;

            TripSample(double latitude, double longitude, double altitude, float accuracyMeters, float bearingDeg, float speedMs, long timestamp) {
                lat = latitude;
                lon = longitude;
                alt = altitude;
                accuracy = accuracyMeters;
                bearing = bearingDeg;
                speed = speedMs;
                time = timestamp;
            }

            public Location toLocation() {
                Location result;
                if (cachedLocation != null) {
                    cachedLocation.setSpeed(speed);
                    result = cachedLocation;
                } else {
                    // Builds a Location carrying every stored field, including the time that
                    // handleLocation turns into trip-relative ms.
                    result = new Location("");
                    result.setLatitude(lat);
                    result.setLongitude(lon);
                    result.setAltitude(alt);
                    result.setSpeed(speed);
                    result.setBearing(bearing);
                    result.setAccuracy(accuracy);
                    result.setTime(time);
                }
                return result;
            }

        }

        static class TimedVector {

            /**
             * Pairs sensor values with a timestamp in nanoseconds; the array is held as given, not
             * copied.
             */
            float[] values;
            long timestamp;

            private TimedVector(float[] values, long timestamp) {
                this.values = values;
                this.timestamp = timestamp;
            }

        }

    }

    /**
     * Replays a recorded trip: reset loads the lines of REPLAY_FILE, and each nextSample parses
     * the next line into a TripSample.
     */
    private static class ReplayTripDataSource extends TripDataSource {

        static final String REPLAY_FILE = "replay_trip.csv";

        /**
         * 0 until the first sample, then advanced by 1000 ms per sample.
         */
        long lastTimestamp;
        private ArrayList<String> lines;
        /**
         * Position of the next line to parse, reset to 0 on each reload.
         */
        private int index = 0;

        public ReplayTripDataSource() {
            super();
        }

        @Override
        public void reset() {
            // Loads the recorded trip, one row per line, from REPLAY_FILE in the app's storage.
            // Without that file there are no lines, so hasNext is false and nextSample returns
            // null.
            lines = new ArrayList<String>();
            index = 0;
            String path = AppController.getInstance().getComponents().getStorage().resolvePath(REPLAY_FILE);
            try {
                // Blank lines are skipped so they never reach the parser; a read failure is only
                // printed, and the lines read before it are kept.
                BufferedReader reader = new BufferedReader(new FileReader(path));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        lines.add(line);
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private double[] parseNextRow() {
            // Returns the first five comma-separated columns of the next line as doubles, or null
            // at the end: "1.5,2.5,3,8,20" gives latitude, longitude, altitude, accuracy and speed
            // in that order. A line with fewer than five columns, or a non-numeric one, throws out
            // of this method uncaught.
            double[] row;
            if (lines != null && index < lines.size()) {
                String line = lines.get(index);
                ++index;
                String[] tokens = TextUtils.split(line, ",");
                row = new double[5];
                for (int i = 0; i < row.length; ++i) {
                    row[i] = Double.parseDouble(tokens[i].trim());
                }
            } else {
                row = null;
            }
            return row;
        }

        @Override
        public TripSample nextSample() {
            TripSample result;
            double[] row = parseNextRow();
            if (row == null) {
                result = null;
            } else {
                // The first sample takes the wall clock and each later one adds 1000 ms, so
                // samples are one second apart whatever the file holds: a start at T gives T,
                // T+1000, T+2000.
                if (lastTimestamp == 0) {
                    lastTimestamp = System.currentTimeMillis();
                } else {
                    lastTimestamp += 1000;
                }
                // Bearing is fixed at 55; the fourth column becomes the accuracy and the fifth the
                // speed.
                result = new TripSample(row[0], row[1], row[2], (float) row[3], 55.0f, (float) row[4], lastTimestamp);
            }

            return result;
        }

        @Override
        public boolean hasNext() {
            // False once every loaded line has been parsed, or when no lines were loaded.
            return lines != null && index < lines.size();
        }

    }

}
