package com.pririvia.co.trip;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.google.android.gms.maps.model.LatLng;

import java.util.TimerTask;

/**
 * Timer check that ends the trip on a forced stop, or when GPS has gone quiet.
 */
class TripStopTask extends TimerTask
    {
    final TripRecorderService service;

    TripStopTask(TripRecorderService service)
	{
	this.service = service;
	}

    @Override
    public void run()
	{
	// Only the running flag is read under the lock; everything after runs without it.
	synchronized (service.lock)
	    {
	    if (!service.running)
		{
		return;
		}
	    }

	if (service.forceStop)
	    {
	    }

	boolean shouldStop = service.forceStop;
	String reason = service.forceStop ? "force stop" : "";

	if (!shouldStop)
	    {
	    // If no force stop requested, check if it's time to auto stop trip.
	    if (System.currentTimeMillis() - service.lastGpsTime > 300000L)
		{
		// Auto stop needs both conditions: over 300,000 ms (5 minutes) since the last GPS time,
		// and a zero result from countRecent(300, 15).
		if (service.gpsWindow.countRecent(300, 15) == 0)
		    {
		    reason = "by gps";
		    shouldStop = true;
		    }
		}
	    }

	if (shouldStop)
	    {
	    // If auto stop conditions satisfied - stop the trip.
	    ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.trip_stop, reason);
	    service.tripActive = false;
	    service.releaseModels();

	    // A trip with no duration or no speed samples is not ended. The recorder is only reset.
	    if (service.metrics.getDurationSec() != 0L && service.metrics.getTotalSpeedSamples() != 0L)
		{
		service.tripData.getElapsed();
		service.deviceLog.addEvent(DeviceEventLog.TripEventType.end_trip, 
		    AppController.getInstance().getComponents().getContext().getBtDevice(), 
		    System.currentTimeMillis());
		long tripResult = service.recorder.endTrip(service.eventLog, service.buildTripResult());
		// This is read after endTrip, which runs first.
		service.tripData.endTime = service.recorder.miles;
		service.tripData.recordEnd(tripResult, service.metrics.getDurationSec());
		if (service.lastFix != null)
		    {
		    // Log the last known position as the trip's end position.
		    LatLng latlng = new LatLng(service.lastFix.getLatitude(), service.lastFix.getLongitude());
		    ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.trip_end_geo_upd, 
			latlng.latitude+","+latlng.longitude);
		    TripRecorderService.startGManipulator(service, latlng);
		    }
		}
	    else
		{
		service.recorder.reset();
		}
		
	    // The store is persisted in both branches, before the debug upload and stopSelf.
	    AppController.getInstance().getComponents().getStore().persist(service.getApplicationContext());
	    if (service.recorder.getDebugFileName() != null)
		{
		AppUtils.uploadFile(service.recorder.getDebugFileName(), service.getApplicationContext());
		// The name is cleared after the upload so the same file is not sent again.
		service.recorder.clearDebugFileName();
		}

	    service.stopSelf();
	    }
	}
    }
