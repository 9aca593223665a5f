/*
 * Parses the enrollment-check reply into a server code that marks the device as un-enrolled,
 * active or carrying a message, and keeps that message. parseBody does nothing for a status of 2
 * or 4 or for a null body, and the three predicates test the parsed code.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.co.analytics.engine.ActivityLogger.EventType;
import com.pririvia.io.network.light.request.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class EnrollmentStatusResponse.
 */
public class EnrollmentStatusResponse extends BaseResponse {

	/** The Constant TAG. */
	public static final String TAG = EnrollmentStatusResponse.class.getCanonicalName();
	public static final Parcelable.Creator<EnrollmentStatusResponse> CREATOR = 
			  new EnrollmentStatusResponseCreator();
	
	/**
	 * Server code: 0 message, 1 un-enrolled, 2 active. Any other value is reset to 0.
	 */
	private int status3;
	/**
	 * Stays an empty string unless a message reply supplied one.
	 */
	private String message = "";
	
	public EnrollmentStatusResponse(int status) {
		super(703, status);
	}

	public EnrollmentStatusResponse(Parcel parcel) {
		super(parcel);
		// Read in the same order writeToParcel writes them.
		status3 = parcel.readInt();
		message = parcel.readString();
	}

	@Override
	public void parseBody(String body) {
		try {
			if (status != 2 && status != 4 && body != null) {
				JSONObject jObject = new JSONObject(body);
				// A missing or non-integer status throws JSONException, which sets status 4.
				status3 = jObject.getInt("status");
				if (status3 != 0 && status3 != 1 && status3 != 2) {
					ActivityLogger.getInstance().logEvent(EventType.debug, "unenroll check:invalid option " + status3);
					// Unknown codes are therefore treated as a message.
					status3 = 0;
				}
				// Set before the message is read, so a message reply without that key still ends
				// at status 4.
				this.status = 1;
				if (isMessage()) {
					message = jObject.getString("message");
				}	
			}
		} catch (JSONException e) {
			status = 4;
			e.printStackTrace();
		}
	}
	
	public boolean isMessage() {
		return status3 == 0;
	}
	
	public boolean isUnenrolled() {
		return status3 == 1;
	}
	
	public boolean isActive() {
		return status3 == 2;
	}
	
	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(status3);
		dest.writeString(message);
	}
	
}
