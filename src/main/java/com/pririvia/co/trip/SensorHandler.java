package com.pririvia.co.trip;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

/**
 * Turns each sensor event into a timed sample for the service, then posts to the service's handler
 * any results the service reports as ready.
 */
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
	// Events are dropped until a location exists, so the time anchor below comes from the first
	// event after that.
	if (service.lastLocation == null)
	    {
	    return;
	    }

	long t;
	// A zero firstEventTimestamp means no event has been seen yet. Event timestamps are in
	// nanoseconds, so an event 250,000,000 ns after the first gives t = timeBase + 250 ms.
	if (service.firstEventTimestamp == 0L)
	    {
	    service.timeBase = SystemClock.uptimeMillis() - service.startUptime;
	    t = service.timeBase;
	    service.firstEventTimestamp = event.timestamp;
	    }
	else
	    {
	    long dt = (event.timestamp - service.firstEventTimestamp) / 1000000L;
	    // The clamp keeps t from falling before timeBase.
	    if (dt < 0)
		{
		dt = 0;
		}
	    t = dt + service.timeBase;
	    }

	float[] values = service.copyArray(event.values);

	// In replay mode the live event only paces playback. Time and values come from the data
	// source, measured from the same first live timestamp.
	if (service.qoolMode)
	    {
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

	if (service.computeGyroAngle(service.gyroWindow) != 0L)
	    {
	    service.markCornerReady();
	    int conf = service.getCornerSeverity();
	    float bearing = service.getCornerSpeed();
	    long bt = service.getCornerTime() + service.tripStartMillis;
	    float acc = service.getCornerSpeed();
	    float lv = service.getCornerAngle();
	    double x = service.getCornerLat();
	    double y = service.getCornerLon();
	    double z = service.getCornerAlt();

	    // In the task, conf lands in the sampleIndex slot and bearing in the valueZ slot.
	    service.mainHandler.post(new RotationPostTask(this, bt, acc, lv, x, y, z, conf, bearing));
	    }

	if (service.computeGyroTurn(service.gyroWindow, 0L, 1) != 0L)
	    {
	    service.markAccelReady();
	    int sc = service.getAccelSeverity();
	    float ss = service.getAccelScore();
	    long st = service.getAccelTime() + service.tripStartMillis;
	    float la = service.getAccelSpeed();
	    float lo = service.getAccelBearing();
	    double al = service.getAccelLat();
	    double p = service.getAccelLon();
	    double r = service.getAccelAlt();
	    service.mainHandler.post(new AccelPostTask(this, st, la, lo, al, p, r, sc, ss));
	    }

	if (service.computeGyroTurn(service.gyroWindow, 0L, 0) != 0L)
	    {
	    service.markBrakeReady();
	    int ms = service.getBrakeSeverity();
	    float sx = service.getBrakeScore();
	    long sb = service.getBrakeTime() + service.tripStartMillis;
	    float sd = service.getBrakeSpeed();
	    float sf = service.getBrakeBearing();
	    double sh = service.getBrakeLat();
	    double sg = service.getBrakeLon();
	    double sa = service.getBrakeAlt();
	    service.mainHandler.post(new MagnetPostTask(this, sb, sd, sf, sh, sg, sa, ms, sx));
	    }
	}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	// Ignore accuracy changes in this implementation.
	}
    }
