package com.pririvia.co.re.scoring;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * How the accelerometer confirms a GPS candidate: the horizontal peak (across gravity, for any
 * position of the phone) in the 5 s before it must reach the threshold, and one event is
 * reported once.
 */
public class RecAccelBrakeTest {

    @Test
    public void confirmsEachHorizontalPeakOverTheThresholdOnce() {
        AccelBrakeDetector a = new AccelBrakeDetector();
        a.setAccThreshold(0.25f);
        a.setBrakeThreshold(0.25f);
        a.setMinGapMsec(5000);
        a.setTimeOffsetMs(1000000);
        // Phone upright: gravity on y. A 0.43 g brake, later a 0.2 g bump and a 0.3 g start, on z.
        for (long t = 100; t <= 14000; t += 100) {
            float z = t > 3000 && t <= 5000 ? -0.43f : t > 8000 && t <= 9000 ? 0.2f : t > 12000 && t <= 13000 ? 0.3f : 0;
            a.addSample(t, 0, 1, z);
        }
        assertEquals(0.43f, a.getBrakeScore(5500), 0.001f);
        assertEquals(1003100, (long) a.applyTimeOffset(a.getEventTime()));
        // The next fix of the same brake finds the same peak.
        assertEquals(0, a.getBrakeScore(6500), 0);
        a.resetEvent(6500);
        assertEquals(0, a.getAccelScore(9500), 0);
        assertEquals(0.3f, a.getAccelScore(13500), 0.01f);
        assertEquals(1, a.getAccelCount());
        assertEquals(1, a.getBrakeCount());
        // Events from the trip's end on are taken off the counts.
        a.removeEventsAfter(12000);
        assertEquals(0, a.getAccelCount());
        assertEquals(1, a.getBrakeCount());
    }
}
