/*
 * Lets Android rebuild FBRegResponse objects from a Parcel through that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class FBRegResponseCreator
        implements Parcelable.Creator<FBRegResponse> {

    @Override
    public FBRegResponse createFromParcel(Parcel source) {
        return new FBRegResponse(source);
    }

    @Override
    public FBRegResponse[] newArray(int size) {
        return new FBRegResponse[size];
    }

}
