package com.pririvia.co.trip;

/**
 * Reads the speeding values and writes them back through recordSpeedingEvent, with tripStartMillis added to the
 * time. That call takes severity before startTime.
 */
class DataSnapshotTask implements Runnable
    {
    final TripRecorderService service;

    DataSnapshotTask(TripRecorderService service)
	{
	this.service = service;
	}

    @Override
    public void run()
	{
	long ts = service.getSpeedingTime() + service.tripStartMillis;
	float minSpeed = service.getSpeedingMinSpeed();
	float topSpeed = service.getSpeedingTopSpeed();
	long startTime = service.getSpeedingStartTime();
	int severity = service.getSpeedingSeverity();
	double startLat = service.getSpeedingStartLat();
	double startLon = service.getSpeedingStartLon();
	double endLat = service.getSpeedingEndLat();
	double endLon = service.getSpeedingEndLon();
	service.recordSpeedingEvent(ts, minSpeed, topSpeed, severity, startTime, startLat, startLon, endLat, endLon);
	}
    }
