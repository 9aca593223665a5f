/*
 * Forwards each enrollment-status response, unchanged, to the EnrollmentCheckService given at
 * construction, whose handleEnrollmentStatus does all the work; this listener keeps no state of
 * its own.
 */
package com.priritra.mobilegateway.driveapp.app;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

/**
* Handler to process response from enrollment status request
*/
class EnrollmentResponseListener implements NetworkManager.ResponseCallback {

	final EnrollmentCheckService service;

	EnrollmentResponseListener(EnrollmentCheckService service) {
		this.service = service;
	}

	@Override
	public void onResponse(BaseResponse response) {
		service.handleEnrollmentStatus(response);
	}
}
