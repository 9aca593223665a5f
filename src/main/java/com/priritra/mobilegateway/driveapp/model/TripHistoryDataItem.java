/*
 * Holds one trip history row: the score, start time, duration and distance, plus the kind of trip,
 * built either from a full trip or from a database cursor.
 */
package com.priritra.mobilegateway.driveapp.model;

import android.database.Cursor;

import com.pririvia.v3.model.BaseTripData;
import com.pririvia.v3.model.TripHistory;

public class TripHistoryDataItem extends TripHistory {

    private float distance;
    private BaseTripData.UserRole role = BaseTripData.UserRole.driver;

    public TripHistoryDataItem(int mainScore, long startTime, long duration, double distance, BaseTripData.UserRole role) {
        super(mainScore, startTime, duration, distance);
        this.distance = (float)distance;
        this.role = role;
    }

    /**
     * Only the base class reads the cursor, so this path keeps distance at 0.0 and role at driver.
     */
    public TripHistoryDataItem(Cursor cursor) {
        super(cursor);
    }

    public float getDistance() {
        return distance;
    }

    public BaseTripData.UserRole getRole() {
        // A null role is replaced with driver and stored, so later calls return it directly.
        if (role == null) {
            role = BaseTripData.UserRole.driver;
        }
        return role;
    }

    public void setRole(BaseTripData.UserRole role) {
        this.role = role;
    }
}
