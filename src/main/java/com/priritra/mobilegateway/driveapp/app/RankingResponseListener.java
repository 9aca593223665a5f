/*
 * Passes every ranking response straight to the RankingManager given at construction; that
 * manager's handleResponse does the work, and this listener keeps no state.
 */
package com.priritra.mobilegateway.driveapp.app;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

/**
* Handler to process response from ranking request
*/
class RankingResponseListener implements NetworkManager.ResponseCallback {

	final RankingManager manager;

	RankingResponseListener(RankingManager manager) {
		this.manager = manager;
	}

	@Override
	public void onResponse(BaseResponse response) {
		manager.handleResponse(response);
	}
}
