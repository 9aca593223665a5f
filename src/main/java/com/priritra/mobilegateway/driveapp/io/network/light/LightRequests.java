package com.priritra.mobilegateway.driveapp.io.network.light;

import android.content.Context;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.io.network.light.request.AvatarsUpdateRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.BtChoiceRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.EnrollmentStatusRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.FakeSSORequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.FeedbackRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.GeolocationRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.RankingRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.RegisterRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.SystemFlaggingRequest;
import com.priritra.mobilegateway.driveapp.io.network.light.request.TipsRequest;
import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.NetworkManager.ResponseCallback;
import com.pririvia.io.network.light.request.ConfigRequest;
import com.pririvia.io.storage.BasicBtDeviceInfo;

/**
 * The Class LightRequests.
 */
public final class LightRequests {
	
	/**
	 * The config id and version go into one ConfigRequest; NetworkManager delivers the result
	 * through callback.
	 */
	public static void getConfig(int configId, int configVersion, Context context, ResponseCallback callback){
		ConfigRequest request = new ConfigRequest(configId, configVersion);
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}
	
	/**
	 * Register.
	 *
	 * @param registrationJson the registration JSON
	 * @param context the context
	 * @param callback the callback
	 */
	public static void register(String registrationJson, Context context, ResponseCallback callback){
		String url = context.getString(R.string.url_register);
		// The R.bool.testing resource switches only this request to the testing URL.
		if (context.getResources().getBoolean(R.bool.testing)) {
			url = context.getString(R.string.url_register_testing);
		}
		RegisterRequest registration = new RegisterRequest(registrationJson, url);
		NetworkManager.getInstance().sendRequest(registration, context, callback);
	}
	
	/**
	 * Fake sso.
	 *
	 * @param userName the user name
	 * @param password the password
	 * @param carrierId the carrier id
	 * @param context the context
	 * @param callback the callback
	 */
	public static void fakeSso(String userName, String password, String carrierId, Context context, ResponseCallback callback) {
		// This endpoint is fixed here, not read from resources or configuration like the others.
		String url = "https://api.service.example/login";
		FakeSSORequest request = new FakeSSORequest(userName, password, carrierId, url);
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}
	
	/**
	 * Geolocation.
	 *
	 * @param locationJson the location JSON
	 * @param context the context
	 * @param callback the callback
	 */
	public static void geolocation(String locationJson, Context context, ResponseCallback callback) {
		GeolocationRequest request = new GeolocationRequest(locationJson);
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}
	
	/**
	 * rating is handed to FeedbackRequest unchanged.
	 */
	public static void feedback(String subject, String message, int rating, Context context, ResponseCallback callback) {
		FeedbackRequest request = new FeedbackRequest(subject, message, rating);
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}
	
	/**
	 * Bt choice.
	 *
	 * @param info the info
	 * @param context the context
	 * @param callback the callback
	 */
	public static void btChoice(BasicBtDeviceInfo info, Context context, ResponseCallback callback) {
		// BtChoiceRequest copies name, address and the headphone flag from info at construction,
		// so later changes to info are not sent.
		BtChoiceRequest request = new BtChoiceRequest(info);
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}
	
	/**
	 * Tips.
	 *
	 * @param tipsVersion the tips version
	 * @param context the context
	 * @param callback the callback
	 */
	public static void tips(int tipsVersion, Context context, ResponseCallback callback) {
		TipsRequest request = new TipsRequest(tipsVersion);
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}
	
	/**
	 * Avatars update
	 *
	 * @param avatarVersion Avatar version
	 * @param context Context object
	 * @param callback Callback
	 */
	public static void avatarsUpdate(int avatarVersion, Context context, ResponseCallback callback) {
		// The reply becomes an AvatarsUpdateResponse; when it reports an update it carries a
		// version, url and crc.
		AvatarsUpdateRequest request = new AvatarsUpdateRequest(avatarVersion);
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}
	
	/**
	 * Ranking
	 * @param context		Context
	 * @param callback		Callback to call after response	
	 */
	public static void ranking(Context context, ResponseCallback callback) {
		RankingRequest request = new RankingRequest();
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}
	
	/**
	 * Requests the enrollment status of this device
	 * @param context
	 * @param callback
	 */
	public static void enrollmentStatus(Context context, ResponseCallback callback) {
		// The reply becomes an EnrollmentStatusResponse reporting a message, un-enrolled or active.
		EnrollmentStatusRequest request = new EnrollmentStatusRequest();
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}
	
	/**
	 * SystemFlaggingRequest takes no arguments; everything it sends is gathered inside the
	 * request.
	 */
	public static void systemFlagging(Context context, ResponseCallback callback) {
		SystemFlaggingRequest request = new SystemFlaggingRequest();
		NetworkManager.getInstance().sendRequest(request, context, callback);
	}

}
