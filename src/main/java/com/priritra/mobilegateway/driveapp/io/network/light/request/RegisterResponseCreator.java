/*
 * Lets Android rebuild RegisterResponse objects from a Parcel through that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class RegisterResponseCreator
        implements Parcelable.Creator<RegisterResponse> {

    @Override
    public RegisterResponse createFromParcel(Parcel source) {
        return new RegisterResponse(source);
    }

    @Override
    public RegisterResponse[] newArray(int size) {
        return new RegisterResponse[size];
    }
}
