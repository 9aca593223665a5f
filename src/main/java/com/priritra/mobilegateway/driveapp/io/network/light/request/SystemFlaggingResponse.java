/*
 * Holds the outcome of the trip-types request: the base status plus a server status read from the
 * JSON reply, and either a message or the raw trips text. parseBody fills these fields after a
 * status -1 construction, and the is-methods classify the server status for callers. The Parcel
 * constructor reads fields in the same order writeToParcel writes them.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.light.request.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemFlaggingResponse extends BaseResponse {

	public static final String TAG = SystemFlaggingResponse.class.getCanonicalName();

	// server status: 0 = message, 1 = trips, 2 = empty
	private int status5;
	private String message = "";
	private String trips;

	public static final Parcelable.Creator<SystemFlaggingResponse> CREATOR = new SystemFlaggingResponseCreator();

	public SystemFlaggingResponse(int httpErrorStatus) {
		super(704, httpErrorStatus);
	}

	public SystemFlaggingResponse(Parcel in) {
		super(in);

		status5 = in.readInt();
		message = in.readString();
		trips = in.readString();
	}

	@Override
	public void parseBody(String responseBody) {
		JSONObject jsonObject;

		try {
			// A response built with status 2 or 4 has already failed, so its body is ignored and
			// the fields keep their defaults.
			if (status != 2 && status != 4 && 
					responseBody != null) {
				jsonObject = new JSONObject(responseBody);

				status5 = jsonObject.getInt("status");

				boolean correctStatus = status5 == 0 ||
										status5 == 1 ||
										status5 == 2;

				if(!correctStatus) {
					ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "trip types: invalid option " + status5);
					// Unknown codes fall back to 0, so the reply is then read as a message; for
					// example status 7 with no "message" key ends in base status 4.
					status5 = 0;
				}

				status = 1;

				if(isMessage()) {
					message = jsonObject.getString("message");
				} else if(!isEmpty()) {
					JSONArray tripsArray = jsonObject.getJSONArray("trips");

					// An empty trips array is reclassified as empty (2), and trips stays null.
					if(tripsArray == null || tripsArray.length() == 0) {
						status5 = 2;
					} else {
						trips = jsonObject.getString("trips");
					}
				}
			}
		} catch (JSONException e) {
			status = 4;
			e.printStackTrace();
		}
	}

	public boolean isMessage() {
		return status5 == 0;
	}

	public boolean isTrips() {
		return status5 == 1;
	}

	public boolean isEmpty() {
		return status5 == 2;
	}

	public String getTrips() {
		return trips;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(status5);
		dest.writeString(message);
		dest.writeString(trips);
	}
}
