package com.pririvia.co.trip;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

/**
 * Feeds events into the accel detector at most once per gyroSamplePeriod ms. The first event is timed at
 * the uptime since startUptime; later events add the ms since that first event.
 */
class TripSensorListener implements SensorEventListener {

    final TripRecorderService service;
    // Data source timestamp (ns) of the last accepted replay sample
    private long lastReplayTimestamp;

    TripSensorListener(TripRecorderService recorderService) {
        service = recorderService;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (service.accelDetector != null) {
            long time = 0;
            // lastEventTimestamp 0 marks the first event.
            if (service.lastEventTimestamp == 0) {
                service.timeOffset = (SystemClock.uptimeMillis() - service.startUptime);
                time = service.timeOffset;
                service.firstEventTimestamp = event.timestamp;
            } else {
                long sinceLastMs = (event.timestamp - service.lastEventTimestamp) / 1000000L;
                // The gap is measured from the last accepted event, because dropped events return
                // before lastEventTimestamp is updated.
                if( sinceLastMs < service.gyroSamplePeriod ) {
                    return;
                }

                long timeDifference = (event.timestamp - service.firstEventTimestamp) / 1000000L;
                if ( timeDifference < 0L ) {
                    timeDifference = 0L;
                }
                time = service.timeOffset + timeDifference;
            }

            service.lastEventTimestamp = event.timestamp;

            float[] xyz = service.copyArray(event.values);

            // In replay mode the values come from the data source (createVector), but the time is
            // still taken from the live event. The data source's own timestamps are throttled
            // against the last accepted replay sample, not against the live clock.
            if( service.replayMode ) {
                TripRecorderService.TripDataSource.TimedVector timedVector = service.dataSource.createVector(service.replayMode);
                long sinceLastMs = (timedVector.timestamp - lastReplayTimestamp) / 1000000L;
                if( sinceLastMs < service.gyroSamplePeriod ) {
                    return;
                }
                lastReplayTimestamp = timedVector.timestamp;

                xyz = service.copyArray( timedVector.values );
            }

            // Each sample goes into the detector before computeAccelBrake and computeBrakeEvent see it.
            service.feedAccel( service.accelDetector, time, service.toG(xyz[0]), service.toG(xyz[1]), service.toG(xyz[2]) );
            service.computeAccelBrake( service.accelDetector );
            service.computeBrakeEvent( service.accelDetector );
        }
    }
}
