package com.pririvia.co.trip;

/**
 * Reads the summary values and writes them back through setSummaryData, with baseTime added to the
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
	long ts = service.getSummaryTime() + service.baseTime;
	float max = service.getSummaryMax();
	float avg = service.getSummaryAvg();
	long length = service.getSummaryLength();
	int state = service.getSummaryState();
	double lat = service.getSummaryLat();
	double lon = service.getSummaryLon();
	double alt = service.getSummaryAlt();
	double dist = service.getSummaryDist();
	service.setSummaryData(ts, max, avg, state, length, lat, lon, alt, dist);
	}
    }
