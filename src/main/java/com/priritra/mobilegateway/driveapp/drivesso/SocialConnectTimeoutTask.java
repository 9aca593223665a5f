/*
 * Runs when the connect timer fires before the first page finishes loading; it stops the login
 * flow and finishes the activity with SSO_LINK_TIMEOUT.
 */
package com.priritra.mobilegateway.driveapp.drivesso;

class SocialConnectTimeoutTask implements Runnable{


	final SignInFragment fragment;


	SocialConnectTimeoutTask(SignInFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void  run() {
		fragment.stopLoginFlow();
		fragment.finishWithResult(SignInFragment.SSO_LINK_TIMEOUT, null);
	}

}
