package com.priritra.mobilegateway.driveapp.adapter;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.gateway.api.LoginCallback;
import com.priritra.mobilegateway.driveapp.io.network.light.request.FakeSSOResponse;
import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

class LoginResponseListener implements NetworkManager.ResponseCallback {
	final CoreApiImpl outer;

	final LoginCallback callback;

	LoginResponseListener(CoreApiImpl self, LoginCallback cb) {
		outer = self;
		callback = cb;
	}

	@Override
	public void onResponse(BaseResponse response) {
		// Status 1 means success: the response is cast to FakeSSOResponse and its driver GUID is
		// stored before registration starts. Any other status reports
		// wrong_credentials.
		if (response.getStatus() == 1) {
			AppServices.getDataStore().setDriverGuid(
					((FakeSSOResponse) response).getDriverGuid());
			outer.startRegistration(callback);
		} else {
			callback.onError(LoginCallback.LoginError.wrong_credentials);
		}
	}

}
