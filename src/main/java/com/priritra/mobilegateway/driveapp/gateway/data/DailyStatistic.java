/*
 * Accumulates miles, green miles and a trip count for the day of year on which the object was
 * created. Equality and hash use only that day number, so two records for the same day count as
 * one.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

import java.util.Calendar;

/**
 * driver statistics per day
 */
public class DailyStatistic {

    private float miles;
    private float greenMiles;
    private int tripsCount;
    private int dayNum = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    public DailyStatistic() {
        miles = 0;
        greenMiles = 0;
        tripsCount = 0;
    }

    /**
     * Each call counts as exactly one trip.
     */
    public void update(float addedMiles, float addedGreenMiles) {
        miles += addedMiles;
        greenMiles += addedGreenMiles;
        tripsCount += 1;
    }

    @Override
    public boolean equals(Object rhs) {
        return (rhs instanceof DailyStatistic) && ((DailyStatistic) rhs).getDayNum() == dayNum;
    }

    @Override
    public int hashCode() {
        return dayNum;
    }

    public boolean isCurrent() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == dayNum);
    }

    /**
     * Counts days back from today, wrapping at 365: dayNum 360 with today 3 gives 8, which is old,
     * while dayNum 364 with today 2 gives 3.
     */
    public boolean isOld(int today) {
        return (today - dayNum + 365) % 365 >= 7;
    }

    public int getTripsCount() {
        return tripsCount;
    }

    public float getMiles() {
        return miles;
    }

    public float getGreenMiles() {
        return greenMiles;
    }

    public int getDayNum() {
        return dayNum;
    }

}
