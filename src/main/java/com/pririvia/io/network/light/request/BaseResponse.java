/*
 * Base of responses sent back to callers: requestType picks the callback in NetworkManager and
 * status holds the outcome, which parseJson derives from the server's status field. Only these two
 * fields are parceled.
 */
package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse implements Parcelable {

    /**
     * Stays -1 until a result is known.
     */
    protected int status = -1;
    protected int requestType;//to tie things together

    public BaseResponse(int requestType, int status) {
        this.requestType = requestType;
        this.status = status;
    }

    public BaseResponse(Parcel parcel) {
        requestType = parcel.readInt();
        status = parcel.readInt();
    }

    protected JSONObject parseJson(String json) throws JSONException {
        JSONObject jsonObject = null;
        //nothing to parse after a network (2) or data (4) error
        if (status != 2 && status != 4 && json != null) {
            jsonObject = new JSONObject(json);

            //analyzing status: server status 0 means failure, any other value success
            String statusStr = jsonObject.getInt("status") + "";

            if (statusStr.equals("0")) {
                status = 3;
            } else {
                status = 1;
            }
        }

        return jsonObject;
    }

    public abstract void parseBody(String json);

    public int getStatus() {
        return status;
    }

    public int getRequestType() {
        return requestType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestType);
        dest.writeInt(status);
    }
}
