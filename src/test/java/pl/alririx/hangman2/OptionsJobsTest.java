/*
 * Drives the Options screen of a freshly started device through taps, then checks the results in
 * the "settings" shared preferences and in the game server's registry of devices. Each test sets
 * the account system properties before Device.start and opens Options, and clearAccounts removes
 * them afterwards so the next test starts without them. Rows are found by their label and toggled
 * by tapping near their right edge. A login counts as done once the log-out row "Salir" appears.
 * The server registry is read by reflection, and an empty map is taken to mean that no device is
 * registered for pushes.
 */
package pl.alririx.hangman2;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import device.Device;
import gameserver.GameServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OptionsJobsTest {
    private Device device;
    /**
     * Read after each tap; every assertion on it uses a default opposite to the expected value, so
     * only a value the app actually stored can pass.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);

    @Before
    public void openOptions() throws Exception {
        // The account properties pack an id and display names separated by colons; they are set
        // before Device.start so the launched device sees them.
        System.setProperty("facebook.account", "1001:Ana García");
        System.setProperty("google.account", "g7:Ana Gómez:ana@example.com");
        device = Device.start();
        assertTrue(device.waitFor("menu_options_button", 10));
        device.tap("menu_options_button");
    }

    @After
    public void clearAccounts() {
        System.clearProperty("facebook.account");
        System.clearProperty("google.account");
    }

    /** Taps the control at the right end of the row that the label names. */
    private void tapRowOf(String label) {
        Device.Item item = device.find(label);
        // Lands 80 pixels in from the screen's right edge, at the vertical middle of the labelled
        // item; this only works while each row's control covers that point.
        device.tap(device.getWidth() - 80, item.top + item.height / 2);
    }

    private void logIn(String row) {
        tapRowOf(row);
        assertTrue(device.waitFor("Salir", 10));
    }

    private Map<?, ?> serverDevices() throws Exception {
        // The field is private, so reflection opens it; the map read is the live one on the
        // device's server, not a snapshot taken at login.
        Field devices = GameServer.class.getDeclaredField("devices");
        devices.setAccessible(true);
        return (Map<?, ?>) devices.get(device.getServer());
    }

    @Test
    public void soundSwitchIsStored() {
        tapRowOf("Sonido");
        // The first tap turns the sound off and the second turns it back on; with default true,
        // the first read fails unless false was stored.
        assertFalse(settings.getBoolean("soundEnabled", true));
        tapRowOf("Sonido");
        assertTrue(settings.getBoolean("soundEnabled", false));
    }

    @Test
    public void facebookLogInShowsTheAccount() {
        logIn("Facebook");
        assertNotNull(device.find("Ana García"));
        assertNotNull(device.find("Notificaciones"));
        assertNull(device.find("Entrar"));
    }

    @Test
    public void logOutShowsTheLogInRowsAgain() throws Exception {
        logIn("Facebook");
        tapRowOf("Salir");
        assertTrue(device.waitFor("Entrar", 10));
        assertNull(device.find("Ana García"));
        // Logging out must also drop the device from the server registry, so a logged-out user
        // gets no more pushes.
        assertTrue("no pushes after logout", serverDevices().isEmpty());
    }

    @Test
    public void notificationSwitchTellsTheServer() throws Exception {
        logIn("Facebook");
        assertFalse(serverDevices().isEmpty());
        tapRowOf("Notificaciones");
        // Gives the switch change time to reach the server before the registry is read again.
        device.waitSeconds(1);
        assertTrue(serverDevices().isEmpty());
        assertFalse(settings.getBoolean("notificationEnabled", true));
        tapRowOf("Notificaciones");
        device.waitSeconds(1);
        assertFalse(serverDevices().isEmpty());
        // Switching notifications back on must both re-register the device and record that the
        // server was updated.
        assertTrue(settings.getBoolean("notificationServerUpdated", false));
    }

    @Test
    public void notificationSoundSwitchIsStored() {
        logIn("Facebook");
        tapRowOf("Sonido de avisos");
        assertFalse(settings.getBoolean("notificationSoundEnabled", true));
    }

    @Test
    public void removedGoogleAccountIsGoneFromTheServer() throws Exception {
        logIn("Google Play");
        OtherPlayer luis = new OtherPlayer(device.getServer(), "1002", "Luis Pérez");
        // The friend list of a second player includes the id from the Google account property
        // while that account exists.
        assertTrue(luis.call("get_friends").toString().contains("g7"));
        // Removing the online account asks for confirmation; the OK button confirms it, and the
        // login rows ("Entrar") must then return.
        tapRowOf("Cuenta en línea");
        device.tap("small_ok_button");
        assertTrue(device.waitFor("Entrar", 10));
        assertNull(device.find("Ana Gómez"));
        assertFalse(luis.call("get_friends").toString().contains("g7"));
    }
}
