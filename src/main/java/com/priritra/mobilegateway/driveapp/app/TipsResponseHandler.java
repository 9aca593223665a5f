/*
 * Forwards each network response straight to the TipsManager given at construction, which does all
 * handling of the result.
 */
package com.priritra.mobilegateway.driveapp.app;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

/**
* Handler to process response from tips request
*/
class TipsResponseHandler implements NetworkManager.ResponseCallback {

	final TipsManager manager;

	TipsResponseHandler(TipsManager manager) {
		this.manager = manager;
	}

	@Override
	public void onResponse(BaseResponse response) {
		manager.handleResponse(response);
	}
}
