/*
 * Parses a registration reply into a driver id, configuration id, enrollment data and carrier id,
 * exposes them through getters and carries them across a Parcel.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.io.network.light.request.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponse extends BaseResponse {
	private String responseText = "";
	private String enrollmentData; // enrollmentData JSON saved as String
    private int configId;
    private String carrierId;
    private String driverId;
    
    private int configGroup; 
	
	public RegisterResponse(int errorStatus) {
		super(BaseRequest.REGISTRATION_REQUEST_TYPE, errorStatus);
	}

	public RegisterResponse(Parcel in) {
		super(in);
		driverId = in.readString();
		enrollmentData = in.readString();
		configId = in.readInt();
		carrierId = in.readString();
	}

	@Override
	public void parseBody(final String responseBody) {
		try {
			JSONObject json = super.parseJson(responseBody);
			if ( json != null ) {
				// All of "id", "configID", "enrollmentData" with its "ConfigGroup", and
				// "carrierID" are required. The first missing key throws and leaves every later
				// field unset, while fields read earlier keep their values.
				driverId = json.getString("id");
				configId = json.getInt("configID");
				
	            JSONObject enrollmentJson = json.getJSONObject("enrollmentData");
	            
	            configGroup = enrollmentJson.getInt("ConfigGroup");
	            enrollmentData = enrollmentJson.toString();
				
				// carrierID is read as a number and kept as text, so 42 becomes "42".
				carrierId = String.valueOf(json.getInt("carrierID"));
				responseText = responseBody;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public String getEnrollmentData(){
		return enrollmentData;
	}
	
	public String getDriverId(){
		return driverId;
	}
	
	public int getConfigId(){
		return configId;
	}	
		
	public String getCarrierId(){
		return carrierId;
	}
	
	public static final Parcelable.Creator<RegisterResponse> CREATOR = new RegisterResponseCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// configGroup and responseText are not written, so they return to their defaults after a
		// Parcel round trip; the write order must match the Parcel constructor.
		dest.writeString(driverId);
		dest.writeString(enrollmentData);
		dest.writeInt(configId);
		dest.writeString(carrierId);
	}

}
