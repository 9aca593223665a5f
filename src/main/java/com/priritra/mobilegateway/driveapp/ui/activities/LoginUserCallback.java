package com.priritra.mobilegateway.driveapp.ui.activities;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

class LoginUserCallback implements Request.GraphUserCallback {
    final LoginActivity activity;
    final Session session;
    
    LoginUserCallback(final LoginActivity activity, final Session session) {
        this.activity = activity;
        this.session = session;
    }
    
    @Override
    public void onCompleted(final GraphUser graphUser, final Response response) {
        // Ignores replies that arrive after the active session changed, and empty user results.
        if ((session == Session.getActiveSession()) && (graphUser != null)) {
            final String id = graphUser.getId();
            AppServices.getDataStore().setDriverGuid(id);
            // The token is cleared once the id is stored, so the session is closed after this.
            Session.getActiveSession().closeAndClearTokenInformation();
            // The stored id is the driver GUID that registration sends, as after the email
            // sign-in; the login callback then routes the user on.
            activity.showProgressDialog();
            CoreApiHolder.getCoreApi().login(activity.newLoginCallback(), activity);
        }
    }
}
