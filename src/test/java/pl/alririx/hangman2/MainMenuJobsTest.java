/*
 * Drives the app from start-up to the main menu and through its bottom-row buttons on a
 * Robolectric device. It checks both the screen and the "settings" preferences the game writes.
 * Buttons that leave the app start VIEW intents, which device.outside() reports. Each such test
 * calls outside() once before tapping and then checks the next outside() result. The rate and
 * cross-promotion buttons are gone once used, which the tests see after a pause and resume.
 */
package pl.alririx.hangman2;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start, the quit and the main menu's bottom row, through MainActivityES on the
 * device stand-in, without an online account.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

    /**
     * The preferences file holding the game's launch counter and flags, read and seeded directly
     * through Robolectric's application.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    /**
     * Start-up counts as done once "UN JUGADOR" appears; 10 is the longest wait allowed.
     */
    private static Device startToMainMenu() throws Exception {
        Device device = Device.start();
        assertTrue(device.waitFor("UN JUGADOR", 10));
        return device;
    }

    @Test
    public void startShowsTheLoadingScreenThenTheMainMenu() throws Exception {
        Device device = Device.start();
        // After one second the loading screen, with logo and label, is up and the menu is not yet.
        device.waitSeconds(1);
        assertNotNull(device.find("alririx_logo"));
        assertNotNull(device.find("loading_label"));
        assertNull(device.find("UN JUGADOR"));

        assertTrue(device.waitFor("UN JUGADOR", 10));
        assertNotNull(device.find("DOS JUGADORES"));
        assertNotNull(device.find("EN LÍNEA"));
        // The first start counts as launch 1 and shows no rate button; the rate test seeds 3, so
        // its start is launch 4.
        assertNull("no rate button on the first launch", device.find("menu_rate_button"));
        assertEquals(1, settings().getInt("launchCount", 0));
    }

    @Test
    public void startEndsInTheMenuWhenTheServerLogsOutTheDeviceRemoval() throws Exception {
        // A cached Facebook session, notifications off and the server not yet told, so the start
        // removes the device before login; this server answers that with the logged-out error.
        System.setProperty("facebook.account", "1001:Ana García");
        // A cached access token for account 1001 lets the start find a Facebook session without
        // logging in.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.stand-in", 0).edit()
                .putString("access_token", "fb-token-1001").commit();
        settings().edit().putBoolean("notificationEnabled", false).putBoolean("notificationServerUpdated", false).commit();
        // The gateway names the actions on its own host; here they reach a server that answers them
        // all so.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same JSON error reply.
        server.createContext("/", exchange -> {
            byte[] reply = "{\"e\":1,\"error_code\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            Device device = Device.start();
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            assertTrue(device.waitFor("UN JUGADOR", 10));
            // notificationServerUpdated stays false, so the removal is not recorded as done, yet
            // the start still reaches the menu.
            assertFalse(settings().getBoolean("notificationServerUpdated", true));
        } finally {
            // The server and the account property are reset even when an assertion fails, so later
            // tests do not inherit them.
            server.stop(0);
            System.clearProperty("facebook.account");
        }
    }

    @Test
    public void backAsksBeforeQuittingAndBackAgainCloses() throws Exception {
        Device device = startToMainMenu();
        // The first back only opens the quit pop-up; the activity stays open until the second.
        device.back();
        assertNotNull(device.find("¿Quieres salir\ndel juego?"));
        assertFalse(device.isClosed());

        device.back();
        assertTrue(device.isClosed());
    }

    @Test
    public void rateButtonFromTheFourthLaunchOpensTheStoreAndGoes() throws Exception {
        // Seeding 3 launches makes this start the fourth, the launch from which the test name
        // expects the rate button.
        settings().edit().putInt("launchCount", 3).commit();
        Device device = startToMainMenu();
        device.outside();
        device.tap("menu_rate_button");
        assertTrue(device.outside().contains("activity started: android.intent.action.VIEW market://details?id=pl.alririx.hangman2"));
        // Tapping rate sets the rated flag; after a pause and resume, the credits button shows and
        // the rate button does not.
        assertTrue(settings().getBoolean("rated", false));

        device.pause();
        device.resume();
        assertNull(device.find("menu_rate_button"));
        assertNotNull(device.find("menu_credits_button"));
    }

    @Test
    public void facebookButtonOpensTheFanPage() throws Exception {
        Device device = startToMainMenu();
        device.outside();
        device.tap("menu_facebook_button");
        assertTrue(device.outside().contains("activity started: android.intent.action.VIEW https://www.facebook.com/ExampleGames"));
    }

    @Test
    public void crossPromotionOpensTheOtherGamesStorePageAndItsButtonGoes() throws Exception {
        Device device = startToMainMenu();
        device.outside();
        device.tap("menu_missiles_button");
        // The store URL carries MainActivity's cross-promotion id unchanged.
        assertTrue(device.outside().contains("activity started: android.intent.action.VIEW market://details?id=YOUR_CROSS_PROMOTION_APP_ID"));
        // missilesClicked is set by the tap, and the button is gone after the next resume.
        assertTrue(settings().getBoolean("missilesClicked", false));

        device.pause();
        device.resume();
        assertNull(device.find("menu_missiles_button"));
    }

    @Test
    public void creditsListTheirSectionsAndBackReturnsToTheMenu() throws Exception {
        Device device = startToMainMenu();
        device.tap("menu_credits_button");
        // Each heading is looked up by its text, which also serves as the failure message.
        for (String text : new String[]{"CRÉDITOS", "DISEÑO", "PROGRAMACIÓN", "GRÁFICOS", "Jan Nowak"}) {
            assertNotNull(text, device.find(text));
        }
        device.tap("small_back_button");
        assertNotNull(device.find("UN JUGADOR"));
    }
}
