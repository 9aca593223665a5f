/*
 * Lets Android rebuild EnrollmentStatusResponse objects from a Parcel by passing it to that
 * class's Parcel constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class EnrollmentStatusResponseCreator
        implements Parcelable.Creator<EnrollmentStatusResponse> {

    @Override
    public EnrollmentStatusResponse createFromParcel(Parcel source) {
        return new EnrollmentStatusResponse(source);
    }

    @Override
    public EnrollmentStatusResponse[] newArray(int size) {
        return new EnrollmentStatusResponse[size];
    }

}
