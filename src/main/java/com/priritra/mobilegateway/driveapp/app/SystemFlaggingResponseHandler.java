/*
 * Forwards each network response straight to the SystemFlaggingUpdateService given at
 * construction, which does all handling of the result.
 */
package com.priritra.mobilegateway.driveapp.app;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

/**
* Handler to process response from system flag update request
*/
class SystemFlaggingResponseHandler implements NetworkManager.ResponseCallback {

	final SystemFlaggingUpdateService service;

	SystemFlaggingResponseHandler(SystemFlaggingUpdateService service) {
		this.service = service;
	}

	@Override
	public void onResponse(BaseResponse response) {
		service.handleResponse(response);
	}
}
