// Stand-in for the Facebook Android SDK 3 UiLifecycleHelper (com.facebook).
// Not the vendor SDK: keeps an active stand-in Session, registers the activity's StatusCallback on it
// and passes the sign-in activity's result on to it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private Session session() {
        Session session = Session.activeFor(activity);
        session.addCallback(callback);
        return session;
    }

    public void onCreate(Bundle savedInstanceState) {
        session();
    }

    public void onResume() {
        session();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        session().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }
}
