/*
 * Posts the driver data and the client's current tips version to the trip-tips URL from the
 * configuration API and stores the result as a TipsResponse in the inherited response field.
 * doRequest builds the body, sends it through uploadData and, on a 200 reply, reads the text and
 * hands it to parseBody. Status 4 marks a body that could not be built, 2 a missing URL, non-200
 * reply or I/O error, and -1 a received body awaiting parsing. tripTipsVersion is the only own
 * field and travels through the parcel after the base state.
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

public class TipsRequest extends BaseRequest {

	private static final String TAG = TipsRequest.class.getCanonicalName();

	public static final Parcelable.Creator<TipsRequest> CREATOR = new TipsRequestCreator();

	/**
	 * Sent as "tripTipsVersion" in the body; set once, at construction or from a parcel.
	 */
	private int tripTipsVersion;

	public TipsRequest(int tripTipsVersion) {
		// 700 is the same code TipsResponse passes to its base class.
		super(700, REQUEST_PRIORITY_MEDIUM, false, true);
		this.tripTipsVersion = tripTipsVersion;
	}

	public TipsRequest(Parcel parcel) {
		super(parcel);

		// Read after the base state, the order writeToParcel uses when writing it.
		tripTipsVersion = parcel.readInt();
	}

	@Override
	public void generateFailedResponse() {
		response = new TipsResponse(2);
	}

	@Override
	public void doRequest() {
		String requestBody = buildRequestBody();

		// building request body failed
		if(requestBody == null) {
			response = new TipsResponse(4);
		} else {
			HttpResponse apacheResponse;

			try {
				String endpoint = AppServices.getConfigurationApi().getTripTipsUrl();

				if(endpoint == null){
					String err = "Driving tips verions not changed, trip tips API URL not found";
					ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, err);
					generateFailedResponse();
					return;
				}

				// 2000 ms is both the connection and the read timeout.
				apacheResponse = uploadData(endpoint, requestBody, DEFAULT_REQUEST_TIMEOUT);

				if (apacheResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					// Any code other than 200, other 2xx codes included, yields status 2 without
					// reading the body.
					response = new TipsResponse(2);
				} else {
					String responseBody = readResponse(apacheResponse);
					// -1 marks a received response that still has to be parsed
					response = new TipsResponse(-1);
					// parseBody may still lower the status to 4 if the text is not the expected
					// JSON.
					response.parseBody(responseBody);
				}
			} catch (IOException e) {
				// Any other network error (inability to connect, etc.)
				e.printStackTrace();
				ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Driving tips verions not changed, error in server  error :"+e.getMessage());
				response = new TipsResponse(2);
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
		// A new client is built for each call, so no connection state is shared between requests.
		HttpClient httpClient = new DefaultHttpClient(params);

		httpPost.setEntity(new StringEntity(requestBody));
		return httpClient.execute(httpPost);
	}

	private String buildRequestBody() {
		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject();
			jsonObject.put("driverData", DriveHelper.getDriverInfoJson());
			// For example, a request built with 3 sends "tripTipsVersion" as 3 next to
			// "driverData".
			jsonObject.put("tripTipsVersion", tripTipsVersion);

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

		dest.writeInt(tripTipsVersion);
	}
}
