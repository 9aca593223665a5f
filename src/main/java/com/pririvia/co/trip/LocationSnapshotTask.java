package com.pririvia.co.trip;

/**
 * Copies the turn values into a Turn event, with tripStartMillis added to the time. The last two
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
	long ts = service.getTurnTime() + service.tripStartMillis;
	float speed = service.getTurnSpeed();
	float bearing = service.getTurnBearing();
	double lat = service.getTurnLat();
	double lon = service.getTurnLon();
	double alt = service.getTurnAlt();
	service.recordTurnEvent(ts, speed, bearing, lat, lon, alt, 0, 0.0f);
	}
    }
