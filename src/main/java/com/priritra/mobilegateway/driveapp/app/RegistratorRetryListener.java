package com.priritra.mobilegateway.driveapp.app;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

/**
* Handler to process response from geolocation request
*/
class RegistratorRetryListener implements NetworkManager.ResponseCallback {

	final RegistratorService service;

	RegistratorRetryListener(RegistratorService service) {
		this.service = service;
	}

	@Override
	public void onResponse(BaseResponse response) {
		service.handleResponse(response);
	}
}
