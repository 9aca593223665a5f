/*
 * Base class of the requests the service sends: each holds its type, priority and flags, runs its
 * HTTP call in doRequest and leaves the outcome in response. uploadData posts a multipart body and
 * readResponse reads the reply into one string; subclasses build the JSON and the response object.
 * Requests travel in intents as Parcelables and are stored through Gson, so subclass state belongs
 * in fields and in writeToParcel.
 */
package com.pririvia.io.network.light.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririvia.io.network.upload.StringContentBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class BaseRequest implements Parcelable {

    /**
     * Used for both the connect and the read timeout in uploadData.
     */
    public static final int DEFAULT_REQUEST_TIMEOUT = 2000;//ms

    /**
     * Lower numbers are sent first, since the queue takes the smallest key of its TreeMap.
     */
    public static final int REQUEST_PRIORITY_URGENT = 0;
    public static final int REQUEST_PRIORITY_HIGH = 1;
    public static final int REQUEST_PRIORITY_MEDIUM = 2;
    public static final int REQUEST_PRIORITY_LOW = 3;

    public static final String MAP_FORMAT_VER_KEY = "format_ver";
    public static final String MAP_PHONE_DATA_KEY = "phoneData";

    /**
     * Not written to the parcel, so a request read from an intent has no response until doRequest
     * or generateFailedResponse sets one.
     */
    protected BaseResponse response;
    protected int type;
    protected int priority;
    protected boolean persist;
    /**
     * 0 or less means the request never expires; otherwise it is a time in milliseconds compared
     * with System.currentTimeMillis.
     */
    protected long expiration;
    protected boolean singleInstance;

    @Override
    public boolean equals(Object that) {
        return that instanceof BaseRequest && ((BaseRequest) that).getType() == this.type;
    }

    public static final int FACEBOOK_REG_REQUEST_TYPE = 1;
    public static final int CONFIG_REQUEST_TYPE = 2;
    public static final int REGISTRATION_REQUEST_TYPE = 3;
    public static final int GEOLOCATION_REQUEST_TYPE = 4;
    public static final int UNIVERSAL_REQUEST_TYPE = 5;
    public static final int TRIP_UPDATE_REQUEST_TYPE = 7;


    /**
     * Runs on the worker thread and must set response, since the service sends getResponse to the
     * receiver right after.
     */
    public abstract void doRequest();

    public BaseRequest(int type, int priority, boolean persist, boolean singleInstance) {
        this.type = type;
        this.priority = priority;
        this.persist = persist;
        this.singleInstance = singleInstance;
    }

    public boolean isSingleInstance() {
        return singleInstance;
    }

    public boolean isPersist() {
        return persist;
    }

    public boolean isExpired() {
        return expiration > 0 && System.currentTimeMillis() >= expiration;
    }

    /**
     * Posts json as a multipart "file" part plus a fixed "version_format" field. The timeout
     * limits connecting and each read, so a server that stops answering fails the request.
     */
    protected HttpResponse uploadData(String url, String json, final int timeout) throws IOException {
        HttpPost httpRequest = new HttpPost(url);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        httpRequest.setParams(params);

        HttpClient httpClient = new DefaultHttpClient(params);

        MultipartEntity mpEntity = new MultipartEntity();
        ContentBody body = new StringContentBody(json, "stub");
        mpEntity.addPart("file", body);
        ContentBody versionBody = new StringBody("3", Charset.forName("UTF-8"));
        mpEntity.addPart("version_format", versionBody);
        httpRequest.setEntity(mpEntity);

        return httpClient.execute(httpRequest);
    }

    protected String readResponse(final HttpResponse response) throws IOException {
        InputStreamReader streamReader = new InputStreamReader(response.getEntity().getContent());
        BufferedReader bufferedReader = new BufferedReader(streamReader);
        StringBuilder buffer = new StringBuilder();
        String line;
        // readLine drops line breaks, so lines are joined with no separator: a reply of "{" and
        // "}" on two lines becomes "{}".
        while ((line = bufferedReader.readLine()) != null) {
            buffer.append(line);
        }
        streamReader.close();
        response.getEntity().consumeContent();

        return buffer.toString();
    }

    /**
     * Sets response without a network call; the service uses it when a request cannot be sent and
     * is not persistent.
     */
    public abstract void generateFailedResponse();

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public BaseResponse getResponse() {
        return response;
    }

    public long getExpiration() {
        return expiration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(priority);
        dest.writeByte((byte) (persist ? 1 : 0));
        dest.writeLong(expiration);
        dest.writeInt(singleInstance ? 1 : 0);
    }

    public BaseRequest(Parcel parcel) {
        type = parcel.readInt();
        priority = parcel.readInt();
        persist = parcel.readByte() != 0;
        expiration = parcel.readLong();
        singleInstance = parcel.readByte() != 0;
    }
}
