/*
 * Lets Android rebuild TipsResponse objects from a Parcel through that class's Parcel constructor,
 * and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class TipsResponseCreator implements Parcelable.Creator<TipsResponse> {

    @Override
    public TipsResponse createFromParcel(Parcel source) {
        return new TipsResponse(source);
    }

    @Override
    public TipsResponse[] newArray(int size) {
        return new TipsResponse[size];
    }

}
