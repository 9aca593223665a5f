/*
 * Posts the device data, format version, configId and configVersion as JSON to the configuration
 * URL and stores a ConfigResponse. It is high priority, single instance and not persistent, so it
 * is never written to storage and fails at once while offline or unregistered.
 */
package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ConfigRequest extends BaseRequest {

    public static final String CLASS_NAME = ConfigRequest.class.getCanonicalName();

    private int configId;
    private int configVersion;

    public ConfigRequest(int configId, int configVersion) {
        super(CONFIG_REQUEST_TYPE, REQUEST_PRIORITY_HIGH, false, true);
        this.configId = configId;
        this.configVersion = configVersion;
    }

    @Override
    public void doRequest() {
        String json = encodeParams();
        if (json == null) {
            this.response = new ConfigResponse(4);
        } else {
            try {
                HttpResponse response = uploadData(AppController.getInstance().getComponents().getSettings().getConfigUrl(),
                        json, DEFAULT_REQUEST_TIMEOUT);
                // Any status other than 200 and any IOException, a timeout included, give status
                // 2; otherwise status starts at -1 and parseBody sets it from the body.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    //handle no OK code
                    this.response = new ConfigResponse(2);
                } else {
                    String serverResponse = readResponse(response);
                    if (!TextUtils.isEmpty(serverResponse)) {
                    }
                    this.response = new ConfigResponse(-1);
                    this.response.parseBody(serverResponse);
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.response = new ConfigResponse(2);
            }

        }
    }

    private String encodeParams() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put(MAP_PHONE_DATA_KEY, AppUtils.getDeviceInfo());
        params.put(MAP_FORMAT_VER_KEY, AppController.getInstance().getComponents().getCallbacks().getFormatVersion());
        params.put("configID", configId);
        params.put("configVer", configVersion);

        return org.json.simple.JSONValue.toJSONString(params);
    }

    @Override
    public boolean equals(Object that) {
        // Two config requests are equal only with the same configId, so a new one replaces a
        // queued one for the same configuration but not for another. Example: queued configId 7
        // and a new configId 7 leave one; configId 8 is added beside it.
        return super.equals(that) && ((ConfigRequest) that).configId == this.configId;
    }

    @Override
    public void generateFailedResponse() {
        response = new ConfigResponse(2);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // configId and configVersion follow the base fields, in the order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(configId);
        dest.writeInt(configVersion);
    }

    /**
     * Lets getParcelableExtra rebuild the request when the service reads it from the intent.
     */
    public static final Parcelable.Creator<ConfigRequest> CREATOR = new ConfigRequestCreator();

    public ConfigRequest(Parcel parcel) {
        super(parcel);
        configId = parcel.readInt();
        configVersion = parcel.readInt();
    }
}
