package com.pririvia.v3.model;

/**
 * One driving event of a trip, as BaseTripData.fillWithEvents reads it from the recorder's event
 * list. The type is the code the events are grouped by: 1 accel, 2 brake, 3 corner, 4 speeding.
 * Speeding events carry no magnitude.
 */
public class TripEvent {

    private int type;
    private long timestamp;
    private int severity;
    private int speed;
    private double magnitude;
    private double[] location;

    public TripEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Epoch milliseconds, at one-second resolution.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    /**
     * Whole mph.
     */
    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setMagnitude(double magnitude) {
        this.magnitude = magnitude;
    }

    /**
     * [latitude, longitude]
     */
    public void setLocation(double[] location) {
        this.location = location;
    }
}
