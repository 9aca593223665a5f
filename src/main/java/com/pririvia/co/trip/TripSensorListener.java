package com.pririvia.co.trip;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

/**
 * Feeds events into sensorBuffer at most once per sampleIntervalMs. The first event is timed at
 * the uptime since startUptime; later events add the ms since that first event.
 */
class TripSensorListener implements SensorEventListener {

    final TripRecorderService service;

    TripSensorListener(TripRecorderService recorderService) {
        service = recorderService;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (service.sensorBuffer != null) {
            long time = 0;
            // lastEventTimestamp 0 marks the first event.
            if (service.lastEventTimestamp == 0) {
                service.timeOffset = (SystemClock.uptimeMillis() - service.startUptime);
                time = service.timeOffset;
                service.firstEventTimestamp = event.timestamp;
            } else {
                long timeDifference1 = (event.timestamp - service.lastEventTimestamp) / 1000000L;
                // The gap is measured from the last accepted event, because dropped events return
                // before lastEventTimestamp is updated.
                if( timeDifference1 < service.sampleIntervalMs ) {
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

            // In replay mode the values come from the data source at replayTime, but the time is
            // still taken from the live event. By this point lastEventTimestamp already holds this
            // event's timestamp.
            if( service.replayEnabled ) {
                TripRecorderService.TripDataSource.TimedVector timedVector = service.dataSource.getVector(service.replayTime);
                long timeDifference1 = (timedVector.timestamp - service.lastEventTimestamp) / 1000000L;
                if( timeDifference1 < service.sampleIntervalMs ) {
                    return;
                }

                long timeDifference = (event.timestamp - service.firstEventTimestamp) / 1000000L;
                if ( timeDifference < 0L ) {
                }

                xyz = service.copyArray( timedVector.values );
            }

            // Each sample goes into the buffer before evaluateBuffer and recordBuffer see it.
            service.addSensorSample( service.sensorBuffer, time, service.scaleValue(xyz[0]), service.scaleValue(xyz[1]), service.scaleValue(xyz[2]) );
            service.evaluateBuffer( service.sensorBuffer );
            service.recordBuffer( service.sensorBuffer );
        }
    }
}
