// Stand-in for the Facebook Android SDK 3 Request (com.facebook).
// Not the vendor SDK, no Graph API call: a "me" request answers with the local user its open
// stand-in Session holds (null when the session is not open), on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    GraphUser user = request.session != null && request.session.isOpened() ? request.session.getUser() : null;
                    if (request.callback != null) {
                        request.callback.onCompleted(user, new Response());
                    }
                }
            }
        });
    }
}
