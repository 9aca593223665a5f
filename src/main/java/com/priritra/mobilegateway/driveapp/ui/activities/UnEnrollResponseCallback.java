/*
 * Passes the server's unenroll reply to the unenroll activity's handleResponse, reaching the
 * activity through the click listener that created this callback.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.io.network.light.request.BaseResponse;

/**
 * Callback to handle the server response.
 */
class UnEnrollResponseCallback implements NetworkManager.ResponseCallback {
    
    final UnEnrollClickListener outer;
    
    UnEnrollResponseCallback(final UnEnrollClickListener outer) {
        this.outer = outer;
    }
    
    @Override
    public void onResponse(final BaseResponse baseResponse) {
        outer.activity.handleResponse(baseResponse);
    }
}
