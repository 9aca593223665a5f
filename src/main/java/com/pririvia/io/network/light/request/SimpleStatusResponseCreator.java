/*
 * Parcelable creator that rebuilds SimpleStatusResponse objects from a Parcel and allocates arrays
 * for them; the untyped interface methods forward to the typed readResponse and
 * createResponseArray.
 */
package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleStatusResponseCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readResponse(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createResponseArray(size);
    }

    public SimpleStatusResponse readResponse(Parcel parcel) {
        return new SimpleStatusResponse(parcel);
    }

    public SimpleStatusResponse[] createResponseArray(int size) {
        return new SimpleStatusResponse[size];
    }
}
