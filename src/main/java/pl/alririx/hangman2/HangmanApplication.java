/*
 * Tracks in static fields whether the main activity is on screen and which instance it is.
 * activityResumed sets both fields and activityPaused clears both, so getMainActivity returns null
 * whenever isActivityVisible returns false.
 */
package pl.alririx.hangman2;

import android.app.Application;

public class HangmanApplication extends Application {
    private static boolean activityVisible;
    private static MainActivity mainActivity;

    public static void activityResumed(MainActivity mainActivity) {
        HangmanApplication.mainActivity = mainActivity;
        activityVisible = true;
    }

    public static void activityPaused() {
        mainActivity = null;
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }
}
