/*
 * Lets Android rebuild EnrollmentStatusRequest objects from a Parcel by passing it to that class's
 * Parcel constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class EnrollmentStatusRequestCreator
        implements Parcelable.Creator<EnrollmentStatusRequest> {

    @Override
    public EnrollmentStatusRequest createFromParcel(Parcel source) {
        return new EnrollmentStatusRequest(source);
    }

    @Override
    public EnrollmentStatusRequest[] newArray(int size) {
        return new EnrollmentStatusRequest[size];
    }

}
