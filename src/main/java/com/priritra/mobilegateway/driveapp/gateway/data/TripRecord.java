/*
 * Record of one trip: distance, duration, start time, a tip, the user's role and a map of scores,
 * with only the role changeable afterwards. The per-type score getters read the map through
 * scoreOf, which uses each ScoreType's ordinal as the key.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

import com.pririvia.v3.model.BaseTripData;

import java.util.HashMap;

public class TripRecord {

    /**
     * Declaration order defines the map keys: score_main is 0, score_accel 1, score_brake 2,
     * score_speed 3 and score_corner 4. Reordering or inserting constants changes which score each
     * getter returns.
     */
    public enum ScoreType {
        score_main, score_accel, score_brake, score_speed, score_corner
    }

    private String tip;
    private float distance;

    private long duration;
    private long startTime;
    private BaseTripData.UserRole role;
    private HashMap<Integer, Integer> scores;

    /**
     * Keeps the given score map itself rather than a copy, so later changes by the caller show
     * through the getters; a null map makes every score -1.
     */
    public TripRecord(float distance, long duration, long startTime, HashMap<Integer, Integer> tripScores, String tip, BaseTripData.UserRole role) {
        this.distance = distance;
        this.duration = duration;
        this.startTime = startTime;
        scores = tripScores;
        this.tip = tip;
        this.role = role;
    }

    public BaseTripData.UserRole getRole() {
        return role;
    }

    public void setRole(BaseTripData.UserRole role) {
        this.role = role;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTip() {
        return tip;
    }

    public int getMainScore() {
        return scoreOf(ScoreType.score_main);
    }

    public int getAccelScore() {
        return scoreOf(ScoreType.score_accel);
    }

    public int getBrakeScore() {
        return scoreOf(ScoreType.score_brake);
    }

    public int getSpeedScore() {
        return scoreOf(ScoreType.score_speed);
    }

    public int getCornerScore() {
        return scoreOf(ScoreType.score_corner);
    }

    // scores are keyed by the ordinal of the score type; -1 when missing
    private int scoreOf(ScoreType key) {
        return ((scores == null) || !scores.containsKey(key.ordinal()))
                ? -1 : scores.get(key.ordinal());
    }
}
