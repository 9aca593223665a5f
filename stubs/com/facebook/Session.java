// Stand-in for the Facebook Android SDK 3 Session (com.facebook).
// Not the vendor SDK and no network login: opening a session starts com.facebook.LoginActivity,
// which returns a local user; its result, passed on through UiLifecycleHelper.onActivityResult,
// opens the session. State changes reach the StatusCallbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** Request code of the sign-in activity (fits the 16 bits FragmentActivity allows). */
    static final int LOGIN_REQUEST_CODE = 0xface;

    private static volatile Session activeSession;

    private final Context context;
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile SessionState state = SessionState.CREATED;
    private volatile GraphUser user;

    Session(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** The active session, made anew when there is none or it belongs to another application instance. */
    static synchronized Session activeFor(Context context) {
        Session session = activeSession;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (session == null || session.context != app) {
            session = new Session(app);
            activeSession = session;
        }
        return session;
    }

    /**
     * Opens the active session (made first if there is none) through the local sign-in activity;
     * the active session's callbacks, and the given one, hear the outcome.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeFor(activity);
        session.addCallback(callback);
        session.openForRead(activity);
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    GraphUser getUser() {
        return user;
    }

    /** Starts the local sign-in; a closed session may be opened again. */
    void openForRead(Activity activity) {
        if (state == SessionState.OPENING || state.isOpened()) {
            return;
        }
        setState(SessionState.OPENING, null);
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), LOGIN_REQUEST_CODE);
    }

    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING) {
            return false;
        }
        final String id = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && id != null) {
            user = new GraphUser() {
                @Override
                public String getId() {
                    return id;
                }
            };
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt aborted."));
        }
        return true;
    }

    public void closeAndClearTokenInformation() {
        user = null;
        if (!state.isClosed()) {
            setState(SessionState.CLOSED, null);
        }
    }

    private void setState(final SessionState newState, final Exception exception) {
        state = newState;
        // Callbacks are read when the message runs, so one registered in the meantime (onResume) hears it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
