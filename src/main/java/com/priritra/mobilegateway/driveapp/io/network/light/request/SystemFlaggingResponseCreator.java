/*
 * Lets Android rebuild SystemFlaggingResponse objects from a Parcel by passing it to that class's
 * Parcel constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class SystemFlaggingResponseCreator implements Parcelable.Creator<SystemFlaggingResponse> {

    @Override
    public SystemFlaggingResponse createFromParcel(Parcel source) {
        return new SystemFlaggingResponse(source);
    }

    @Override
    public SystemFlaggingResponse[] newArray(int size) {
        return new SystemFlaggingResponse[size];
    }

}
