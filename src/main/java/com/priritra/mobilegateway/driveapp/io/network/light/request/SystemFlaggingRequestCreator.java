/*
 * Lets Android rebuild SystemFlaggingRequest objects from a Parcel by passing it to that class's
 * Parcel constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class SystemFlaggingRequestCreator
        implements Parcelable.Creator<SystemFlaggingRequest> {

    @Override
    public SystemFlaggingRequest createFromParcel(Parcel source) {
        return new SystemFlaggingRequest(source);
    }

    @Override
    public SystemFlaggingRequest[] newArray(int size) {
        return new SystemFlaggingRequest[size];
    }

}
