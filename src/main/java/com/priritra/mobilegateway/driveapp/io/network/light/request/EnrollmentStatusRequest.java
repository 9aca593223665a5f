/*
 * Asks the server for the enrollment state of this device. It posts the driver data as JSON to the
 * configured enrollment-check URL and stores the result in an EnrollmentStatusResponse. doRequest
 * builds the body and sends it through the overridden uploadData. It then parses a 200 reply or
 * records a status-only response.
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
 * The Class EnrollmentStatusRequest.
 */
public class EnrollmentStatusRequest extends BaseRequest {

	/** The Constant TAG. */
	private static final String TAG = EnrollmentStatusRequest.class.getCanonicalName();
	public static final Parcelable.Creator<EnrollmentStatusRequest> CREATOR = 
			  new EnrollmentStatusRequestCreator();
	
	public EnrollmentStatusRequest() {
		// Type 703 matches the value EnrollmentStatusResponse passes to its base class; the
		// request carries no fields of its own.
		super(703, REQUEST_PRIORITY_MEDIUM, false, true);
	}
	
	public EnrollmentStatusRequest(Parcel parcel) {
		// Nothing beyond the base fields is read, matching writeToParcel, which writes nothing
		// extra.
		super(parcel);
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
			return JSONValue.toJSONString(allJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only a JSONException leads here, and doRequest then sets status 4 and sends nothing.
		return null;
	}
	
	@Override
	public void generateFailedResponse() {
		this.response = new EnrollmentStatusResponse(2);
	}

	@Override
	public void doRequest() {
		HttpResponse httpresponse = null;
		String body = buildBody();
		if (body == null) {
			this.response = new EnrollmentStatusResponse(4);
		} else {
			try {
				String url = AppServices.getConfigurationApi().getCheckEnrollmentUrl();
				if (url == null) {
					ActivityLogger.getInstance().logEvent(EventType.debug, "unenroll check: no URL found for enrollment");
					// A missing URL ends with status 2, the same as a non-200 reply or an
					// IOException.
					generateFailedResponse();
				} else {
					// 2000 ms connect and read timeout in uploadData.
					httpresponse = uploadData(url, body, DEFAULT_REQUEST_TIMEOUT);
					if (httpresponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						this.response = new EnrollmentStatusResponse(2);
					} else {
						String result = readResponse(httpresponse);
						// parseBody turns the initial -1 into 1 on a valid reply or into 4 on
						// malformed JSON.
						this.response = new EnrollmentStatusResponse(-1);
						this.response.parseBody(result);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				ActivityLogger.getInstance().logEvent(EventType.debug, "unenroll check: failed; error:" + e.getMessage());
				this.response = new EnrollmentStatusResponse(2);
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
		// A new DefaultHttpClient is created for every call, configured with the same params as
		// the request.
		HttpClient client = new DefaultHttpClient(params);
		httpPost.setEntity(new StringEntity(data));
		return client.execute(httpPost);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
	
}
