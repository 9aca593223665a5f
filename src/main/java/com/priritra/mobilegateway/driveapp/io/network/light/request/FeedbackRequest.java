/*
 * Sends user feedback (subject, message, rating) to the configured feedback URL and records the
 * outcome as a SimpleStatusResponse. The payload also carries device data, driver data, the format
 * version, a timestamp, and name and email fields. buildPayload returns null only when message is
 * null. doRequest records status 4 when there is no payload, 2 for a non-200 reply or an
 * IOException, and -1 before it parses a 200 body.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.io.network.light.request.SimpleStatusResponse;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class FeedbackRequest extends BaseRequest {
	private static final String logTag = FeedbackRequest.class.getCanonicalName();

	private String subject;
	private String message;
	private int rating;
	/**
	 * The name and email fields start empty and are set here only by the Parcel constructor, so a
	 * request made with the public constructor sends empty strings.
	 */
	private String firstName = "";
	private String lastName = "";
	private String email = "";

	public FeedbackRequest(String subject, String message, int rating) {
		super(UNIVERSAL_REQUEST_TYPE, REQUEST_PRIORITY_MEDIUM, true, false);
		this.subject = subject;
		this.message = message;
		this.rating = rating;
	}

	public FeedbackRequest(Parcel in) {
		super(in);
		subject = in.readString();
		message = in.readString();
		rating = in.readInt();
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
	}

	private String buildPayload() {
		String jsonString = null;
		// subject may be null and is then sent as JSON null; only a null message stops the
		// request.
		if (message == null) {
			return jsonString;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phoneData", AppUtils.getDeviceInfo());
		map.put("driverData", DriveHelper.getDriverInfoJsonWithConfig());
		map.put("format_ver", AppController.getInstance().getComponents().getCallbacks()
				.getFormatVersion());
		// Formats the current time as month-day-year, a comma, then 24-hour time, in the device's
		// default time zone. SimpleDateFormat is not thread-safe, so a local instance keeps each
		// call independent.
		DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss");
		Date now = new Date();
		Object date = dateFormat.format(now);
		map.put("date", date);
		map.put("subject", subject);
		map.put("message", message);
		// rating is boxed as an Integer, which JSONValue writes as a JSON number.
		map.put("rating", rating);
		map.put("first_name", firstName);
		map.put("last_name", lastName);
		map.put("email", email);
		jsonString = JSONValue.toJSONString(map);
		return jsonString;
	}

	@Override
	public void generateFailedResponse() {
		response = new SimpleStatusResponse(UNIVERSAL_REQUEST_TYPE,
				2);
	}

	@Override
	public void doRequest() {
		String payload = buildPayload();

		if (payload == null) {
			response = new SimpleStatusResponse(UNIVERSAL_REQUEST_TYPE,
					4);
			return;
		}

		try {
			HttpResponse httpResponse = uploadData(
					AppController.getInstance().getComponents().getSettings().getFeedbackUrl(), payload, DEFAULT_REQUEST_TIMEOUT);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				response = new SimpleStatusResponse(UNIVERSAL_REQUEST_TYPE,
						2);
			} else {
				String responseBody = readResponse(httpResponse);
				response = new SimpleStatusResponse(
						5, -1);
				response.parseBody(responseBody);
			}
		} catch (IOException e) {
			e.printStackTrace();
			response = new SimpleStatusResponse(UNIVERSAL_REQUEST_TYPE,
					2);
		}
	}

	// implement Parcelable interface
	public static final Parcelable.Creator<FeedbackRequest> CREATOR = new FeedbackRequestCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(subject);
		dest.writeString(message);
		dest.writeInt(rating);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
	}

}
