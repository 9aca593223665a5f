package com.pririvia.co.trip;

/**
 * Reads the summary values and writes them back through recordTripSummary, with tripStartMillis added to the
 * time. That call takes state before length.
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
	long ts = service.getSummaryTime() + service.tripStartMillis;
	float max = service.getSummaryMax();
	float avg = service.getSummaryPercent();
	long length = service.getSummaryStartTime();
	int state = service.getSummaryState();
	double lat = service.getSummaryLat();
	double lon = service.getSummaryLon();
	double alt = service.getSummaryEndLat();
	double dist = service.getSummaryEndLon();
	service.recordTripSummary(ts, max, avg, state, length, lat, lon, alt, dist);
	}
    }
