/*
 * Holds one circular geofence (id, center, radius, expiration, transition types) and builds a Play
 * Services Geofence from it. Equality and hashing use the id alone. The LatLng point is transient,
 * so serializers that honour the modifier skip it, and getPoint rebuilds it on first use.
 */
package com.pririvia.geo;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

public class GWrapper
{
    private String id;
    private double longitude;
    private double latitude;
    private float radius;
    private long expiration;
    private int transition;

    private transient LatLng point;

    private GWrapper()
    {
    }

    public GWrapper(String aId, double aLongitude, double aLatitude, float aRadius, long aExpiration, int aTransition)
    {
        id = aId;
        longitude = aLongitude;
        latitude = aLatitude;
        radius = aRadius;
        expiration = aExpiration;
        transition = aTransition;
    }

    public LatLng getPoint()
    {
        if (point == null)
        {
            // LatLng takes latitude first, while this class's constructor takes longitude first.
            point = new LatLng(latitude, longitude);
        }

        return point;
    }

    public String getId()
    {
        return id;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public float getRadius()
    {
        return radius;
    }

    public long getExpiration()
    {
        return expiration;
    }

    public int getTransition()
    {
        return transition;
    }

    public Geofence toGeofence()
    {
        // The circular region also takes latitude before longitude; expiration is passed as a
        // duration in milliseconds and transition as the bitmask of transition types to watch.
        return new Geofence.Builder().setTransitionTypes(getTransition()).setCircularRegion(latitude, longitude, radius).setExpirationDuration(expiration).setRequestId(id).build();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof GWrapper && ((GWrapper) o).getId().equals(id);
    }

    @Override
    public int hashCode()
    {
        // Built from the id alone, as equals compares ids alone.
        return id.hashCode();
    }
}
