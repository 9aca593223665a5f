/*
 * Rebuilds DrvLocation objects from a Parcel for DrvLocation.CREATOR; the untyped interface
 * methods delegate to typed helpers.
 */
package com.pririvia.v3.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DrvLocationCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return createLocation(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newLocationArray(size);
    }

    public DrvLocation createLocation(Parcel in){
        return new DrvLocation(in);
    }

    public DrvLocation[] newLocationArray(int size){
        return new DrvLocation[size];
    }
}
