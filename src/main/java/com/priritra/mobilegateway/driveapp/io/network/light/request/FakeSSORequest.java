/*
 * Posts a user name, password and carrier id as JSON to a caller-given SSO URL and stores the
 * outcome as a FakeSSOResponse. The public constructor rejects a null URL and a null or empty user
 * name, so a request built that way always produces a payload; one rebuilt from a Parcel is not
 * checked. doRequest builds the payload and sends it through its own uploadData with a 5000 ms
 * timeout. It records status 2 for a non-200 reply or an IOException, and status 4 when no payload
 * can be built.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.io.network.light.request.BaseRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.simple.JSONValue;

public class FakeSSORequest extends BaseRequest {
	private static final String logTag = FakeSSORequest.class.getCanonicalName();
	
	private String userName, password, carrierId;
	private String ssoUrl;

	public FakeSSORequest(final String userName, final String password, final String carrierId, String ssoUrl) {
		// password and carrierId are not checked and may be null; JSONValue then writes them as
		// JSON null.
		super(100, REQUEST_PRIORITY_URGENT, false, true);
		if (null == ssoUrl) {
			throw new IllegalArgumentException("sso url can't be null");
		}
		if ((null == userName) || (0 == userName.length())) {
			throw new IllegalArgumentException("sso illegal login");
		}
		this.userName = userName;
		this.password = password;
		this.carrierId = carrierId;
		this.ssoUrl   = ssoUrl;
	}

	public FakeSSORequest(Parcel in) {
		super(in);
		userName = in.readString();
		password = in.readString();
		carrierId = in.readString();
		ssoUrl = in.readString();
	}

	private String buildPayload() {
		String jsonString = null;
		
		if ( userName != null ) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userName", userName);
			map.put("password", password);
			map.put("carrierID", carrierId);
			jsonString = JSONValue.toJSONString(map);
		}

		return jsonString;
	}
	
	@Override
	public void generateFailedResponse() {
		response = new FakeSSOResponse(2);
	}
	
	@Override
	public void doRequest() {
		String payload = buildPayload();
		
		if ( payload == null ) {
			response = new FakeSSOResponse(4);
			return;
		}
		
		try {
			HttpResponse httpResponse = uploadData(ssoUrl, payload, 5000);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only a 200 reply is parsed into the response; any other status code is handled like
			// a network failure.
			if (statusCode != 200) {
				response = new FakeSSOResponse(2);
			}
			else {
				String responseBody = readResponse(httpResponse);				
				
				response = new FakeSSOResponse(-1);
				response.parseBody(responseBody);
			}
		} catch (IOException e) {
			e.printStackTrace();
			response = new FakeSSOResponse(2);
		}

	}

	@Override
	protected HttpResponse uploadData(String server_name, String dataString, int timeout) throws IOException {
		HttpPost httpPost = new HttpPost(server_name);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		//set httpPost's params
		httpPost.setParams(httpParams);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		StringEntity se;
		// No content type or charset is set here beyond StringEntity's defaults.
		se = new StringEntity(dataString);
		httpPost.setEntity(se);
		return httpClient.execute(httpPost);
	}

	
	@Override
	public boolean equals(Object o){
		// Two requests match when the base check passes and their user names are equal; password,
		// carrier id and URL are not compared.
		if(super.equals(o))
			return ((FakeSSORequest)o).userName.equals(userName);
		else
			return false;
	}

	public static final Parcelable.Creator<FakeSSORequest> CREATOR = new FakeSSORequestCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(userName);
		dest.writeString(password);
		dest.writeString(carrierId);
		dest.writeString(ssoUrl);
	}

}
