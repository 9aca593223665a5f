/*
 * Interprets the ranking reply. A "status" value picks one of three modes: message, ranking or
 * empty. parseBody reads the fields for that mode and sets the inherited status to 1 on success or
 * to 4 on malformed JSON. Callers use isMessage, hasRanking or isEmpty to choose between
 * getMessage and getRanking.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.light.request.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingResponse extends BaseResponse{
	/**
	 * Mode from the reply: 0 message, 1 ranking, 2 empty. Any other value is reset to 0.
	 */
	private int status4;
	private String ranking;
	private String message = "";

	static public final String logTag = RankingResponse.class.getCanonicalName();
	
	public RankingResponse(int errorStatus) {
		super(702, errorStatus);
	}
	
	public RankingResponse(Parcel in) {
		super(in);
		status4 = in.readInt();
		message = in.readString();
		ranking = in.readString();
	}

	@Override
	public void parseBody(final String responseBody){
		try {
			// Bodies for responses already holding status 2 or 4, and null bodies, are left
			// unparsed.
			if ( status == 2 || status == 4 || responseBody == null) {
				return;
			}

			JSONObject json = new JSONObject(responseBody);
					
			status4 = json.getInt("status");
			// Example: a reply with "status": 5 is logged and treated as 0, so "message" must then
			// be present, or the JSONException sets status 4.
			if( status4 != 0 && status4 != 1 && status4 != 2) {
				ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug,"ranking update:invalid option "+status4);
				status4 = 0; // fall back to a message
			}
			status = 1;
			
			if( !hasRanking()) {
				message = json.getString("message");
				return;
			}
			
			JSONArray array = json.getJSONArray("ranking");
			if( array == null || array.length() == 0 ) {
				ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug,"empty ranking");
				// A ranking reply with an empty array switches to the empty mode, and ranking
				// stays null.
				status4 = 2;				
			}
			else {
				ranking = json.getString("ranking");
			}
		} catch (JSONException e) {
			status = 4;
			e.printStackTrace();
		}
	}
	
	
	public boolean isMessage() {		
		return status4 == 0;
	}
	
	public boolean hasRanking() {		
		return status4 == 1;
	}
	
	public boolean isEmpty() {		
		return status4 == 2;
	}
	
	public String getRanking() {
		return ranking;
	}

	
	public String getMessage(){
		return message;
	}

	
	public static final Parcelable.Creator<RankingResponse> CREATOR = new RankingResponseCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(status4);
		dest.writeString(message);
		dest.writeString(ranking);
	}

}
