/*
 * Holds the result of an FBRegRequest: the status the request chose, the Facebook id it sent, and
 * the driver id parsed from a successful reply body.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.io.network.light.request.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FBRegResponse extends BaseResponse {
	private String rawResponse;
	private String facebookId;
	private String driverId;
	

	public FBRegResponse(int errorStatus, String facebookId) {
		super(BaseRequest.FACEBOOK_REG_REQUEST_TYPE, errorStatus);
		this.facebookId = facebookId;
	}
	
	public FBRegResponse(Parcel in) {
		super(in);
		facebookId = in.readString();
		driverId = in.readString();
	}

	@Override
	public void parseBody(final String responseBody) {
		try {
			// rawResponse is set only when parseJson yields an object and "id" is present; a
			// missing "id" throws, which leaves both driverId and rawResponse null.
			JSONObject json = super.parseJson(responseBody);
			if ( json != null ) {
				driverId = json.getString("id");
				rawResponse = responseBody;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	public static final Parcelable.Creator<FBRegResponse> CREATOR = new FBRegResponseCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// rawResponse is not written, so it is null after a Parcel round trip; the write order
		// must match the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(facebookId);
		dest.writeString(driverId);
	}

}
