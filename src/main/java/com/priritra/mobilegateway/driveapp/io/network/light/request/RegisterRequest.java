/*
 * Posts registration data to a caller-given URL and stores a RegisterResponse. buildPayload parses
 * the caller's registration JSON and adds driver data with configuration, the format version and
 * device info to that same object. Caller keys named driverData, format_ver or phoneData are
 * therefore overwritten. doRequest records status 4 when the payload cannot be built, 2 for a
 * non-200 reply or an IOException, and -1 before it parses a 200 body.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.io.network.light.request.BaseRequest;
import org.json.simple.JSONValue;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseRequest {
	private static final String logTag = RegisterRequest.class.getCanonicalName();
	
	private String registrationJson;
	private String registerUrl;

	public RegisterRequest(final String registrationJson, String registerUrl) {
		super(REGISTRATION_REQUEST_TYPE, REQUEST_PRIORITY_URGENT, false, true);
		// Only the URL is checked; a null registrationJson is accepted and later yields status 4
		// without a network call.
		if (null == registerUrl) {
			throw new IllegalArgumentException("reg url can't be null");
		}
		
		this.registrationJson = registrationJson;
		this.registerUrl   = registerUrl;
	}
	
	public RegisterRequest(Parcel in) {
		super(in);
		registrationJson = in.readString();
		registerUrl = in.readString();
	}

	private String buildPayload() {
		String jsonString = null;
		if ( registrationJson != null ) {
			JSONObject jso;
			try {
				// Malformed registration text throws here, and the method returns null, which
				// doRequest turns into status 4.
				jso = new JSONObject(registrationJson);
				jso.put("driverData", DriveHelper.getDriverInfoJsonWithConfig());
				jso.put("format_ver", AppController.getInstance().getComponents().getCallbacks().getFormatVersion());
				jso.put("phoneData", new JSONObject(AppUtils.getDeviceInfo()));
			} catch (JSONException e) {
				e.printStackTrace();
				return jsonString;
			}
			jsonString = JSONValue.toJSONString(jso);
			
		}

		return jsonString;
	}
	
	@Override
	public void generateFailedResponse() {
		response = new RegisterResponse(2);
	}
	
	@Override
	public void doRequest() {
		String payload = buildPayload();
		if ( payload == null ) {
			response = new RegisterResponse(4);
			return;
		}
		
		try {
			HttpResponse httpResponse = uploadData(registerUrl, payload, DEFAULT_REQUEST_TIMEOUT);

			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				response = new RegisterResponse(2);
			}
			else {
				String txt = readResponse(httpResponse);				
				
				response = new RegisterResponse(-1);
				response.parseBody(txt);
			}
		} catch (IOException e) {
			e.printStackTrace();
			response = new RegisterResponse(2);
		}
	}
	
	@Override
	public boolean equals(Object o){
		// Requests match when the base check passes and the registration texts are equal; the URL
		// is not compared.
		if(super.equals(o))
			return ((RegisterRequest)o).registrationJson.equals(registrationJson);
		else
			return false;
	}

// implement Parcelable interface
    public static final Parcelable.Creator<RegisterRequest> CREATOR = new RegisterRequestCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The write order must match the Parcel constructor: registration text, then URL.
		dest.writeString(registrationJson);
		dest.writeString(registerUrl);
	}
}
