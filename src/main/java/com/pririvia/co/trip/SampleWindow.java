package com.pririvia.co.trip;

import java.util.Date;

/**
 * Ring buffer of the last 600 int values, each with its add time in epoch seconds. head is the
 * next slot to write; the newest entry is at head - 1, wrapped.
 */
public class SampleWindow {

    private Object lock = new Object();

    final int CAPACITY = 600;

    int head = 0;
    long[] timestamps = new long[CAPACITY];
    int[] values = new int[CAPACITY];
    boolean initialized= false;
    private int triggerIndex = -1;

    public SampleWindow() {
        reset();
    }

    public void add( int value ) {
        synchronized (lock) {
            if ( !initialized ) reset();
            try {
                long ts = new Date().getTime() / 1000;    // in seconds since the epoch
                timestamps[ head ] = ts;
                values[ head ] = value;
                head++;
                // After 600 adds, the oldest entries are overwritten.
                if ( head >= CAPACITY ) head = 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * @param minlevelToCheckFor
     * @return true if there are four sequential values at or above minlevelToCheckFor going backwards
     */
    public boolean hasSustainedHits( int minlevelToCheckFor ) {
        synchronized (lock) {
            // Scans newest first. It returns true only when the four newest values all reach the level
            // and no trigger is pending; slots never written hold 0. After a trigger it returns false
            // until the newest value drops below the level.
            int  min = head - 1;
            int  z;
            int hits = 0;

            for( int elem = 0; elem < CAPACITY; elem++ ) {
                z = min - elem;
                // head 0 gives -1 here, which wraps to 599.
                if ( z < 0 ) z = z + CAPACITY;
                if ( triggerIndex >= 0 ) {
                    // Already triggered once.  Make sure we are still at or above the trigger level.
                    if ( values[ z ] < minlevelToCheckFor ) {
                        // The current one has fallen below trigger level.  Reset.
                        triggerIndex = -1;
                    }
                    return false;   // We found one last time.  Stop checking for it until we see one or more values below the trigger level.
                }
                if ( values[ z ] < minlevelToCheckFor ) {
                    // Not enough sequential hits; clear the trigger
                    triggerIndex = -1;
                    return false;
                }
                else {
                    hits++;
                    if ( hits == 4 ) {
                        triggerIndex = z;       // 4 in a row is required as a trigger.
                        return true;
                    }
                }
            }

            return false;
        }
    }
    /**
     * @param minlevelToCheckFor
     * @return the number of samples within the last secondsAgo seconds that match/exceed minlevelToCheckFor
     */
    public int countRecent( int secondsAgo, int minlevelToCheckFor ) {
        synchronized (lock) {
            if ( !initialized ) reset();
            int  count = 0;
            int  min = head - 1;
            int  z;

            long now = new Date().getTime() / 1000;
            long recordAge = 0;
            int value = 0;
            try {
                for( int elem = 0; elem < CAPACITY; elem++ ) {
                    z = min - elem;
                    if ( z < 0 ) z = z + CAPACITY;
                    // Unwritten slots hold timestamp 0, far older than any window, so they end the
                    // scan.
                    recordAge = Math.abs(now - timestamps[ z ]);
                    value     = values[ z ];
                    // Stops at the first entry older than the window, so it relies on entries
                    // being added in time order.
                    if ( recordAge > secondsAgo ) return count;
                    if ( value >= minlevelToCheckFor ) count++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return count;
        }
    }

    /**
     * Acts only while initialized is false, that is once; later calls leave the window as it is.
     */
    public void reset() {
        synchronized (lock) {
            if ( !initialized ) {
                head = 0;
                for( int x = 0; x < CAPACITY; x++ ) {
                    timestamps[ x ] = 0;
                    values[ x ] = 0;
                }
                initialized= true;
            }
        }
    }
}
