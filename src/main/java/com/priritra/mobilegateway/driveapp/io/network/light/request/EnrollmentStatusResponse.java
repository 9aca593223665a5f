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
	private int serverStatus;
	private String message = "";
	
	public EnrollmentStatusResponse(int status) {
		super(703, status);
	}

	/**
	 * Read order must match writeToParcel.
	 */
	public EnrollmentStatusResponse(Parcel parcel) {
		super(parcel);
		serverStatus = parcel.readInt();
		message = parcel.readString();
	}

	@Override
	public void parseBody(String body) {
		try {
			// Responses created with status 2 or 4 are final and the body is ignored.
			if (status != 2 && status != 4 && body != null) {
				JSONObject jObject = new JSONObject(body);
				serverStatus = jObject.getInt("status");
				if (serverStatus != 0 && serverStatus != 1 && serverStatus != 2) {
					ActivityLogger.getInstance().logEvent(EventType.debug, "unenroll check:invalid option " + serverStatus);
					// Unknown codes are therefore treated as a message.
					serverStatus = 0;
				}
				// Status 1 marks a parsed reply; a success without "message" still turns it into
				// 4.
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
		return serverStatus == 0;
	}
	
	public boolean isUnenrolled() {
		return serverStatus == 1;
	}
	
	public boolean isActive() {
		return serverStatus == 2;
	}
	
	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(serverStatus);
		dest.writeString(message);
	}
	
}
