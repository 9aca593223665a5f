/*
 * Shows a sign-in page in a WebView and ends the hosting activity with a result code drawn from
 * how that page navigates. The first page start posts two timers on one Handler: a connect timer,
 * cancelled when that page finishes, and a whole-process timer. Each timer runs a task that calls
 * stopLoginFlow and then finishWithResult. A URL carrying a token ends the flow with decoded user
 * data or an error code, and a load or SSL error ends it with GENERIC_ERROR.
 */
package com.priritra.mobilegateway.driveapp.drivesso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.drivesso.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drive SSO Controller
 */
public class SignInFragment extends Fragment {

	/**
	 * These codes are written to the "code_key" extra. Only SETUP_SUCCESS is ever sent with a
	 * UserInfo, and the timeout codes come from the task classes.
	 */
	public static final int SETUP_SUCCESS		= 2000;
	public static final int SSO_LINK_TIMEOUT	= 2001;
	public static final int SSO_TIMEOUT			= 2002;
	public static final int APP_SRV_TIMEOUT		= 2003;
	public static final int UNKNOWN_USER		= 2004;
	public static final int GENERIC_ERROR		= 2005;

	public static final String TAG = SignInFragment.class.getCanonicalName();

	private WebView webView;
	private Handler handler = new Handler();
	private final Object lock = new Object();
	private ProgressDialog progressDialog;
	/**
	 * Milliseconds when a URL containing "/callback?" started loading. 0 means none has;
	 * LoginTimeoutTask reads it to choose its code.
	 */
	long callbackTime = 0;
	/**
	 * Gates whether page callbacks show or dismiss the dialog. It is set true on the first page
	 * start and false by stopLoginFlow, so later page loads no longer bring the dialog back.
	 */
	private AtomicBoolean showProgress = new AtomicBoolean(false);

	/**
	 * One instance of each task is kept per fragment so the same Runnable can later be removed
	 * from the Handler.
	 */
	private Runnable socialConnectTimeout = new SocialConnectTimeoutTask(this);
	private Runnable processTimeout = new LoginTimeoutTask(this);


	/**
	 * The delay is the resource value in seconds times 1000, so a resource of 30 posts the task
	 * 30000 ms ahead.
	 */
	private void startSocialConnectTimer(){
		handler.postDelayed(socialConnectTimeout, getResources().getInteger(R.integer.default_social_media_connect_timeout)*1000);
	}

	private void cancelSocialConnectTimer(){
		synchronized (lock) {
			handler.removeCallbacks(socialConnectTimeout);
		}
	}

	private void startProcessTimer(){
		handler.postDelayed(processTimeout, getResources().getInteger(R.integer.default_entire_process_timeout)*1000);
	}

	private void cancelProcessTimer(){
		synchronized (lock) {
			handler.removeCallbacks(processTimeout);
		}
	}

	public static SignInFragment newInstance(String url) {
		SignInFragment fragment = new SignInFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					  Bundle savedInstanceState) {

		progressDialog = new ProgressDialog(getActivity(), 0);
		progressDialog.setTitle("");
		progressDialog.setMessage("Logging In...\nThanks for your Patience");
		progressDialog.setCancelable(false);                                                             // so, it can't be dismissed when clicked on outside of dialog area

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_web_view_sign_in, container, false);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		webView = (WebView) view.findViewById(R.id.activity_web_view);
		webView.setWebViewClient(new SignInWebViewClient());

		String url = null;
		if(getArguments() != null){
			url = getArguments().getString("url");
			webView.loadUrl(url);
		}

		webView.getSettings().setJavaScriptEnabled(true);

		// The wide viewport is used only when the URL contains the text of a configured string
		// resource; it is turned off for any other URL.
		if(url.contains(getResources().getString(R.string.YAHOO_URL))) {
			webView.getSettings().setUseWideViewPort(true);
		} else {
			webView.getSettings().setUseWideViewPort(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopping the flow here keeps posted timers from firing after the view is destroyed.
		stopLoginFlow();
	}

	/**
	 * The activity result is always RESULT_OK. The real outcome travels only in the "code_key"
	 * extra, with the UserInfo under "User" when one is given, and the activity finishes at once.
	 */
	final void finishWithResult( final int result, UserInfo userInfo ) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("code_key", result);
		if(userInfo != null){
			resultIntent.putExtra("User", userInfo);
		}
		getActivity().setResult( Activity.RESULT_OK, resultIntent);
		getActivity().finish();
	}

	class SignInWebViewClient extends WebViewClient {

		/**
		 * Stays true until a page finishes while the dialog is showing. It gates starting both
		 * timers and cancelling the connect timer.
		 */
		private boolean firstLoad = true;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			if(progressDialog.isShowing() == false ){
				if(firstLoad){
					showProgress.set(true);
					startSocialConnectTimer();
					startProcessTimer();
				}
				if(showProgress.get()){
					progressDialog.show();
				}
			}

			// Records when the callback page begins loading; LoginTimeoutTask uses the elapsed
			// time to pick its code.
			if(url.contains("/callback?")){
				callbackTime = System.currentTimeMillis();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(progressDialog != null && progressDialog.isShowing()){
				if(showProgress.get()){
					progressDialog.dismiss();
				}
				// Getting here means the first page loaded in time, so only the connect timer is
				// cancelled and the process timer keeps running.
				if(firstLoad){
					cancelSocialConnectTimer();
					firstLoad = false;
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any page load error ends the whole login with GENERIC_ERROR, after stopping the
			// timers and the dialog.
			stopLoginFlow();
			if (progressDialog != null && progressDialog.isShowing() && showProgress.get()) {
				progressDialog.dismiss();
			}
			cancelProcessTimer();
			cancelSocialConnectTimer();
			finishWithResult(GENERIC_ERROR, null);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			stopLoginFlow();
			if( progressDialog != null && progressDialog.isShowing() && showProgress.get() ) {
				progressDialog.dismiss();
			}
			cancelProcessTimer();
			cancelSocialConnectTimer();
			finishWithResult(GENERIC_ERROR, null);
		}

		@SuppressWarnings("ConstantConditions")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL containing "jwtoken" carries the result. The flow stops before decoding, so no
			// timeout can fire while the result is being built.
			if(url.contains("jwtoken")){
				if(progressDialog != null && progressDialog.isShowing() && showProgress.get()){
					progressDialog.dismiss();
				}

				stopLoginFlow();

				String[] tokenParts = extractTokenParts(url);

				byte[] data = Base64.decode(tokenParts[1], Base64.URL_SAFE);

				try {
					String text = new String(data, "UTF-8");
					JSONObject json = new JSONObject(text);
					// A missing IsError or IsRegistered key throws JSONException and ends with
					// GENERIC_ERROR. Otherwise a set error flag or an unregistered user gives
					// UNKNOWN_USER.
					if(isErrorResponse(json)){
						finishWithResult(UNKNOWN_USER, null);
					} else {
						UserInfo userInfo = null;
						if( (userInfo = parseUserInfo(json)) != null) {
							finishWithResult(SETUP_SUCCESS, userInfo);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					finishWithResult(GENERIC_ERROR, null);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					finishWithResult(GENERIC_ERROR, null);
				}

			}else if(url.contains("access_denied=true")){
				stopLoginFlow();
                // the user denied access at the provider
                if(getActivity() != null) {
                    finishWithResult(1001, null);
                }
			}

			// Returning false lets the WebView load every URL itself, including the token and
			// denial ones.
			return false;
		}


		private boolean isErrorResponse(JSONObject json) throws JSONException{
			return json.getBoolean("IsError") || !json.getBoolean("IsRegistered");
		}

		/**
		 * Each absent key leaves its field null. If getString throws, the remaining fields stay
		 * null and the partly filled object is still returned.
		 */
		private UserInfo parseUserInfo(JSONObject json) {
			Log.d("User Info",json.toString());
			UserInfo userInfo = new UserInfo();
			try {
				userInfo.setEmail( json.has("email") ? json.getString("email") : null );
				userInfo.setFirstName( json.has("firstName") ? json.getString("firstName") : null );
				userInfo.setGender( json.has("gender") ? json.getString("gender") : null );
				userInfo.setIat( json.has("iat") ? json.getString("iat") : null );
				userInfo.setLastName( json.has("lastName") ? json.getString("lastName") : null );
				userInfo.setName( json.has("name") ? json.getString("name") : null );
				userInfo.setProviderId( json.has("providerId") ? json.getString("providerId") : null );
				userInfo.setProviderName( json.has("providerName") ? json.getString("providerName") : null );
				userInfo.setProviderProfileUrl( json.has("providerProfileUrl") ? json.getString("providerProfileUrl") : null );
				userInfo.setExp( json.has("exp") ? json.getString("exp") : null );
				userInfo.setUserId( json.has("UserID") ? json.getString("UserID") : null );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		private String[] extractTokenParts(String url) {
			// Takes everything after the first "jwtoken=" and splits it on literal dots, so
			// "...?jwtoken=aaa.bbb.ccc" gives {"aaa", "bbb", "ccc"}. Any later query text stays
			// attached to the last part.
			String encodedToken = url.substring(url.indexOf("jwtoken=") + "jwtoken=".length());
			return encodedToken.split("\\.");
		}

	}


	/**
	 * Called by every finishing path and by both timeout tasks. Under the lock it blocks further
	 * dialog use, dismisses the dialog, drops all pending Handler posts and stops the WebView
	 * load.
	 */
	final void stopLoginFlow(){
		synchronized (lock) {
			showProgress.set(false);
			if( progressDialog != null && progressDialog.isShowing() ) {
				progressDialog.dismiss();
			}
			handler.removeCallbacks(processTimeout);
			handler.removeCallbacks(socialConnectTimeout);
			handler.removeCallbacksAndMessages(null);
			webView.stopLoading();
		}
	}

}
