/*
 * Shows an alert with the given title and message over LoginActivity; building and showing a
 * dialog needs the main thread, so run must be called there.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.AlertDialog;

class ShowAlertRunnable implements Runnable {
    final LoginActivity activity;
    final String title;
    final String message;

    ShowAlertRunnable(LoginActivity activity, String title, String msg) {
        this.activity = activity;
        this.title = title;
        this.message = msg;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the OK button is the only way to close it.
        builder.setTitle(this.title).setMessage(this.message).setCancelable(false)
                .setPositiveButton("OK", new AlertOkListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
