/*
 * Lets Android rebuild BtChoiceRequest objects from a Parcel by passing it to that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class BtChoiceRequestCreator implements
        Parcelable.Creator<BtChoiceRequest> {

    @Override
    public BtChoiceRequest createFromParcel(Parcel source) {
        return new BtChoiceRequest(source);
    }

    @Override
    public BtChoiceRequest[] newArray(int size) {
        return new BtChoiceRequest[size];
    }

}
