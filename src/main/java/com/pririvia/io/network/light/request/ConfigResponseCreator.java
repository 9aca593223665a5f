/*
 * Rebuilds ConfigResponse objects from a Parcel through its Parcel constructor whenever a Bundle
 * holding one is unparceled; newArray only allocates a typed array.
 */
package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfigResponseCreator implements Parcelable.Creator<ConfigResponse> {

    public ConfigResponse createFromParcel(Parcel source) {
        return createResponse(source);
    }

    public ConfigResponse[] newArray(int size) {
        return newResponseArray(size);
    }

    public ConfigResponse createResponse(Parcel source) {
        return new ConfigResponse(source);
    }

    public ConfigResponse[] newResponseArray(int size) {
        return new ConfigResponse[size];
    }
}
