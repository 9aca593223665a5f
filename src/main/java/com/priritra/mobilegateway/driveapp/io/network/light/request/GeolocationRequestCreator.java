/*
 * Lets Android rebuild GeolocationRequest objects from a Parcel through that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class GeolocationRequestCreator
        implements Parcelable.Creator<GeolocationRequest> {

    @Override
    public GeolocationRequest createFromParcel(Parcel source) {
        return new GeolocationRequest(source);
    }

    @Override
    public GeolocationRequest[] newArray(int size) {
        return new GeolocationRequest[size];
    }

}
