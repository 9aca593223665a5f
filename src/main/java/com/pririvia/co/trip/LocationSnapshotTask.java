package com.pririvia.co.trip;

/**
 * Copies the phase values into a location snapshot, with tripStartMillis added to the time. The last two
 * arguments are always 0 and 0.0f.
 */
class LocationSnapshotTask implements Runnable
    {
    final TripRecorderService service;

    LocationSnapshotTask(TripRecorderService service)
	{
	this.service = service;
	}

    @Override
    public void run()
	{
	long ts = service.getPhaseTime() + service.tripStartMillis;
	float speed = service.getPhaseSpeed();
	float accel = service.getPhaseBearing();
	double lat = service.getPhaseLat();
	double lon = service.getPhaseLon();
	double dist = service.getPhaseAlt();
	service.recordPhaseEvent(ts, speed, accel, lat, lon, dist, 0, 0.0f);
	}
    }
