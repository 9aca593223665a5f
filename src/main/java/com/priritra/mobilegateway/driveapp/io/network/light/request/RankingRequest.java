/*
 * Posts the current driver's info JSON to a ranking URL taken from the configuration API and
 * stores a RankingResponse. The request has no fields of its own, so its Parcel form holds only
 * base state. doRequest builds the body, looks up the URL and uploads through its own uploadData.
 * It records status 4 when no body can be built, 2 for a missing URL, a non-200 reply or an
 * IOException, and -1 before the reply body is parsed.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.light.request.BaseRequest;
import org.json.simple.JSONValue;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Obtains ranking information for the driver.
 */
public class RankingRequest extends BaseRequest {
	private static final String logTag = RankingRequest.class.getCanonicalName();

	public RankingRequest() {
		super(702, REQUEST_PRIORITY_MEDIUM, false, true);
	}
	
	public RankingRequest(Parcel in) {
		super(in);
	}

	private String buildPayload() {
		String jsonRequest = null;

		JSONObject json = new JSONObject();

		// A JSONException from put leaves jsonRequest null, which doRequest turns into status 4.
		try {
			json.put("driverData", DriveHelper.getDriverInfoJson());
			jsonRequest = JSONValue.toJSONString(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRequest;
	}

	@Override
	public void generateFailedResponse() {
		response = new RankingResponse(2);
	}

	@Override
	public void doRequest() {
		String body = buildPayload();

		if (body == null) {
			response = new RankingResponse(4);
			return;
		}

		try {
			String url = AppServices.getConfigurationApi().getRankingUpdateUrl();
			// A missing URL is logged and handled by generateFailedResponse, so the result matches
			// a network failure without any connection being made.
			if( url == null ) {
				ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug,"ranking update:no URL found for rank");
				generateFailedResponse();
			}
			else {
				HttpResponse httpResponse = uploadData(url, body, DEFAULT_REQUEST_TIMEOUT);
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					response = new RankingResponse(2);
				} else {
					// body is reused: it held the request JSON and now holds the reply text passed
					// to parseBody.
					body = readResponse(httpResponse);				
					response = new RankingResponse(-1);
					response.parseBody(body);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug,"download ranking: failed; error:"+e.getMessage());
			response = new RankingResponse(2);
		}
	}
	
	
	@Override
	protected HttpResponse uploadData(String server_name, String dataString, int timeout) throws IOException {
		HttpPost httpPost = new HttpPost(server_name);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		// Set httpPost's params
		httpPost.setParams(httpParams);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		StringEntity se;
		se = new StringEntity(dataString);
		httpPost.setEntity(se);
		return httpClient.execute(httpPost);
	}
	
// implement Parcelable interface
    public static final Parcelable.Creator<RankingRequest> CREATOR = new RankingRequestCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
