/*
 * Posts trip-type data with the device data and format version as JSON to the trip-types URL and
 * stores a SimpleStatusResponse. It is high priority, persistent and single instance, so it waits
 * in the stored queue while offline or unregistered, and a newer update replaces one still queued.
 */
package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.v3.model.TripTypeLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;

public class TripUpdateRequest extends BaseRequest {

    public static final String CLASS_NAME = TripUpdateRequest.class.getCanonicalName();

    /**
     * The log is kept as a JSON string so the request can be parceled and stored with Gson; it is
     * parsed back into a JSONArray only when sent.
     */
    private String tripsJson;

    public TripUpdateRequest(TripTypeLog typeLog) {
        super(TRIP_UPDATE_REQUEST_TYPE, REQUEST_PRIORITY_HIGH, true, true);
        tripsJson = typeLog.toJson().toString();
    }

    @Override
    public void doRequest() {
        String json = encodeParams();
        // Null comes back when there is no trip data or it is not a JSON array; the request then
        // fails with status 4 without a network call.
        if (json == null) {
            this.response = new SimpleStatusResponse(TRIP_UPDATE_REQUEST_TYPE, 4);
        } else {
            try {
                HttpResponse response = uploadData(AppController.getInstance().getComponents().getSettings().getTripTypesUrl(),
                        json, DEFAULT_REQUEST_TIMEOUT);
                // A status other than 200 and any IOException give status 2; otherwise parseBody
                // sets 1 or 3, or leaves -1 if the body has no readable status.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    //handle no OK code
                    this.response = new SimpleStatusResponse(TRIP_UPDATE_REQUEST_TYPE, 2);
                } else {
                    String serverResponse = readResponse(response);
                    this.response = new SimpleStatusResponse(TRIP_UPDATE_REQUEST_TYPE, -1);
                    this.response.parseBody(serverResponse);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.response = new SimpleStatusResponse(TRIP_UPDATE_REQUEST_TYPE, 2);
            }
        }
    }

    private String encodeParams() {

        Map<String, Object> params = new HashMap<String, Object>();

        if (tripsJson != null) {
            try {
                JSONArray array = new JSONArray(tripsJson);
                params.put(MAP_PHONE_DATA_KEY, AppUtils.getDeviceInfo());
                params.put(MAP_FORMAT_VER_KEY, AppController.getInstance().getComponents().getCallbacks().getFormatVersion());
                params.put("tripTypes", array);
                return org.json.simple.JSONValue.toJSONString(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    @Override
    public void generateFailedResponse() {
        response = new SimpleStatusResponse(TRIP_UPDATE_REQUEST_TYPE, 2);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields and read back in the same order by the Parcel constructor.
        dest.writeString(tripsJson);
    }

    public static final Parcelable.Creator<TripUpdateRequest> CREATOR = new TripUpdateRequestCreator();

    public TripUpdateRequest(Parcel parcel) {
        super(parcel);
        tripsJson = parcel.readString();
    }
}
