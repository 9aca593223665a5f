/*
 * Reports the Bluetooth device the user chose. The device name, address and headphone flag, plus
 * the date, phone data, driver data and format version, are posted as JSON to the configured
 * Bluetooth URL. The result is a SimpleStatusResponse whose status starts at -1 and is parsed from
 * a 200 reply. It is set to 2 for a non-200 reply or an I/O error, and to 4 when no body could be
 * built.
 */
package com.priritra.mobilegateway.driveapp.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.io.network.light.request.BaseRequest;
import com.pririvia.io.network.light.request.SimpleStatusResponse;
import com.pririvia.io.storage.BasicBtDeviceInfo;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class BtChoiceRequest.
 */
public class BtChoiceRequest extends BaseRequest {

	/** The Constant TAG. */
	private static final String TAG = BtChoiceRequest.class.getCanonicalName();
	public static final Parcelable.Creator<BtChoiceRequest> CREATOR = 
			  new BtChoiceRequestCreator();
	
	private String name;
	private String address;
	private int headphones;
	
	public BtChoiceRequest(BasicBtDeviceInfo info) {
		// The same type is given to every SimpleStatusResponse this request creates.
		super(UNIVERSAL_REQUEST_TYPE, REQUEST_PRIORITY_MEDIUM, true, false);
		// info is dereferenced directly, so a null info throws here.
		this.name = info.getName();
		this.address = info.getAddress();
		// Stored as 1 or 0 so it fits Parcel.writeInt and is sent as a number under isHeadphones.
		this.headphones = info.isHeadphones() ? 1 : 0;
	}
	
	public BtChoiceRequest(Parcel parcel) {
		super(parcel);
		this.name = parcel.readString();
		this.address = parcel.readString();
		this.headphones = parcel.readInt();
	}

	/**
	 * Builds the body.
	 *
	 * @return the string
	 */
	private String buildBody() {
		try {
			Map<String, Object> allData = new HashMap<String, Object>();
			JSONObject bluetoothJson = new JSONObject();
			// A null name or address is sent as an empty string, and PortType is always empty.
			bluetoothJson.put("name", name == null ? "" : name);
			bluetoothJson.put("UID", address == null ? "" : address);
			bluetoothJson.put("isHeadphones", headphones);
			bluetoothJson.put("PortType", "");
			// The date uses the device's default locale and time zone, with month-day-year
			// followed by 24-hour time.
			DateFormat df = new SimpleDateFormat("MM-dd-yyyy, HH:mm:ss");
			allData.put("date", df.format(new Date()));
			allData.put("phoneData", AppUtils.getDeviceInfo());
			allData.put("driverData", DriveHelper.getDriverInfoJsonWithConfig());
			allData.put("format_ver", AppController.getInstance().getComponents().getCallbacks().getFormatVersion());
			allData.put("bluetoothData", bluetoothJson);
			return JSONValue.toJSONString(allData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null body makes doRequest answer with status 4 without posting anything.
		return null;
	}
	
	@Override
	public void generateFailedResponse() {
		this.response = new SimpleStatusResponse(UNIVERSAL_REQUEST_TYPE, 2);
	}

	@Override
	public void doRequest() {
		HttpResponse httpresponse = null;
		String body = buildBody();
		if (body == null) {
			this.response = new SimpleStatusResponse(UNIVERSAL_REQUEST_TYPE, 4);
		} else {
			try {
				String url = AppServices.getConfigurationApi().getBluetoothUrl();
				// This class has no uploadData of its own, so the inherited one decides the
				// timeouts and how the body is posted.
				httpresponse = uploadData(url, body, DEFAULT_REQUEST_TIMEOUT);
				if (httpresponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					this.response = new SimpleStatusResponse(UNIVERSAL_REQUEST_TYPE, 2);
				} else {
					String result = readResponse(httpresponse);
					this.response = new SimpleStatusResponse(UNIVERSAL_REQUEST_TYPE, -1);
					this.response.parseBody(result);
				}
			} catch (IOException e) {
				e.printStackTrace();
				this.response = new SimpleStatusResponse(UNIVERSAL_REQUEST_TYPE, 2);
			}		
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
		dest.writeString(address);
		// Written after the base fields, in the same order the Parcel constructor reads them back.
		dest.writeInt(headphones);
	}
}
