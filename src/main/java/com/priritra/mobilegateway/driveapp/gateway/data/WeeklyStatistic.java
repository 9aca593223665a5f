/*
 * Keeps the DailyStatistic records of the last seven days plus cached totals of miles, green miles
 * and trips. update adds a trip to today's record, then calls verify, which drops the days isOld
 * flags and rebuilds the totals from the days that remain.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * driver statistics per week
 */
public class WeeklyStatistic {

    private float miles;
    private float greens;
    private int tripsCount;

    private ArrayList<DailyStatistic> days = new ArrayList<DailyStatistic>();

    public WeeklyStatistic() {
        miles = 0;
        greens = 0;
        tripsCount = 0;
    }

    /**
     * Finds today's record by day of year or creates it. A trip on day 100, with records for days
     * 92 and 99, leaves days 99 and 100 after verify drops day 92.
     */
    public void update(float addedMiles, float addedGreenMiles) {
        boolean found = false;
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        for (DailyStatistic d : days) {
            if (d.getDayNum() == today) { 
                d.update(addedMiles, addedGreenMiles);
                found = true;
                break;
            }
        }
        if (!found) {
            DailyStatistic newDay = new DailyStatistic();
            newDay.update(addedMiles, addedGreenMiles);
            days.add(newDay);
        }
        verify(true);
    }

    public boolean verify(boolean refresh) {
        boolean res = false;
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        
        {
            // Old days are gathered first and removed after the loop, because removing from an
            // ArrayList while a for-each loop walks it throws ConcurrentModificationException.
            ArrayList<DailyStatistic> remove = new ArrayList<DailyStatistic>(days.size());

            for (DailyStatistic d : days) {
                if (d.isOld(today)) {
                    remove.add(d);
                }
            }

            // Totals are rebuilt when refresh is requested or when a day was dropped, and the
            // method returns true exactly then.
            if (refresh || (remove.size() != 0)) {

                for (DailyStatistic r : remove) {
                    days.remove(r);
                }

                res = true;

                {
                    greens = 0;
                    tripsCount = 0;
                    miles = 0;

                    for (DailyStatistic d : days) {
                        miles += d.getMiles();
                        greens += d.getGreenMiles();
                        tripsCount += d.getTripsCount();
                    }
                }
            }
        }

        return res;
    }

    public float getMiles() {
        return miles;
    }

    public float getGreens() {
        return greens;
    }

    public int getTripsCount() {
        return tripsCount;
    }

}
