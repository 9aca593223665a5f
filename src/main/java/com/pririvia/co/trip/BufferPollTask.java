/*
 * Drives a trip replay one sample per run. A non-null next sample goes to handleLocation as a
 * Location. The task then reposts itself on the main handler 1000 ms later, or sets replayFinished
 * once the source has no more samples.
 */
package com.pririvia.co.trip;

class BufferPollTask implements Runnable {

    final TripRecorderService service;

    BufferPollTask(TripRecorderService recorderService) {
        service = recorderService;
    }

    @Override
    public void run() {
        // A null sample is skipped, but the hasNext check below still runs, so the replay keeps
        // stepping past it.
        TripRecorderService.TripDataSource.TripSample originalSample = service.dataSource.nextSample();
        if( originalSample != null ) {
            service.handleLocation( originalSample.toLocation() );
        }

        if( !service.dataSource.hasNext() ) {
            service.replayFinished = true;
        } else {
            service.mainHandler.postDelayed( this, 1000L );
        }
    }
}
