/*
 * Holds the parsed reply of the tips request: a server status and, depending on it, a message or a
 * tips version with its JSON text. parseBody runs only on a response built with status -1, sets
 * the base status to 1 on success and to 4 on a JSON error, and the is-methods then tell callers
 * which case applies. Fields are parceled in the same order they are read back.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.light.request.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TipsResponse extends BaseResponse {

	// server status: 0 = message, 1 = tips, 2 = empty or invalid tips, 3 = reset the version
	private int status6;
	/**
	 * Stays 0 unless the server status is 1 and the reply carries a "version".
	 */
	private int version;
	private String tips = "";
	private String message = "";

	public static final Parcelable.Creator<TipsResponse> CREATOR = new TipsResponseCreator();

	public TipsResponse(int errorStatus) {
		super(700, errorStatus);
	}

	public TipsResponse(Parcel in) {
		super(in);

		status6 = in.readInt();
		version = in.readInt();
		tips = in.readString();
		message = in.readString();
	}

	@Override
	public void parseBody(String responseBody) {
		JSONObject jsonObject;

		try {
			if (status != 2 && status != 4 &&
					responseBody != null) {

				jsonObject = new JSONObject(responseBody);

				status6 = jsonObject.getInt("status");

				boolean correctStatus = status6 == 0 ||
										status6 == 1 ||
										status6 == 2 ||
										status6==3;

				// An unknown code such as 5 is logged and treated as 0, so the reply must then
				// hold a "message" or parsing ends in status 4.
				if(!correctStatus) {
					ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Driving tips verions not changed, server_status = " + status6);
					status6 = 0;
				}

				status = 1;

				if(isMessage()) {
					message = jsonObject.getString("message");
				} else if(isTips()) {
					version = jsonObject.getInt("version");
					tips = jsonObject.getString("tips");
					// An empty "tips" string is downgraded to status 2, but version keeps the
					// value just read.
					if(TextUtils.isEmpty(tips)){
						ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Driving tips verions not changed because empty json from server");
						status6 = 2;
					}else{
						// only checks that the tips are valid JSON
						try{
							// Only a JSON object parses here; an array or plain text also leads to
							// status 2, while the text stays in tips.
							new JSONObject(tips);
						}catch(JSONException e){
							ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Driving tips verions not changed because currepted json from server");
							status6 = 2;
						}
					}
				}
			}
		} catch (JSONException e) {
			ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Driving tips verions not changed, currepted json from server");
			status = 4;
			e.printStackTrace();
		}
	}

	public boolean isMessage() {
		return status6 == 0;
	}

	public boolean isTips() {
		return status6 == 1;
	}

	public boolean isEmpty() {
		return status6 == 2;
	}
	
	/**
	 * Status 3 reads no further fields, so version, tips and message keep their defaults.
	 */
	public boolean isReset(){
		return status6 == 3;
	}

	public int getVersion() {
		return version;
	}

	public String getTips() {
		return tips;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(status6);
		dest.writeInt(version);
		dest.writeString(tips);
		dest.writeString(message);
	}
}
