/*
 * Forwards each network response for the configuration request to the ConfigurationManager that
 * sent it, which chooses the next alarm and ends the run.
 */
package com.pririvia.app;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

class ConfigCallback implements NetworkManager.ResponseCallback {
	final ConfigurationManager manager;

	ConfigCallback(ConfigurationManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onResponse(BaseResponse response) {
		manager.handleResponse(response);
	}
}
