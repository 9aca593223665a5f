/*
 * Receives the outcome of the core login that SsoLoginActivity.finishLogin starts, and relies on
 * that activity's progress dialog having been created before login began. Progress messages update
 * the dialog. Success dismisses it and forwards the user to the wizard or the side menu. Errors
 * dismiss it and show a dialog for connection and credential errors only.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.Intent;
import android.os.Handler;

import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.api.LoginCallback;

class SsoLoginCallback extends LoginCallback {

    final SsoLoginActivity activity;

    SsoLoginCallback(SsoLoginActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onProgress(String message) {
        // Appends an ellipsis, so "X" is shown as "X...".
        activity.setProgressMessage(message + "...");
    }

    @Override
    public void onSuccess() {
        // progressDialog was set by showProgress before login was called.
        activity.progressDialog.dismiss();
        if (CoreApiHolder.getCoreApi().isWelcomeDone()==false) {
            Intent intent = new Intent(activity.getBaseContext(), WizardActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity.getBaseContext(), SideMenuActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onError(LoginError loginError) {
        activity.progressDialog.dismiss();
        // Any other LoginError value dismisses the progress dialog and shows nothing.
        if(loginError == LoginError.connection_error){
            activity.showError("Login Error", "Please try again later");
        }
        if(loginError == LoginError.wrong_credentials){
            activity.showError("Wrong Credentials", "Please check your username/password");
        }

    }
}
