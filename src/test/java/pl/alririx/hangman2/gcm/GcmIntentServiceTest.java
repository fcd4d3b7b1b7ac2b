/*
 * Feeds push messages straight into the ES GcmIntentService while the app counts as paused and
 * user 5 is logged in. Each message is a RECEIVE intent with string extras, and the only result
 * checked is notification 1. The "settings" keys for login, notifications, sound and last
 * notification time decide whether it is posted and whether it sounds.
 */
package pl.alririx.hangman2.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.alririx.hangman2.HangmanApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app is in the background here: every push takes the notification branches. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    /**
     * The same preferences file the service reads, so edits here take effect on the next push.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void logInInTheBackground() {
        // Runs before each test, so every message counts as arriving in the background.
        HangmanApplication.activityPaused();
        settings.edit().putInt("loggedInUserId", 5).commit();
    }

    /** Delivers a message with these extras and returns the notification it posted, or null. */
    private Notification push(String... keysAndValues) {
        // Cancelling first means a null result comes from this push, not from an earlier one.
        notifications.cancelAll();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments come as key, value pairs, so an odd count reads past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // onHandleIntent is called directly on the test thread, so any notification is posted
        // before the call returns.
        GcmIntentService service = Robolectric.buildService(pl.alririx.hangman2.es.gcm.GcmIntentService.class, message).create().get();
        service.onHandleIntent(message);
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void onlyTheLoggedInUserWithNotificationsOnIsNotified() {
        // Nothing is posted for another user, a "null" user id, a "null" or missing game count,
        // notifications switched off, or a logged-out id of -1, even when it matches the message's
        // id.
        assertNull(push("user_id", "6", "num_open_games", "2", "names", "Luis"));
        assertNull(push("user_id", "null", "num_open_games", "2", "names", "Luis"));
        assertNull(push("user_id", "5", "num_open_games", "null"));
        assertNull(push("user_id", "5"));
        settings.edit().putBoolean("notificationEnabled", false).commit();
        assertNull(push("user_id", "5", "num_open_games", "2", "names", "Luis"));
        settings.edit().putBoolean("notificationEnabled", true).putInt("loggedInUserId", -1).commit();
        assertNull(push("user_id", "-1", "num_open_games", "2", "names", "Luis"));
    }

    @Test
    public void severalGamesNameTheFirstAndCountTheOthers() {
        // Three open games name the first player and count the other two. The info text carries
        // the count, and the tap intent passes numOpenGames without a gameId.
        Notification several = push("user_id", "5", "num_open_games", "3", "names", "Luis,Eva,Juan");
        assertEquals("Luis y 2 jugadores más te esperan", several.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("3", several.extras.getString(Notification.EXTRA_INFO_TEXT));
        Intent opens = shadowOf(several.contentIntent).getSavedIntent();
        assertFalse(opens.hasExtra("gameId"));
        assertEquals(3, opens.getIntExtra("numOpenGames", 0));
        // With two games the text uses the singular form.
        assertEquals("Luis y 1 jugador más te esperan",
                push("user_id", "5", "num_open_games", "2", "names", "Luis,Eva").extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void soundIsSkippedWithinFourSecondsOfTheLastOrWhenSwitchedOff() {
        String[] message = {"user_id", "5", "num_open_games", "2", "names", "Luis"};
        assertNotNull(push(message).sound);
        // 3.5 s after the last notification falls inside the 4 s window, so the notification is
        // silent. 4.5 s is outside it, so sound returns. The last case clears the time but
        // switches sound off.
        settings.edit().putLong("notificationTime", System.currentTimeMillis() - 3500).commit();
        assertNull("3.5 s later", push(message).sound);
        settings.edit().putLong("notificationTime", System.currentTimeMillis() - 4500).commit();
        assertNotNull("4.5 s later", push(message).sound);
        settings.edit().putLong("notificationTime", 0).putBoolean("notificationSoundEnabled", false).commit();
        assertNull(push(message).sound);
    }
}
