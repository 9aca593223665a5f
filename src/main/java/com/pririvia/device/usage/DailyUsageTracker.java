/*
 * Credits elapsed time between calls to calendar days, keyed by day of year and capped at 30 days.
 * recordUsage gets a singleton, loaded from storage or created, and passes it each timestamp. A
 * gap shorter than the configured default gap delta only advances the last timestamp; a longer gap
 * is added as usage and split at midnight boundaries. Updates are skipped unless several device
 * conditions hold, and every update that gets past them saves the whole object back to storage.
 */
package com.pririvia.device.usage;

import android.content.Context;

import com.pririvia.ResourceIds;
import com.pririvia.app.AppController;
import com.pririvia.device.DeviceInfo;
import com.pririvia.io.network.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class DailyUsageTracker {
    private static DailyUsageTracker instance;
    private long lastTimestamp;
    /**
     * Transient; update recreates it whenever it is null, as after the object is loaded from
     * storage.
     */
    private transient Calendar calendar;
    private transient SimpleDateFormat dateFormat;

    /*
    key - day of the year, between 1 and 365/366
    value - usage time in milliseconds
     */

    private LinkedHashMap<Integer, Integer> usageByDay;

    public DailyUsageTracker() {
        dateFormat = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
        lastTimestamp = System.currentTimeMillis();
        usageByDay = new LinkedHashMap<>();
    }

    /**
     * The first call prefers the stored profile; synchronization ensures concurrent first calls
     * end up with one instance.
     */
    private static synchronized DailyUsageTracker getInstance() {
        if (instance == null) {
            instance = AppController.getInstance().getComponents().getStorage().getProfile();

            if (instance == null) {
                instance = new DailyUsageTracker();
            }
        }

        return instance;
    }

    public static void recordUsage(Context ctx, long timestamp) {
        getInstance().update(ctx, timestamp);
    }

    public synchronized void update(Context ctx, long nextTimestamp) {
        // Nothing is recorded or saved unless the callbacks report active, the battery is above
        // 10%, and mobile data, Wi-Fi and GPS are all on.
        if (!AppController.getInstance().getComponents().getCallbacks().isActive(ctx) ||
                DeviceInfo.getBatteryLevel(ctx) <= 10 || !NetworkUtils.isMobileDataEnabled(ctx) ||
                !NetworkUtils.isWifiEnabled(ctx.getApplicationContext()) ||
                !DeviceInfo.isGpsEnabled(ctx)) {
            return;
        }

        int defGapDeltaMins = ctx.getResources().getInteger(ResourceIds.DimenIds.default_gap_delta_mins);

        // Example with a 5-minute delta: calls at 10:00 and 10:03 only move lastTimestamp, and a
        // following call at 10:20 credits the full 17 minutes.
        if (nextTimestamp - lastTimestamp < 60 * 1000 * defGapDeltaMins) {
            lastTimestamp = nextTimestamp;
        } else {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }

            if (usageByDay == null) {
                usageByDay = new LinkedHashMap<>();
            }

            calendar.setTime(new Date(nextTimestamp));
            int nextDayInYear = calendar.get(Calendar.DAY_OF_YEAR);
            int nextYear = calendar.get(Calendar.YEAR);

            calendar.setTime(new Date(lastTimestamp));

            int lastDayInYear = calendar.get(Calendar.DAY_OF_YEAR);
            int lastYear = calendar.get(Calendar.YEAR);

            // The int cast holds gaps of up to about 24.8 days of milliseconds.
            int timeDiff = (int) (nextTimestamp - lastTimestamp);

            // On a year change the target day's entry from the previous year is removed first, so
            // day 5 of the new year does not add onto last year's day 5.
            if (nextYear != lastYear) {
                usageByDay.remove(nextDayInYear);
            }

            if (nextDayInYear == lastDayInYear) {
                addUsage(nextDayInYear, timeDiff);
            } else {
                long lastDateTimestamp = lastTimestamp;

                // Walks day by day from the last timestamp's day, crediting each day up to
                // 23:59:59 and starting the next at midnight. Example: 23:00 to 01:00 the next day
                // credits about 59m59s to the first day and 60 minutes to the second.
                while (calendar.get(Calendar.DAY_OF_YEAR) != nextDayInYear) {
                    lastDayInYear = calendar.get(Calendar.DAY_OF_YEAR);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);

                    addUsage(lastDayInYear, (int) (calendar.getTimeInMillis() - lastDateTimestamp));
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);

                    lastDateTimestamp = calendar.getTimeInMillis();
                }

                addUsage(nextDayInYear, (int) (nextTimestamp - lastDateTimestamp));
            }

            lastTimestamp = nextTimestamp;
        }

        // LinkedHashMap keeps insertion order, so the earliest-inserted days are evicted first
        // until 30 remain.
        while (usageByDay.size() > 30) {
            usageByDay.remove(usageByDay.keySet().iterator().next());
        }

        AppController.getInstance().getComponents().getStorage().setProfile(this);
    }

    private void addUsage(int dayInYear, int timeDiff) {
        // The first credit for a day starts its total; later credits add to it.
        if (usageByDay.get(dayInYear) == null) {
            usageByDay.put(dayInYear, timeDiff);
        } else {
            usageByDay.put(dayInYear, usageByDay.get(dayInYear) + timeDiff);
        }
    }
}
