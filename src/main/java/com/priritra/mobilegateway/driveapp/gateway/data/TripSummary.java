/*
 * Value object for a trip summary screen. The constructor fixes the mileage, green mileage, trip
 * count, tip and banner URL, while a trip record and a list of icon entries are attached
 * afterwards through setters.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

import java.util.List;

public class TripSummary {

    private String bannerUrl;
    private List<IconEntry> items;
    private String tip;
    private float miles;
    private float greenMiles;
    private int tripCount;
    private TripRecord trip;

    public TripSummary(float miles, float greenMiles, int count, String tip, String bannerUrl) {
        this.miles = miles;
        this.greenMiles = greenMiles;
        this.tripCount = count;
        this.tip = tip;
        this.bannerUrl = bannerUrl;
    }

    public void setTrip(TripRecord t) { trip = t; }

    /**
     * Stores the caller's list reference as is.
     */
    public void setItems(List<IconEntry> list) {
        items = list;
    }

    public float getMiles() {
        return miles;
    }

    public float getGreenMiles() {
        return greenMiles;
    }

    public int getTripCount() {
        return tripCount;
    }

    public String getTip() {
        return tip;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
