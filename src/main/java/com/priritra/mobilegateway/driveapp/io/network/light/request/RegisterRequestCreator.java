/*
 * Lets Android rebuild RegisterRequest objects from a Parcel through that class's Parcel
 * constructor, and allocate arrays of a given size.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class RegisterRequestCreator
        implements Parcelable.Creator<RegisterRequest> {

    @Override
    public RegisterRequest createFromParcel(Parcel source) {
        return new RegisterRequest(source);
    }

    @Override
    public RegisterRequest[] newArray(int size) {
        return new RegisterRequest[size];
    }
}
