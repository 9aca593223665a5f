/*
 * Builds a JSON body holding the driver data, posts it to the trip-types URL from the
 * configuration API, and stores the outcome as a SystemFlaggingResponse in the inherited response
 * field. doRequest drives the flow: buildRequestBody, then uploadData, then readResponse and
 * parseBody on a 200 reply. The status given to the response records how far it got: 4 when the
 * body cannot be built, 2 for a missing URL, a non-200 reply or an I/O error, and -1 when a body
 * arrived and goes to parsing.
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
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemFlaggingRequest extends BaseRequest {

	private static final String TAG = SystemFlaggingRequest.class.getCanonicalName();

    public static final Parcelable.Creator<SystemFlaggingRequest> CREATOR = new SystemFlaggingRequestCreator();
	 
	public SystemFlaggingRequest() {
		// 704 is the same code SystemFlaggingResponse passes to its base class.
		super(704, REQUEST_PRIORITY_MEDIUM, false, true);
	}

	public SystemFlaggingRequest(Parcel parcel) {
		// Restores only base-class state, matching writeToParcel, which adds nothing of its own.
		super(parcel);
	}

	@Override
	public void generateFailedResponse() {
		// Status 2 is the same code doRequest uses for a non-200 reply or an I/O error, so no body
		// is ever parsed for it.
		response = new SystemFlaggingResponse(2);
	}

	@Override
	public void doRequest() {
		String requestBody = buildRequestBody();

		if(requestBody == null) { // building request body failed
			response = new SystemFlaggingResponse(4);
		} else {
			HttpResponse apacheResponse;

			try {
				String endpoint = AppServices.getConfigurationApi().getServerTripTypesUrl();

				if(endpoint == null){
					String err = "trip types: no URL found for system flagging ";
					ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, err);
					generateFailedResponse();
					// Returning here keeps the status-2 response set by generateFailedResponse and
					// sends nothing.
					return;
				}

				// 2000 ms is both the connection and the read timeout.
				apacheResponse = uploadData(endpoint, requestBody, DEFAULT_REQUEST_TIMEOUT);

				// Any code other than 200, other 2xx codes included, yields status 2 without
				// reading the body.
				if (apacheResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					response = new SystemFlaggingResponse(2);
				} else {
					String responseBody = readResponse(apacheResponse);
					// -1 marks a received response that still has to be parsed
					response = new SystemFlaggingResponse(-1);
					// parseBody may still lower the status to 4 if the text is not the expected
					// JSON.
					response.parseBody(responseBody);
				}
			} catch (IOException e) {
				// Any other network error (inability to connect, etc.)
				e.printStackTrace();
                ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "unenroll check: failed; error:" + e.getMessage());
				response = new SystemFlaggingResponse(2);
			}
		}
	}

	@Override
	protected HttpResponse uploadData(String url, String requestBody, int timeout) throws ClientProtocolException, IOException{
		HttpPost httpPost = new HttpPost(url);
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		// The same timeout bounds each read, so a server that accepts but never answers fails
		// this call.
		HttpConnectionParams.setSoTimeout(params, timeout);
		httpPost.setParams(params);
		// A new client is built for each call with these parameters, so no connection state is
		// shared between requests.
		HttpClient httpClient = new DefaultHttpClient(params);

		httpPost.setEntity(new StringEntity(requestBody));
		return httpClient.execute(httpPost);
	}

	private String buildRequestBody() {
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject();
			jsonObject.put("driverData", DriveHelper.getDriverInfoJson());

			return JSONValue.toJSONString(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a JSONException from put, and makes doRequest store a status-4
		// response.
		return null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
