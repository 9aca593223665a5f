/*
 * Posts the stored avatar version together with the driver data as JSON to the configured
 * avatar-update URL and stores the outcome in an AvatarsUpdateResponse. doRequest builds the body
 * and sends it through the overridden uploadData. It then either parses a 200 reply or sets a
 * status-only response. The avatar version also travels through a Parcel.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.co.analytics.engine.ActivityLogger.EventType;
import com.pririvia.io.network.light.request.BaseRequest;
import org.json.simple.JSONValue;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AvatarsUpdateRequest.
 */
public class AvatarsUpdateRequest extends BaseRequest {

	/** The Constant TAG. */
	private static final String TAG = AvatarsUpdateRequest.class.getCanonicalName();
	public static final Parcelable.Creator<AvatarsUpdateRequest> CREATOR = 
			  new AvatarsUpdateRequestCreator();
	
	private int avatarVersion;
	
	public AvatarsUpdateRequest(int avatarVersion) {
		// Type 701 is the same value AvatarsUpdateResponse passes to its base class.
		super(701, REQUEST_PRIORITY_MEDIUM, false, true);
		this.avatarVersion = avatarVersion;
	}
	
	public AvatarsUpdateRequest(Parcel parcel) {
		super(parcel);
		// Read after the base fields, in the same order writeToParcel writes them.
		avatarVersion = parcel.readInt();
	}

	/**
	 * Builds the body.
	 *
	 * @return the string
	 */
	private String buildBody() {
		try {
			JSONObject allJson = new JSONObject();
			allJson.put("driverData", DriveHelper.getDriverInfoJson());
			allJson.put("avatarVersion", avatarVersion);
			return JSONValue.toJSONString(allJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null body makes doRequest set status 4 without any network call.
		return null;
	}
	
	@Override
	public void generateFailedResponse() {
		// Status 2 matches what doRequest sets for a non-200 reply or an IOException, so a missing
		// URL looks the same to the caller.
		this.response = new AvatarsUpdateResponse(2);
	}

	@Override
	public void doRequest() {
		HttpResponse httpresponse = null;
		String body = buildBody();
		if (body == null) {
			this.response = new AvatarsUpdateResponse(4);
		} else {
			try {
				String url = AppServices.getConfigurationApi().getAvatarUpdateUrl();
				if (url == null) {
					ActivityLogger.getInstance().logEvent(EventType.debug, "avatar update:no url found for key");
					generateFailedResponse();
				} else {
					// 2000 ms connect and read timeout, so a stalled reply fails the request.
					httpresponse = uploadData(url, body, DEFAULT_REQUEST_TIMEOUT);
					if (httpresponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						this.response = new AvatarsUpdateResponse(2);
					} else {
						String result = readResponse(httpresponse);
						// The response starts at status -1, and parseBody replaces it with 1 on a
						// valid body or 4 on malformed JSON.
						this.response = new AvatarsUpdateResponse(-1);
						this.response.parseBody(result);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				ActivityLogger.getInstance().logEvent(EventType.debug, "download avatar: failed; error:" + e.getMessage());
				this.response = new AvatarsUpdateResponse(2);
			}		
		}
	}
	
	@Override
	protected HttpResponse uploadData(String url, String data, int timeout) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		// The same timeout for the data socket
		HttpConnectionParams.setSoTimeout(params, timeout);		
		httpPost.setParams(params);
		// A new DefaultHttpClient is built for each call, with both timeouts taken from the same
		// params as the request.
		HttpClient client = new DefaultHttpClient(params);
		httpPost.setEntity(new StringEntity(data));
		return client.execute(httpPost);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(avatarVersion);
	}
	
}
