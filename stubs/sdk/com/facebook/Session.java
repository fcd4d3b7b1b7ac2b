// Stand-in for the Facebook SDK 3.x Session: login signs in the account of the setting
// "facebook.account" (ID:Full Name) with the token "fb-token-<ID>", and fails as a closed login
// when none is set. The token is kept in the app's SharedPreferences, as the SDK caches it, until
// closeAndClearTokenInformation(). Every state change reaches the session's callbacks on the
// Android main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final String TOKEN = "access_token";
    private static Session activeSession;

    final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private String accessToken;

    Session(Context context) {
        this.context = context.getApplicationContext();
        accessToken = preferences().getString(TOKEN, null);
        state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI and permissions are ignored in this stub, so a session opens without a cached
     * token; the SDK with allowLoginUI false opens only from a cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        Session session = new Session(activity);
        activeSession = session;
        session.addCallback(callback);
        session.open();
        return session;
    }

    /** Opens with the cached token, else with one made from the configured account. */
    void open() {
        setState(SessionState.OPENING, null);
        if (accessToken == null) {
            for (GraphUser account : GraphUser.fromSetting("facebook.account"))
                accessToken = "fb-token-" + account.getId();
        }
        if (accessToken != null) {
            preferences().edit().putString(TOKEN, accessToken).apply();
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("No Facebook account is set (facebook.account)"));
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Any permission counts as granted while the session is open in this stub, unlike the SDK,
     * which checks the permission against the session's granted list.
     */
    public boolean isPermissionGranted(String permission) {
        return isOpened();
    }

    /**
     * Grants at once without showing any screen in this stub, where the SDK asks the user through
     * its login activity.
     */
    public void requestNewReadPermissions(NewPermissionsRequest request) {
        if (isOpened()) {
            setState(SessionState.OPENED_TOKEN_UPDATED, null);
            post(request.callback, state, null);
        } else {
            post(request.callback, state, new Exception("Session is not open"));
        }
    }

    public void closeAndClearTokenInformation() {
        preferences().edit().remove(TOKEN).apply();
        accessToken = null;
        setState(SessionState.CLOSED, null);
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback))
            callbacks.add(callback);
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState state, Exception exception) {
        this.state = state;
        for (StatusCallback callback : callbacks)
            post(callback, state, exception);
    }

    private void post(final StatusCallback callback, final SessionState state, final Exception exception) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, exception);
                }
            });
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("com.facebook.stand-in", Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        return "Session{state: " + state + ", token: " + accessToken + "}";
    }
}
