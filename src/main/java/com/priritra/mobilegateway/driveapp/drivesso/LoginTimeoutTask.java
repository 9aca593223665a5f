/*
 * Runs when the whole-process timer fires: it stops the login flow, then picks SSO_TIMEOUT or
 * APP_SRV_TIMEOUT by how long ago the callback page started.
 */
package com.priritra.mobilegateway.driveapp.drivesso;

import com.priritra.mobilegateway.driveapp.R;

/**
 * Runs when the whole login process times out.
 */
class LoginTimeoutTask implements Runnable {

	final SignInFragment fragment;

	LoginTimeoutTask(SignInFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {

        fragment.stopLoginFlow();

        // With no callback seen yet, callbackTime is 0, so this is 0 and the result is
        // APP_SRV_TIMEOUT. If the resource were 30, the limit would be 30000 ms, and a callback
        // 40000 ms ago would give SSO_TIMEOUT.
        long sinceCallback = fragment.callbackTime != 0 ? System.currentTimeMillis() - fragment.callbackTime : 0;
        if( sinceCallback > fragment.getResources().getInteger(R.integer.default_auth_srv_connect_timeout)*1000){
            fragment.finishWithResult(SignInFragment.SSO_TIMEOUT, null);
        }else{
            fragment.finishWithResult(SignInFragment.APP_SRV_TIMEOUT, null);
        }

	}
}
