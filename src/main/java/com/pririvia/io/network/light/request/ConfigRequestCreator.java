/*
 * Rebuilds ConfigRequest objects from a Parcel by calling its Parcel constructor, as when the
 * service reads the request from its intent; newArray only allocates a typed array.
 */
package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfigRequestCreator implements Parcelable.Creator<ConfigRequest> {

    public ConfigRequest createFromParcel(Parcel source) {
        return createRequest(source);
    }

    public ConfigRequest[] newArray(int size) {
        return newRequestArray(size);
    }

    public ConfigRequest createRequest(Parcel source) {
        return new ConfigRequest(source);
    }

    public ConfigRequest[] newRequestArray(int size) {
        return new ConfigRequest[size];
    }
}
