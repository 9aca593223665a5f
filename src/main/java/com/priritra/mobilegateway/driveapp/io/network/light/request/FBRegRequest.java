/*
 * Sends Facebook profile JSON to the configured Facebook URL and stores the outcome as an
 * FBRegResponse. doRequest first runs buildPayload, which parses the stored JSON, bundles it with
 * device info and the format version, and records the profile's "id". It then posts the payload
 * and picks a response status from the result. facebookId is filled only as a side effect of
 * buildPayload, so a response made before that step carries a null id. Only facebookJson crosses a
 * Parcel; the id is read again on the next buildPayload.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.io.network.light.request.BaseRequest;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class FBRegRequest extends BaseRequest {
	private static final String logTag = FBRegRequest.class.getCanonicalName();
	
	/**
	 * Raw JSON text, set here only from a Parcel; when it is null, buildPayload returns null and
	 * doRequest records status 4.
	 */
	private String facebookJson;
	private String facebookId;
	
	public FBRegRequest(Parcel in) {
		super(in);
		facebookJson = in.readString();
	}

	private String buildPayload() {
		String jsonString = null;
		
		if ( facebookJson != null ) {
			Map<String, Object> map = new HashMap<String, Object>();

			JSONObject facebookInfo;
			try {
				facebookInfo = new JSONObject(facebookJson);
				map.put("phoneData", AppUtils.getDeviceInfo());
				map.put("format_ver", AppController.getInstance().getComponents().getCallbacks().getFormatVersion());
				map.put("facebook_info", facebookInfo);
				  
				// getString throws JSONException when "id" is missing, which sends control to the
				// catch and yields a null payload even though the map was already filled.
				facebookId = facebookInfo.getString("id");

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
		// Uses facebookId as it stands, so the id is null if buildPayload never ran or failed
		// before reading it.
		response = new FBRegResponse(2, facebookId);
	}
	
	@Override
	public void doRequest() {
		String payload = buildPayload();

		if ( payload == null ) {
			response = new FBRegResponse(4, facebookId);
			return;
		}
		
		try {
			HttpResponse httpResponse = uploadData(AppController.getInstance().getComponents().getSettings().getFacebookUrl(), payload, DEFAULT_REQUEST_TIMEOUT);

			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				response = new FBRegResponse(2, facebookId);
			}
			else {
				String txt = readResponse(httpResponse);				
				
				response = new FBRegResponse(-1, facebookId);
				response.parseBody(txt);
			}
		} catch (IOException e) {
			e.printStackTrace();
			response = new FBRegResponse(2, facebookId);
		}	
	}
	
	@Override
	public boolean equals(Object o){
		if(super.equals(o))
			return TextUtils.equals(((FBRegRequest)o).facebookJson, facebookJson);
		else
			return false;
	}

// implement Parcelable interface
    public static final Parcelable.Creator<FBRegRequest> CREATOR = new FBRegRequestCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(facebookJson);
	}
}
