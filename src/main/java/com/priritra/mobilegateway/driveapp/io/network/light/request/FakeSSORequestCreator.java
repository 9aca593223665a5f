/*
 * Lets Android rebuild FakeSSORequest objects from a Parcel through that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class FakeSSORequestCreator implements Parcelable.Creator<FakeSSORequest> {

    @Override
    public FakeSSORequest createFromParcel(Parcel source) {
        return new FakeSSORequest(source);
    }

    @Override
    public FakeSSORequest[] newArray(int size) {
        return new FakeSSORequest[size];
    }

}
