/*
 * Lets Android rebuild TipsRequest objects from a Parcel through that class's Parcel constructor,
 * and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class TipsRequestCreator implements Parcelable.Creator<TipsRequest> {

    @Override
    public TipsRequest createFromParcel(Parcel source) {
        return new TipsRequest(source);
    }

    @Override
    public TipsRequest[] newArray(int size) {
        return new TipsRequest[size];
    }

}
