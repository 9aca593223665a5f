/*
 * Holds the result of a FakeSSORequest: it reads a driver GUID and a message from a successful
 * reply body and carries both across a Parcel.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.io.network.light.request.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FakeSSOResponse extends BaseResponse {
	private String driverGuid, message;

	public FakeSSOResponse(int errorStatus) {
		super(100, errorStatus);
	}
	
	public FakeSSOResponse(Parcel in) {
		super(in);
		driverGuid = in.readString();
		message = in.readString();
	}

	@Override
	public void parseBody(final String responseBody) {
		try {
			JSONObject json = super.parseJson(responseBody);
			if ( json != null ) {
				// Both keys are required. A missing "message" throws after driverGuid is already
				// set, while a missing "driverGUID" leaves both fields null.
				driverGuid = json.getString("driverGUID");
				message = json.getString("message");
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getDriverGuid(){
		return driverGuid;
	}
	
	public static final Parcelable.Creator<FakeSSOResponse> CREATOR = new FakeSSOResponseCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(driverGuid);
		dest.writeString(message);
	}

}
