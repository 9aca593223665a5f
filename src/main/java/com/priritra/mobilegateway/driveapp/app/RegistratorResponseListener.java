package com.priritra.mobilegateway.driveapp.app;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

/**
* Handler to process response from registration request
*/
class RegistratorResponseListener implements NetworkManager.ResponseCallback {

	final RegistratorService service;

	RegistratorResponseListener(RegistratorService service) {
		this.service = service;
	}

	@Override
	public void onResponse(BaseResponse response) {
		service.handleResponse(response);
	}
}
