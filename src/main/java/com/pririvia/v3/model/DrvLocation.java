/*
 * A latitude/longitude/altitude point that converts to and from the maps LatLng type and can be
 * written to and read from an Android Parcel. writeToParcel and the Parcel constructor must use
 * the same field order, and CREATOR is the hook through which a Parcel rebuilds instances.
 */
package com.pririvia.v3.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.maps.model.LatLng;

public class DrvLocation implements SafeParcelable {

    private double latitude, longitude, altitude = 0;

    public DrvLocation(double latitude, double longitude, double altitude){
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * LatLng has no altitude, so it is set to 0.
     */
    public DrvLocation(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
        this.altitude = 0;
    }

    /**
     * True only when all three coordinates are exactly 0, as for a point built from LatLng(0, 0).
     */
    public boolean isZero(){
        return latitude == 0 && longitude == 0 && altitude == 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public LatLng toLatLng(){
        return new LatLng(latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: latitude, longitude, altitude.
     */
    public DrvLocation(Parcel in){
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
    }

    public static final Parcelable.Creator<DrvLocation> CREATOR = new DrvLocationCreator();

}
