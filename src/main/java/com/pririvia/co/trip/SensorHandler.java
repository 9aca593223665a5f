/*
 * Turns each sensor event into a sample for the service's gyro window and reports detections back
 * through mainHandler. Events are dropped until the service has a location. The first event fixes
 * a time base from uptime, and later events are placed by their nanosecond distance from it. In
 * replay mode the values and time come from the data source instead. After the sample is fed,
 * three checks run in turn, and each one that fires posts a task carrying that detection's values.
 */
package com.pririvia.co.trip;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

class SensorHandler implements SensorEventListener
    {
    final TripRecorderService service;

    SensorHandler(TripRecorderService service)
	{
	this.service = service;
	}

    @Override
    public void onSensorChanged(SensorEvent event)
	{
	if (service.lastLocation == null)
	    {
	    return;
	    }

	long t;
	if (service.firstEventTimestamp == 0L)
	    {
	    // The first event's time is the uptime elapsed since startUptime, and later events add
	    // their distance from the first, in ms. Example: timeBase 4000 and an event 250,000,000 ns
	    // after the first gives t = 4250.
	    service.timeBase = SystemClock.uptimeMillis() - service.startUptime;
	    t = service.timeBase;
	    service.firstEventTimestamp = event.timestamp;
	    }
	else
	    {
	    long dt = (event.timestamp - service.firstEventTimestamp) / 1000000L;
	    // A timestamp before the first event is clamped to the time base.
	    if (dt < 0)
		{
		dt = 0;
		}
	    t = dt + service.timeBase;
	    }

	float[] values = service.copyArray(event.values);

	if (service.replayMode)
	    {
	    // Replay replaces both the values and the time with the vector from createZeroVector,
	    // measured against the same first-event timestamp.
	    TripRecorderService.TripDataSource.TimedVector next = service.dataSource.createZeroVector();
	    long relTime = (next.timestamp - service.firstEventTimestamp) / 1000000L;
	    if (relTime < 0)
		{
		relTime = 0;
		}
	    t = service.timeBase + relTime;
	    values = service.copyArray(next.values);
	    }

	service.feedGyro(service.gyroWindow, t, values[0], values[1], values[2]);

	// Each detection's values are read once here and frozen in the posted task, so the recording
	// on mainHandler sees them as they were at this moment.
	if (service.computeGyroAngle(service.gyroWindow) != 0L)
	    {
	    service.markCornerReady();
	    int severity = service.getCornerSeverity();
	    float startSpeed = service.getCornerSpeed();
	    long time = service.getCornerTime() + service.tripStartMillis;
	    float speed = service.getCornerSpeed();
	    float angle = service.getCornerAngle();
	    double lat = service.getCornerLat();
	    double lon = service.getCornerLon();
	    double alt = service.getCornerAlt();

	    // The corner's speed fills both the speed and the startSpeed slots of the event.
	    service.mainHandler.post(new RotationPostTask(this, time, speed, angle, lat, lon, alt, severity, startSpeed));
	    }

	// The same check runs twice on the same window, with a last argument of 1 for the acceleration
	// path and 0 for the braking path.
	if (service.computeGyroTurn(service.gyroWindow, 0L, 1) != 0L)
	    {
	    service.markAccelReady();
	    int severity = service.getAccelSeverity();
	    float score = service.getAccelScore();
	    long time = service.getAccelTime() + service.tripStartMillis;
	    float speed = service.getAccelSpeed();
	    float bearing = service.getAccelBearing();
	    double lat = service.getAccelLat();
	    double lon = service.getAccelLon();
	    double alt = service.getAccelAlt();
	    // By argument order, the bearing lands in the task's value slot, the altitude in accuracy
	    // and the score in startSpeed; the brake task below follows the same mapping.
	    service.mainHandler.post(new AccelPostTask(this, time, speed, bearing, lat, lon, alt, severity, score));
	    }

	if (service.computeGyroTurn(service.gyroWindow, 0L, 0) != 0L)
	    {
	    service.markBrakeReady();
	    int severity = service.getBrakeSeverity();
	    float score = service.getBrakeScore();
	    long time = service.getBrakeTime() + service.tripStartMillis;
	    float speed = service.getBrakeSpeed();
	    float bearing = service.getBrakeBearing();
	    double lat = service.getBrakeLat();
	    double lon = service.getBrakeLon();
	    double alt = service.getBrakeAlt();
	    service.mainHandler.post(new MagnetPostTask(this, time, speed, bearing, lat, lon, alt, severity, score));
	    }
	}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	// Ignore accuracy changes in this implementation.
	}
    }
