/*
 * Parses the avatar-update server reply into a code. Depending on that code, it also keeps either
 * a message or the version, download URL and CRC of new avatars. parseBody does nothing for a
 * status of 2 or 4 or for a null body. The predicates test the parsed code, and the getters return
 * the fields it filled in.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.co.analytics.engine.ActivityLogger.EventType;
import com.pririvia.io.network.light.request.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AvatarsUpdateResponse.
 */
public class AvatarsUpdateResponse extends BaseResponse {

	/** The Constant TAG. */
	public static final String TAG = AvatarsUpdateResponse.class.getCanonicalName();
	public static final Parcelable.Creator<AvatarsUpdateResponse> CREATOR = 
			  new AvatarsUpdateResponseCreator();
	
	/**
	 * Server code: 0 message, 1 update, 2 no data, 3 latest version. Any other value is reset to 0.
	 */
	private int status2;
	private int avatarVersion;
	/**
	 * url and message default to empty strings, while crc stays null unless an update reply
	 * supplied it.
	 */
	private String url = "";
	private String message = "";
	private String crc;
	
	public AvatarsUpdateResponse(int status) {
		super(701, status);
	}

	public AvatarsUpdateResponse(Parcel parcel) {
		super(parcel);
		status2 = parcel.readInt();
		avatarVersion = parcel.readInt();
		url = parcel.readString();
		message = parcel.readString();
		crc = parcel.readString();
	}

	@Override
	public void parseBody(String body) {
		try {
			if (status != 2 && status != 4 && body != null) {
				JSONObject jObject = new JSONObject(body);
				// A missing or non-integer status key throws JSONException and leaves the response
				// at status 4.
				status2 = jObject.getInt("status");
				if (status2 != 0 && status2 != 1 && status2 != 2 && status2 != 3) {
					ActivityLogger.getInstance().logEvent(EventType.debug, "avatar update:invalid option " + status2);
					// Unknown codes are therefore treated as a message.
					status2 = 0;
				}
				// Set before the branch fields are read, so a reply missing message, url or crc
				// still ends at status 4 through the catch.
				this.status = 1;
				if (isMessage()) {
					message = jObject.getString("message");
				} else if (isUpdate()) {
					avatarVersion = jObject.getInt("avatarVersion");
					url = jObject.getString("url");
					crc = jObject.getString("crc");
					// For example, status 1 with url "" gives isEmpty true, while avatarVersion
					// and crc keep their parsed values.
					if (TextUtils.isEmpty(url) || TextUtils.isEmpty(crc)) {
						// An update without url or crc is downgraded to no data.
						status2 = 2;
					}
				}	
			}
		} catch (JSONException e) {
			status = 4;
			e.printStackTrace();
		}
	}
	
	public boolean isMessage() {
		return status2 == 0;
	}
	
	public boolean isUpdate() {
		return status2 == 1;
	}
	
	public boolean isEmpty() {
		return status2 == 2;
	}
	
	public boolean isLatestVersion() {
		return status2 == 3;
	}
	
	public int getAvatarVersion() {
		return avatarVersion;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getCrc() {
		return crc;
	}
	
	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(status2);
		dest.writeInt(avatarVersion);
		dest.writeString(url);
		dest.writeString(message);
		dest.writeString(crc);
	}
	
}
