package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse extends BaseResponse {

    private String message;
    private String rawResponse;//raw response body

    public ConfigResponse(int status) {
        super(BaseRequest.CONFIG_REQUEST_TYPE, status);
    }

    @Override
    public void parseBody(String body) {
        JSONObject jsonObject = null;
        try {
            jsonObject = super.parseJson(body);

            // The result of parseJson is discarded and the body is parsed again here to read
            // "message".
            jsonObject = new JSONObject(body);
            message = jsonObject.getString("message");
            if (message == null) {
                message = "absent message";
            }

            // rawResponse is set only after "message" was read. On any JSONException, both fields
            // may stay null. A body whose status could not be read is a data error (4).
            rawResponse = body;
        } catch (JSONException e) {
            if (status == -1) {
                status = 4;
            }
            e.printStackTrace();
        }

    }

    public String getRawResponse() {
        return rawResponse;
    }

    public String getMessage() {
        return message;
    }

    /**
     * message and rawResponse are not parcelled, so an instance rebuilt from a Parcel has both
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ConfigResponse> CREATOR = new ConfigResponseCreator();

    public ConfigResponse(Parcel parcel) {
        super(parcel);
    }
}
