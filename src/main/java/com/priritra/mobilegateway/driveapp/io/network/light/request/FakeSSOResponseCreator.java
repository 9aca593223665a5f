/*
 * Lets Android rebuild FakeSSOResponse objects from a Parcel through that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class FakeSSOResponseCreator
        implements Parcelable.Creator<FakeSSOResponse> {

    @Override
    public FakeSSOResponse createFromParcel(Parcel source) {
        return new FakeSSOResponse(source);
    }

    @Override
    public FakeSSOResponse[] newArray(int size) {
        return new FakeSSOResponse[size];
    }

}
