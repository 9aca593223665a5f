package com.priritra.mobilegateway.driveapp.gateway.data;

import java.util.List;

public class TripSummary {

    private String title;
    private List<IconEntry> items;
    private String date;
    private float miles;
    private float greenMiles;
    private int tripCount;
    private TripRecord trip;

    /**
     * trip and items stay null until setTrip and setItems are called.
     */
    public TripSummary(float miles, float greenMiles, int count, String date, String title) {
        this.miles = miles;
        this.greenMiles = greenMiles;
        this.tripCount = count;
        this.date = date;
        this.title = title;
    }

    /**
     * Stores the reference as given. Nothing is copied.
     */
    public void setTrip(TripRecord t) { trip = t; }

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

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
