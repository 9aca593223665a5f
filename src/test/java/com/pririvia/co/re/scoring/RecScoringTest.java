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
            p.setTableA1Value(i, t[0][i]);
            p.setTableA0Value(i, t[1][i]);
            p.setTableB1Value(i, t[2][i]);
            p.setTableB0Value(i, t[3][i]);
            p.setTableC1Value(i, t[4][i]);
            p.setTableC0Value(i, t[5][i]);
            p.setTableD1Value(i, t[6][i]);
            p.setTableD0Value(i, t[7][i]);
            p.setTableE1Value(i, t[8][i]);
            p.setTableE0Value(i, t[9][i]);
        }
        p.setScoreWeightB(c.getAccScoreSafetyWeightHighway());
        p.setScoreWeightD(c.getBrkScoreSafetyWeightHighway());
        p.setScoreWeightF(c.getCrnScoreSafetyWeightHighway());
        p.setScoreWeightH(c.getExSpeedScoreSafetyWeightHighway());
        p.setScoreWeightJ(c.getLowSpeedScoreSafetyWeightHighway());
        p.setScoreWeightC(c.getAccScoreSafetyWeightCity());
        p.setScoreWeightE(c.getBrkScoreSafetyWeightCity());
        p.setScoreWeightG(c.getCrnScoreSafetyWeightCity());
        p.setScoreWeightI(c.getExSpeedScoreSafetyWeightCity());
        p.setScoreWeightK(c.getLowSpeedScoreSafetyWeightCity());
        p.setScoreWeightL(c.getAccScoreGasWeight());
        p.setScoreWeightM(c.getBrkScoreGasWeight());
        p.setScoreWeightN(c.getCrnScoreGasWeight());
        p.setScoreWeightO(c.getExSpeedScoreGasWeight());
        p.setScoreWeightP(c.getLowSpeedScoreGasWeight());
        return p;
    }

    @Test
    public void ranksEventRatesOnTheTablesAndWeighsTheRanks() {
        PercentileTracker p = tracker();
        // 1.23 miles: no acceleration, one hard brake, the one GPS corner confirmed, no
        // speeding, 27 of 175 s slow.
        p.setTotalA(1.23f);
        p.setHitsB(1);
        p.setHitsC(1);
        p.setTotalC(1);
        p.setTotalE(175);
        p.setHitsE(27);

        p.setBlendWeight1(1);
        p.setBlendWeight0(0);
        assertEquals(100, p.getBlendedPercentileA()); // a rate at or below the last entry
        assertEquals(10, p.getBlendedPercentileB()); // 81 per 100 miles: first entry below is the 10th
        assertEquals(20, p.getBlendedPercentileC()); // 100 % confirmed
        assertEquals(78, p.getBlendedPercentileE());
        // City weights: 0.3 accel, 0.3 brake, 0.2 corner, 0.2 speeding.
        assertEquals(57, p.getOverallScore());
        // Gas weights: 0.2 accel, 0.3 speeding, 0.5 low speed.
        assertEquals(89, p.getSecondaryScore());

        p.setBlendWeight1(0);
        p.setBlendWeight0(1);
        assertEquals(15, p.getBlendedPercentileB());
        // Highway weights: 0.15 accel, 0.15 brake, 0.7 speeding.
        assertEquals(87, p.getOverallScore());

        p.setBlendWeight1(0.5f);
        p.setBlendWeight0(0.5f);
        assertEquals(12, p.getBlendedPercentileB());
        assertEquals(72, p.getOverallScore());

        // A rate at or above the first entry ranks lowest.
        p.setTotalA(1);
        p.setHitsB(3);
        assertEquals(1, p.getBlendedPercentileB());
    }
}
