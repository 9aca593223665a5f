/*
 * Response that carries only the base status and request type, read from the body by parseJson.
 */
package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

/**
 * Just limited type of response, that only states response status.
 */
public class SimpleStatusResponse extends BaseResponse {

    public SimpleStatusResponse(int requestType, int status) {
        super(requestType, status);
    }

    public SimpleStatusResponse(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void parseBody(String body) {
        // A body that is not JSON or has no integer status leaves status at its constructor value,
        // -1 when TripUpdateRequest creates it.
        try {
            super.parseJson(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SimpleStatusResponse> CREATOR = new SimpleStatusResponseCreator();
}
