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
	synchronized (service.tripLock)
	    {
	    if (!service.tripRunning)
		{
		return;
		}
	    }

	boolean shouldStop = service.manualStop;
	String reason = service.manualStop ? "force stop" : "";

	if (!shouldStop)
	    {
	    // If no force stop requested, check if it's time to auto stop trip.
	    if (System.currentTimeMillis() - service.lastFixTime > 300000L)
		{
		// Auto stop needs both conditions: over 300,000 ms (5 minutes) since the last GPS time,
		// and a zero result from countRecent(300, 15).
		if (service.sampleWindow.countRecent(300, 15) == 0)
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
	    // releaseModels stops the sensors and models only while the trip still counts as running,
	    // so the flag is cleared after it.
	    service.releaseModels();
	    service.tripRunning = false;

	    // A trip with no duration or no speed samples is not ended. The recorder is only reset.
	    if (service.metrics.getDurationSeconds() != 0L && service.metrics.getSpeedHistogramTotal() != 0L)
		{
		service.trailRecorder.trimTail();
		service.eventLog.addEvent(DeviceEventLog.TripEventType.end_trip, 
		    AppController.getInstance().getComponents().getStorage().getBtDeviceData(), 
		    System.currentTimeMillis());
		long tripStart = service.tripRecorder.endTrip(service.routeResult, service.buildTripResult());
		// This is read after endTrip, which runs first.
		service.trailRecorder.miles = service.tripRecorder.miles;
		service.trailRecorder.stop(tripStart, service.metrics.getDurationSeconds());
		if (service.lastLocation != null)
		    {
		    // Log the last known position as the trip's end position.
		    LatLng latlng = new LatLng(service.lastLocation.getLatitude(), service.lastLocation.getLongitude());
		    ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.trip_end_geo_upd, 
			latlng.latitude+","+latlng.longitude);
		    service.startGManipulator(latlng);
		    }
		}
	    else
		{
		service.tripRecorder.reset();
		}
		
	    // The Bluetooth statistics (with this trip counted) are persisted in both branches, before
	    // the debug upload and stopSelf.
	    if (service.btStats != null)
		{
		AppController.getInstance().getComponents().getStorage().setBtStatistics(service.btStats);
		}
	    if (service.tripRecorder.getDebugFileName() != null)
		{
		AppUtils.uploadFile(service.tripRecorder.getDebugFileName(), service.getApplicationContext());
		// The name is cleared after the upload so the same file is not sent again.
		service.tripRecorder.clearDebugFileName();
		}

	    service.stopSelf();
	    }
	}
    }
