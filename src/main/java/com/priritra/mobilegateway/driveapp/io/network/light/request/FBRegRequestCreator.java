/*
 * Lets Android rebuild FBRegRequest objects from a Parcel through that class's Parcel constructor,
 * and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class FBRegRequestCreator implements Parcelable.Creator<FBRegRequest> {

    @Override
    public FBRegRequest createFromParcel(Parcel source) {
        return new FBRegRequest(source);
    }

    @Override
    public FBRegRequest[] newArray(int size) {
        return new FBRegRequest[size];
    }

}
