/*
 * Parcelable creator that rebuilds TripUpdateRequest objects from a Parcel and allocates arrays
 * for them; the untyped interface methods forward to the typed readRequest and createRequestArray.
 */
package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class TripUpdateRequestCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readRequest(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createRequestArray(size);
    }

    public TripUpdateRequest readRequest(Parcel parcel) {
        return new TripUpdateRequest(parcel);
    }

    public TripUpdateRequest[] createRequestArray(int size) {
        return new TripUpdateRequest[size];
    }
}
