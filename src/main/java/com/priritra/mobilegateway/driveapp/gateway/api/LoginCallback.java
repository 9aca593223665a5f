/*
 * Turns numeric results delivered through a ResultReceiver into the subclass's success, progress
 * and error callbacks, run on the Handler passed in.
 */
package com.priritra.mobilegateway.driveapp.gateway.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public abstract class LoginCallback extends ResultReceiver {

    protected LoginCallback(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(final int resultCode, Bundle resultData) {

        // 101 means success, 100 and 1000 give fixed progress texts, and 201 or 202 give a
        // connection error. Any other code, and the result bundle, are ignored.
        switch (resultCode) {
            case 101:
                onSuccess();
                break;
            case 100:
                onProgress("Configuring User Account");
                break;
            case 1000:
                onProgress("Locating User Account");
                break;
            case 201:
            case 202:
                onError(LoginError.connection_error);
                break;
            default:
        }

    }

    public abstract void onSuccess();

    public abstract void onError(LoginError error);

    public abstract void onProgress(String msg);

    public static enum LoginError {
        connection_error,
        wrong_credentials
    }
}
