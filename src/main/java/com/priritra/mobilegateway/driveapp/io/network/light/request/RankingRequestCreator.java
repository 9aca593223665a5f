/*
 * Lets Android rebuild RankingRequest objects from a Parcel through that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class RankingRequestCreator implements Parcelable.Creator<RankingRequest> {

    @Override
    public RankingRequest createFromParcel(Parcel source) {
        return new RankingRequest(source);
    }

    @Override
    public RankingRequest[] newArray(int size) {
        return new RankingRequest[size];
    }

}
