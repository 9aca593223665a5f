/*
 * Lets Android rebuild FeedbackRequest objects from a Parcel through that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedbackRequestCreator
        implements Parcelable.Creator<FeedbackRequest> {

    @Override
    public FeedbackRequest createFromParcel(Parcel source) {
        return new FeedbackRequest(source);
    }

    @Override
    public FeedbackRequest[] newArray(int size) {
        return new FeedbackRequest[size];
    }

}
