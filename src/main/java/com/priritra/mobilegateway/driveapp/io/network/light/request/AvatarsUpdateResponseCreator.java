/*
 * Lets Android rebuild AvatarsUpdateResponse objects from a Parcel by passing it to that class's
 * Parcel constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class AvatarsUpdateResponseCreator
        implements Parcelable.Creator<AvatarsUpdateResponse> {

    @Override
    public AvatarsUpdateResponse createFromParcel(Parcel source) {
        return new AvatarsUpdateResponse(source);
    }

    @Override
    public AvatarsUpdateResponse[] newArray(int size) {
        return new AvatarsUpdateResponse[size];
    }

}
