/*
 * Lets Android rebuild RankingResponse objects from a Parcel through that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class RankingResponseCreator
        implements Parcelable.Creator<RankingResponse> {
    @Override
    public RankingResponse createFromParcel(Parcel source) {
        return new RankingResponse(source);
    }

    @Override
    public RankingResponse[] newArray(int size) {
        return new RankingResponse[size];
    }
}
