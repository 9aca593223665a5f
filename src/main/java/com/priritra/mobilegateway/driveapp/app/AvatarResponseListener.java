/*
 * Passes each network response on to the avatar update manager that created this listener, so that
 * manager's handleResponse decides what follows.
 */
package com.priritra.mobilegateway.driveapp.app;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

class AvatarResponseListener implements NetworkManager.ResponseCallback {

    final AvatarUpdateManager manager;

    AvatarResponseListener(AvatarUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(BaseResponse response) {
        manager.handleResponse(response);
    }
}
