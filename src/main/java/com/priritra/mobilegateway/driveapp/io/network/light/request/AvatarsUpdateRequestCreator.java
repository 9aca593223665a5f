/*
 * Lets Android rebuild AvatarsUpdateRequest objects from a Parcel by passing it to that class's
 * Parcel constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class AvatarsUpdateRequestCreator implements
        Parcelable.Creator<AvatarsUpdateRequest> {

    @Override
    public AvatarsUpdateRequest createFromParcel(Parcel source) {
        return new AvatarsUpdateRequest(source);
    }

    @Override
    public AvatarsUpdateRequest[] newArray(int size) {
        return new AvatarsUpdateRequest[size];
    }

}
