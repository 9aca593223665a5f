/*
 * Wraps a location JSON string with device info and the format version and posts it to the
 * configured geolocation URL, storing the outcome as a SimpleStatusResponse of the geolocation
 * type. buildPayload returns null when the location text is null or is not a valid JSON object;
 * doRequest then records status 4 without any network call. A non-200 reply or an IOException
 * yields status 2, and a 200 reply yields status -1 followed by parsing of the body.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.io.network.light.request.SimpleStatusResponse;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class GeolocationRequest extends BaseRequest {
	private static final String logTag = GeolocationRequest.class.getCanonicalName();
	
	/**
	 * This is the only field written to a Parcel and the only one compared in equals beyond the
	 * base checks.
	 */
	private String locationJson;

	public GeolocationRequest(final String locationJson) {
		super(GEOLOCATION_REQUEST_TYPE, REQUEST_PRIORITY_HIGH, false, true);
		this.locationJson = locationJson;
	}
	
	public GeolocationRequest(Parcel in) {
		super(in);
		locationJson = in.readString();
	}

	private String buildPayload() {
		String jsonString = null;
		
		if ( locationJson != null ) {
			Map<String, Object> map = new HashMap<String, Object>();

			JSONObject loc;
			try {
				// The text is parsed first, so malformed location JSON fails before any device
				// info is gathered.
				loc = new JSONObject(locationJson);
				map.put("phoneData", AppUtils.getDeviceInfo());
				map.put("format_ver", AppController.getInstance().getComponents().getCallbacks().getFormatVersion());
				map.put("geoLocationData", loc);
				  
			} catch (JSONException e) {
				e.printStackTrace();
				return jsonString;
			}
			jsonString = JSONValue.toJSONString(map);
		}

		return jsonString;
	}
	
	@Override
	public void generateFailedResponse() {
		response = new SimpleStatusResponse(GEOLOCATION_REQUEST_TYPE, 2);
	}
	
	@Override
	public void doRequest() {
		String payload = buildPayload();

		if ( payload == null ) {
			response = new SimpleStatusResponse(GEOLOCATION_REQUEST_TYPE, 4);
			return;
		}
		
		try {
			HttpResponse httpResponse = uploadData(AppController.getInstance().getComponents().getSettings().getGeolocationUrl(), payload, DEFAULT_REQUEST_TIMEOUT);

			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				response = new SimpleStatusResponse(GEOLOCATION_REQUEST_TYPE, 2);
			}
			else {
				String txt = readResponse(httpResponse);				
				
				response = new SimpleStatusResponse(GEOLOCATION_REQUEST_TYPE, -1);
				response.parseBody(txt);
			}
		} catch (IOException e) {
			e.printStackTrace();
			response = new SimpleStatusResponse(GEOLOCATION_REQUEST_TYPE, 2);
		}	
	}
	
	@Override
	public boolean equals(Object o){
		// Null-aware comparison: if both locations are null the requests match, if only one is
		// null they do not, and otherwise the strings must be equal.
		if(o != null && super.equals(o)) {
			GeolocationRequest other = (GeolocationRequest)o;
			if (other.locationJson != null) {
				return ((GeolocationRequest)o).locationJson.equals(locationJson);	
			} 
			return locationJson == null;
		}

		return false;
		
	}
	

// implement Parcelable interface
    public static final Parcelable.Creator<GeolocationRequest> CREATOR = new GeolocationRequestCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(locationJson);
	}
}
