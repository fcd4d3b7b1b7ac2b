// Stand-in for Crashlytics: no crash reports are sent from here, what it is asked is only logged.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "CrashlyticsStandIn";

    public static void start(Context context) {
        Log.i(TAG, "start(" + context.getPackageName() + ")");
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
