// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: onCreate() leaves an active Session (with
// the cached token when there is one), onResume() attaches the activity's callback and silently
// opens a session whose token was cached, onPause() detaches it. The other calls that the activity
// forwards have nothing to do here, since the stand-in's login shows no screen.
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

    public void onCreate(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        // A session left by another application instance (a new launch) is not reused.
        if (session == null || session.getState() == SessionState.CLOSED
                || session.context != activity.getApplicationContext())
            Session.setActiveSession(new Session(activity));
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(callback);
            if (session.getState() == SessionState.CREATED_TOKEN_LOADED)
                session.open();
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null)
            session.removeCallback(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
