/*
 * Checks how the app handles a push message for a logged-in user. Setup logs one account in from
 * the Options screen and returns to the main menu, waiting for the online button "EN LÍNEA".
 * message builds the push payload for the user id the app stored at login. One test pauses the
 * device so the push becomes a system notification, reads that notification through Robolectric
 * shadows and starts a second device from its intent. The other test pushes while the app is
 * visible and reads the online button's badge count by reflection.
 */
package pl.alririx.hangman2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import device.Device;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Device device;
    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /** Launches the game and logs Ana in on the Options screen, then goes back to the main menu. */
    @Before
    public void logIn() throws Exception {
        System.setProperty("facebook.account", "1001:Ana García");
        device = Device.start();
        assertTrue(device.waitFor("menu_options_button", 10));
        device.tap("menu_options_button");
        // Taps 10 pixels below the top of the login row, near the right edge where its control
        // sits.
        device.tap(device.getWidth() - 80, device.find("Facebook").top + 10);
        assertTrue(device.waitFor("Salir", 10));
        device.tap("small_back_button");
        // The online button only shows once the main menu is back, which makes it a marker that
        // the login round trip has finished.
        assertTrue(device.waitFor("EN LÍNEA", 5));
    }

    @After
    public void clearAccount() {
        System.clearProperty("facebook.account");
    }

    private Map<String, String> message(String numOpenGames, String gameId) {
        Map<String, String> message = new HashMap<String, String>();
        // The user id is read from what the app saved at login; without a login it would be -1,
        // and the payload would carry that.
        message.put("user_id", String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getInt("loggedInUserId", -1)));
        message.put("num_open_games", numOpenGames);
        message.put("game_id", gameId);
        message.put("name", "Luis Pérez");
        return message;
    }

    @Test
    public void backgroundPushNotifiesAndItsTapOpensTheGame() throws Exception {
        OtherPlayer luis = new OtherPlayer(device.getServer(), "1002", "Luis Pérez");
        int gameId = luis.call("create_game", "opponent_id", "1", "phrase", "gato negro").getInt("game_id");
        // Pausing first puts the app in the background, where the push is expected to produce a
        // system notification rather than a badge update.
        device.pause();
        device.push(message("1", String.valueOf(gameId)));
        // The notification is looked up under id 1.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Ahorcado 2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Luis Pérez te espera", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent carries the game id and the number of open games from the payload,
        // which lets a new launch go straight to that game.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(gameId, intent.getIntExtra("gameId", 0));
        assertEquals(1, intent.getIntExtra("numOpenGames", 0));

        // A second device is started from the intent, as a tap on the notification would start it.
        Device opened = Device.start(intent);
        assertTrue(opened.waitFor("hint_bulb_button", 10));
        assertTrue(opened.screen().startsWith("screen: OnlineGameScreen"));
        // Underscores stand for the hidden letters, so their presence shows that the game's phrase
        // is on screen.
        assertTrue(opened.find("_") != null);
    }

    @Test
    public void pushWhileVisibleUpdatesTheOnlineBadge() throws Exception {
        device.push(message("2", ""));
        // The badge count is a private field, so reflection reads it from the button actor behind
        // the "EN LÍNEA" item.
        Field number = ResizeWithNumberButton.class.getDeclaredField("number");
        number.setAccessible(true);
        assertEquals(2, number.getInt(device.find("EN LÍNEA").actor));
        // A push while the app is visible should update the badge to the payload's count of 2 and
        // post no system notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
