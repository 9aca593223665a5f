package com.pririvia.co.re.scoring;

import static org.junit.Assert.assertEquals;

import com.pririvia.app.config.DrivingConfig;

import org.junit.Test;

/**
 * The rules the trip scores rest on, with the default config's percentile tables and weights
 * loaded as TripRecorder loads them: an event rate ranks 1 to 100 on a falling table (city
 * tables for the share of samples under 50 mph, highway tables for the rest), and the ranks are
 * weighted into the driving and the gas score.
 */
public class RecScoringTest {

    private static PercentileTracker tracker() {
        DrivingConfig c = new DrivingConfig();
        PercentileTracker p = new PercentileTracker();
        p.reset();
        float[][] t = {c.getAccScoreCityTable(), c.getAccScoreHiwayTable(), c.getBrkScoreCityTable(),
                c.getBrkScoreHiwayTable(), c.getCrnScoreCityTable(), c.getCrnScoreHiwayTable(),
                c.getExSpeedScoreCityTable(), c.getExSpeedScoreHiwayTable(), c.getLowSpeedScoreCityTable(),
                c.getLowSpeedScoreHiwayTable()};
        for (int i = 0; i < 100; i++) {
            p.setAccelCityTableValue(i, t[0][i]);
            p.setAccelHighwayTableValue(i, t[1][i]);
            p.setBrakeCityTableValue(i, t[2][i]);
            p.setBrakeHighwayTableValue(i, t[3][i]);
            p.setCornerCityTableValue(i, t[4][i]);
            p.setCornerHighwayTableValue(i, t[5][i]);
            p.setSpeedingCityTableValue(i, t[6][i]);
            p.setSpeedingHighwayTableValue(i, t[7][i]);
            p.setLowSpeedCityTableValue(i, t[8][i]);
            p.setLowSpeedHighwayTableValue(i, t[9][i]);
        }
        p.setAccelSafetyWeightHighway(c.getAccScoreSafetyWeightHighway());
        p.setBrakeSafetyWeightHighway(c.getBrkScoreSafetyWeightHighway());
        p.setCornerSafetyWeightHighway(c.getCrnScoreSafetyWeightHighway());
        p.setSpeedingSafetyWeightHighway(c.getExSpeedScoreSafetyWeightHighway());
        p.setLowSpeedSafetyWeightHighway(c.getLowSpeedScoreSafetyWeightHighway());
        p.setAccelSafetyWeightCity(c.getAccScoreSafetyWeightCity());
        p.setBrakeSafetyWeightCity(c.getBrkScoreSafetyWeightCity());
        p.setCornerSafetyWeightCity(c.getCrnScoreSafetyWeightCity());
        p.setSpeedingSafetyWeightCity(c.getExSpeedScoreSafetyWeightCity());
        p.setLowSpeedSafetyWeightCity(c.getLowSpeedScoreSafetyWeightCity());
        p.setAccelGasWeight(c.getAccScoreGasWeight());
        p.setBrakeGasWeight(c.getBrkScoreGasWeight());
        p.setCornerGasWeight(c.getCrnScoreGasWeight());
        p.setSpeedingGasWeight(c.getExSpeedScoreGasWeight());
        p.setLowSpeedGasWeight(c.getLowSpeedScoreGasWeight());
        return p;
    }

    @Test
    public void ranksEventRatesOnTheTablesAndWeighsTheRanks() {
        PercentileTracker p = tracker();
        // 1.23 miles: no acceleration, one hard brake, the one GPS corner confirmed, no
        // speeding, 27 of 175 s slow.
        p.setDistanceMiles(1.23f);
        p.setBrakeHits(1);
        p.setCornerHits(1);
        p.setCornerCandidates(1);
        p.setDurationSeconds(175);
        p.setLowSpeedSeconds(27);

        p.setCityWeight(1);
        p.setHighwayWeight(0);
        assertEquals(100, p.getBlendedAccelPercentile()); // a rate at or below the last entry
        assertEquals(10, p.getBlendedBrakePercentile()); // 81 per 100 miles: first entry below is the 10th
        assertEquals(20, p.getBlendedCornerPercentile()); // 100 % confirmed
        assertEquals(78, p.getBlendedLowSpeedPercentile());
        // City weights: 0.3 accel, 0.3 brake, 0.2 corner, 0.2 speeding.
        assertEquals(57, p.getOverallScore());
        // Gas weights: 0.2 accel, 0.3 speeding, 0.5 low speed.
        assertEquals(89, p.getGasScore());

        p.setCityWeight(0);
        p.setHighwayWeight(1);
        assertEquals(15, p.getBlendedBrakePercentile());
        // Highway weights: 0.15 accel, 0.15 brake, 0.7 speeding.
        assertEquals(87, p.getOverallScore());

        p.setCityWeight(0.5f);
        p.setHighwayWeight(0.5f);
        assertEquals(12, p.getBlendedBrakePercentile());
        assertEquals(72, p.getOverallScore());

        // A rate at or above the first entry ranks lowest.
        p.setDistanceMiles(1);
        p.setBrakeHits(3);
        assertEquals(1, p.getBlendedBrakePercentile());
    }
}
