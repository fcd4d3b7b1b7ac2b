/*
 * Plays the online menu from end to end, with the app on the Device harness logged in as Facebook
 * account 1001, whose friends are 1002 and 1003. OtherPlayer objects act as other accounts by
 * calling the game server's actions directly. Most tests first set up games through those calls,
 * then log in through the UI and act on the screen. They check the result both on screen, where
 * they compare labels' top positions, and on the server through get_open_games or get_game_info.
 * Accounts come from system properties set before each test and cleared after it.
 */
package pl.alririx.hangman2;

import android.content.SharedPreferences;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import device.Device;
import pl.alririx.hangman2.view.component.OnlinePhraseButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The online jobs, played as Ana (Facebook 1001) on the device stand-in against the game server
 * stand-in; the other accounts answer over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {
    private Device device;

    /**
     * Tests that change the accounts do so before start().
     */
    @Before
    public void accounts() {
        System.setProperty("facebook.account", "1001:Ana García");
        System.setProperty("facebook.friends", "1002:Luis Pérez,1003:Marta Gil");
    }

    @After
    public void clearAccounts() {
        System.clearProperty("facebook.account");
        System.clearProperty("facebook.friends");
        // google.account is cleared too, because one test sets it.
        System.clearProperty("google.account");
    }

    private void start() throws Exception {
        device = Device.start();
        // The "EN LÍNEA" button showing marks the main menu as ready.
        assertTrue(device.waitFor("EN LÍNEA", 10));
    }

    private OtherPlayer player(String facebookId, String name) throws Exception {
        // Each call makes an OtherPlayer on the device's server; its userId is what create_game
        // takes as opponent_id.
        return new OtherPlayer(device.getServer(), facebookId, name);
    }

    /** ONLINE, then OK in the login pop-up (Facebook is preselected), until the games are laid out. */
    private void logIn() {
        device.tap("EN LÍNEA");
        see("small_ok_button");
        device.tap("small_ok_button");
        see("refresh_button");
    }

    /** Waits for the text to show, then lets the screen lay itself out. */
    private void see(String text) {
        // A failed wait reports the missing text together with the screen's contents.
        assertTrue(text + "\n" + device.screen(), device.waitFor(text, 5));
        device.waitSeconds(0.2f);
    }

    /** The writer gives the other player a phrase in a new friend game; returns the game id. */
    private static int newGame(OtherPlayer writer, OtherPlayer guesser, String phrase) throws Exception {
        // The phrase is sent as given, and the server's game_id is returned.
        return writer.call("create_game", "opponent_id", "" + guesser.userId, "phrase", phrase).getInt("game_id");
    }

    private static void guess(OtherPlayer player, int gameId, String history) throws Exception {
        // A move needs the current round id, so it is fetched from get_game_info first; history is
        // a letter string, such as "mar", which covers every letter of MAR.
        int roundId = info(player, gameId).getInt("round_id");
        player.call("play", "game_id", "" + gameId, "round_id", "" + roundId, "history", history);
    }

    private static JsonValue info(OtherPlayer player, int gameId) throws Exception {
        return player.call("get_game_info", "game_id", "" + gameId).get("game_info");
    }

    private static JsonValue firstGame(OtherPlayer player) throws Exception {
        // Returns only the first open game, so callers use it where the account has just one.
        return player.call("get_open_games").get("data").get(0);
    }

    private float top(String text) {
        Device.Item item = device.find(text);
        // A missing label fails with its text as the message.
        assertNotNull(text, item);
        return item.top;
    }

    private void typeInTheField(String text) {
        for (Device.Item item : device.items()) {
            // Taps the centre of every text field on screen, then types the text.
            if (item.actor instanceof TextField) {
                device.tap(item.left + item.width / 2, item.top + item.height / 2);
            }
        }
        device.type(text);
    }

    private void waitUntilGone(String text) {
        // Polls up to 50 times at 0.1 s, about five seconds, before asserting that the text is
        // gone.
        for (int i = 0; i < 50 && device.find(text) != null; i++) {
            device.waitSeconds(0.1f);
        }
        assertNull(device.find(text));
    }

    /** Taps the game row's side button (remove or restore) on the row that shows this text. */
    private void tapSideButtonOf(String text, String button) {
        float top = top(text);
        for (Device.Item item : device.items()) {
            // A button belongs to the row when its top is within 30 of the row text's top; the
            // first match is tapped.
            if (item.label.equals(button) && Math.abs(item.top - top) < 30) {
                device.tap(item.left + item.width / 2, item.top + item.height / 2);
                return;
            }
        }
        // No match fails with the screen's contents.
        throw new AssertionError(button + " of " + text + "\n" + device.screen());
    }

    private List<String> phrasesOnTheScreen() {
        List<String> phrases = new ArrayList<String>();
        for (Device.Item item : device.items()) {
            // Only OnlinePhraseButton labels are collected, so headings and other buttons are not
            // counted.
            if (item.actor instanceof OnlinePhraseButton) {
                phrases.add(item.label);
            }
        }
        return phrases;
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    private void newGameOption(String option) {
        // Opens the new-game choice, picks the option and confirms it.
        device.tap("NUEVA PARTIDA");
        device.tap(option);
        device.tap("small_ok_button");
    }

    @Test
    public void facebookLoginFromTheLoginPopUpOpensTheOnlineMenu() throws Exception {
        start();
        device.tap("EN LÍNEA");
        see("¿Con qué cuenta\nquieres entrar?");
        device.tap("small_ok_button");
        see("TUS PARTIDAS");
        assertNotNull(device.find("Ana García"));
        // loggedInUserId holds the server's user id for account 1001, which player() reads back.
        assertEquals(player("1001", "Ana García").userId, settings().getInt("loggedInUserId", 0));
        // preferredLoginType is 0 after this Facebook login and 1 after the Google Play login in
        // the next test.
        assertEquals(0, settings().getInt("preferredLoginType", -1));
    }

    @Test
    public void googlePlayLoginThroughTheAccountChooserOpensTheOnlineMenu() throws Exception {
        System.clearProperty("facebook.account");
        // Only a Google account is set, so the account chooser has to be used.
        System.setProperty("google.account", "2001:Gina Ruiz:gina@example.com");
        start();
        device.tap("EN LÍNEA");
        see("Google Play");
        device.tap("Google Play");
        device.tap("small_ok_button");
        see("TUS PARTIDAS");
        assertNotNull(device.find("Gina Ruiz"));
        assertEquals(1, settings().getInt("preferredLoginType", -1));
        // The avatar is the picture that the Google+ address answers, kept in the image cache.
        assertTrue(device.waitFor("picture 100x100", 5));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("imagesCache", 0).contains("50_2001"));
    }

    @Test
    public void loginWithoutAnAccountShowsThatItFailed() throws Exception {
        System.clearProperty("facebook.account");
        start();
        device.tap("EN LÍNEA");
        see("Google Play");
        // With no account, OK on the preselected choice fails; the second round shows that Google
        // Play fails the same way.
        device.tap("small_ok_button");
        see("No se pudo\niniciar sesión.");
        device.tap("small_ok_button");
        device.tap("EN LÍNEA");
        see("Google Play");
        device.tap("Google Play");
        device.tap("small_ok_button");
        see("No se pudo\niniciar sesión.");
    }

    @Test
    public void onlineMenuListsMyGamesInTheirGroupsAfterRefresh() throws Exception {
        start();
        logIn();
        assertNotNull(device.find("No tienes partidas.\nEmpieza una nueva."));
        OtherPlayer ana = player("1001", "Ana García");
        // Three games set up on the server: MAR already guessed by account 1001, so it owes a
        // phrase; SOL waiting for its guess; and LUNA it started, waiting for account 1004.
        guess(ana, newGame(player("1003", "Marta Gil"), ana, "MAR"), "mar");
        newGame(player("1002", "Luis Pérez"), ana, "SOL");
        newGame(ana, player("1004", "Pedro Sanz"), "LUNA");
        device.tap("refresh_button");
        see("Pedro Sanz");
        // Groups are checked by smaller top values: the phrase-choice heading, then the your-turn
        // group, then the waiting group, each heading before its row.
        assertTrue(top("ELIGE UNA FRASE") < top("Marta Gil"));
        assertTrue(top("Marta Gil") < top("TU TURNO"));
        assertTrue(top("TU TURNO") < top("Luis Pérez"));
        assertTrue(top("Luis Pérez") < top("ESPERANDO RESPUESTA"));
        assertTrue(top("ESPERANDO RESPUESTA") < top("Pedro Sanz"));
        assertNull(device.find("No tienes partidas.\nEmpieza una nueva."));
    }

    @Test
    public void newGameWithAFriendSendsTheWrittenPhrase() throws Exception {
        start();
        OtherPlayer luis = player("1002", "Luis Pérez");
        // Account 1004 has a server account but is no Facebook friend, and 1003 is a friend with
        // no server account here, so only 1002 is offered.
        player("1004", "Pedro Sanz");
        logIn();
        newGameOption("CON UN AMIGO");
        see("Luis Pérez");
        assertNull(device.find("Pedro Sanz"));
        assertNull(device.find("Marta Gil"));
        device.tap("Luis Pérez");
        see("ESCRIBE UNA FRASE");
        typeInTheField("hola mundo");
        device.tap("small_ok_button");
        see("ESPERANDO RESPUESTA");
        assertNotNull(device.find("Luis Pérez"));
        JsonValue game = firstGame(luis);
        assertEquals("Ana García", game.getString("opponent_fb_name"));
        // The typed phrase is stored in capitals: "hola mundo" arrives as HOLA MUNDO.
        assertEquals("HOLA MUNDO", info(luis, game.getInt("id")).getString("phrase"));
    }

    @Test
    public void randomGameWithNoneWaitingIsCreatedFromOneOfTenPhrases() throws Exception {
        start();
        logIn();
        newGameOption("RIVAL AL AZAR");
        see("ELIGE CATEGORÍA");
        device.tap("small_ok_button");
        device.tap("ANIMALES");
        see("ELIGE UNA FRASE");
        List<String> phrases = phrasesOnTheScreen();
        // The category offers ten phrases to pick from.
        assertEquals(10, phrases.size());
        device.tap(phrases.get(0));
        see("Esperando rival...");
        OtherPlayer luis = player("1002", "Luis Pérez");
        // With no one else waiting, account 1002's find_random_game gets the game account 1001
        // just opened.
        int gameId = luis.call("find_random_game").getInt("game_id");
        // The server keeps the phrase in another case, so it is upper-cased before the compare.
        assertEquals(phrases.get(0), info(luis, gameId).getString("phrase").toUpperCase());
    }

    @Test
    public void randomGameJoinsTheGameAnotherPlayerIsWaitingWith() throws Exception {
        start();
        OtherPlayer luis = player("1002", "Luis Pérez");
        // Account 1002 waits with category 1, phrase 3 and database version 2, so account 1001's
        // random request joins that game and goes straight to guessing.
        luis.call("create_random_game", "opponent_id", "0", "category_id", "1", "phrase_id", "3", "database_version", "2");
        logIn();
        newGameOption("RIVAL AL AZAR");
        see("ANIMALES");
        // The pause button shows that the guessing screen is up.
        assertNotNull(device.find("small_pause_button"));
        assertEquals("Ana García", firstGame(luis).getString("opponent_fb_name"));
    }

    @Test
    public void phraseWrittenForAFriendGoesToTheFriend() throws Exception {
        start();
        OtherPlayer ana = player("1001", "Ana García");
        OtherPlayer marta = player("1003", "Marta Gil");
        int gameId = newGame(marta, ana, "MAR");
        // Once account 1001 has guessed MAR it owes a phrase back, so tapping the row asks it to
        // write one.
        guess(ana, gameId, "mar");
        logIn();
        device.tap("Marta Gil");
        see("ESCRIBE UNA FRASE");
        typeInTheField("gato negro");
        device.tap("small_ok_button");
        see("ESPERANDO RESPUESTA");
        // The game moves under the waiting heading.
        assertTrue(top("ESPERANDO RESPUESTA") < top("Marta Gil"));
        assertEquals("GATO NEGRO", info(marta, gameId).getString("phrase"));
    }

    @Test
    public void phraseDrawnForARandomOpponentGoesWithItsCategory() throws Exception {
        start();
        OtherPlayer ana = player("1001", "Ana García");
        OtherPlayer luis = player("1002", "Luis Pérez");
        luis.call("create_random_game", "opponent_id", "0", "category_id", "1", "phrase_id", "3", "database_version", "2");
        int gameId = ana.call("find_random_game").getInt("game_id");
        // The round is played with this letter string, after which the game asks account 1001 for
        // a category and phrase.
        guess(ana, gameId, "qwxzkvjy");
        logIn();
        device.tap("Luis Pérez");
        see("ELIGE CATEGORÍA");
        device.tap("small_ok_button");
        device.tap("PAÍSES");
        see("ELIGE UNA FRASE");
        String phrase = phrasesOnTheScreen().get(0);
        device.tap(phrase);
        see("ESPERANDO RESPUESTA");
        JsonValue round = info(luis, gameId);
        assertEquals(phrase, round.getString("phrase").toUpperCase());
        // The chosen category's name travels with the phrase.
        assertEquals("Países", round.getString("category"));
    }

    @Test
    public void logoutFromTheLoginBarReturnsToTheMainMenu() throws Exception {
        start();
        logIn();
        device.tap("Salir");
        see("EN LÍNEA");
        // Logout writes -1 as the logged-in user id, and the next ONLINE tap asks for an account
        // again.
        assertEquals(-1, settings().getInt("loggedInUserId", 0));
        device.tap("EN LÍNEA");
        see("¿Con qué cuenta\nquieres entrar?");
    }

    @Test
    public void myTurnShowsTheOpponentsRoundThenPlaysToTheEnd() throws Exception {
        start();
        OtherPlayer ana = player("1001", "Ana García");
        OtherPlayer luis = player("1002", "Luis Pérez");
        int gameId = newGame(ana, luis, "PAN");
        guess(luis, gameId, "pan");
        // Account 1002 guessed PAN and then gave SOL back, so account 1001's turn is to guess SOL.
        luis.call("select_phrase", "game_id", "" + gameId, "category_id", "0", "phrase_id", "0", "phrase", "SOL", "database_version", "2");
        logIn();
        device.tap("Luis Pérez");
        // Opening the game first shows how the opponent did on the last round.
        see("¡LA ADIVINÓ!");
        device.tap("small_ok_button");
        device.tap("S");
        device.tap("O");
        device.tap("L");
        see("¡BRAVO!");
        JsonValue game = firstGame(luis);
        // After SOL is guessed, account 1002's view of its opponent shows score 1 and one round.
        assertEquals(1, game.getInt("opponent_score"));
        assertEquals(1, game.getInt("opponent_rounds"));
    }

    @Test
    public void gameWaitingForTheOpponentShowsItsInfo() throws Exception {
        start();
        newGame(player("1001", "Ana García"), player("1002", "Luis Pérez"), "LUNA");
        logIn();
        device.tap("Luis Pérez");
        see("PARTIDA");
        device.tap("small_ok_button");
        // The info pop-up closes on OK, and the game stays in the waiting group.
        waitUntilGone("PARTIDA");
        assertNotNull(device.find("ESPERANDO RESPUESTA"));
    }

    @Test
    public void removingGamesClosesAFriendGameAndWithdrawsAWaitingRandomGame() throws Exception {
        start();
        OtherPlayer ana = player("1001", "Ana García");
        newGame(ana, player("1002", "Luis Pérez"), "LUNA");
        // Account 1001 also waits for a random rival, so both kinds of removal run: the friend
        // game asks by name, and the random search asks its own question.
        ana.call("create_random_game", "opponent_id", "0", "category_id", "1", "phrase_id", "3", "database_version", "2");
        logIn();
        tapSideButtonOf("Luis Pérez", "on_line_menu_cancel_button");
        see("LUIS PÉREZ");
        device.tap("small_ok_button");
        waitUntilGone("Luis Pérez");
        tapSideButtonOf("Esperando rival...", "on_line_menu_cancel_button");
        see("¿Dejar de buscar\nun rival al azar?");
        device.tap("small_ok_button");
        see("No tienes partidas.\nEmpieza una nueva.");
        // The random search leaves no open game, and the friend game moves to the closed list.
        assertEquals(0, ana.call("get_open_games").get("data").size);
        assertEquals("Luis Pérez", ana.call("get_closed_games").get("data").get(0).getString("opponent_fb_name"));
    }

    @Test
    public void removedGameIsRestoredToTheOnlineMenu() throws Exception {
        start();
        OtherPlayer ana = player("1001", "Ana García");
        // Closed on the server before login, so the game shows only in the removed list.
        ana.call("close_game", "game_id", "" + newGame(ana, player("1002", "Luis Pérez"), "LUNA"));
        logIn();
        assertNull(device.find("Luis Pérez"));
        device.tap("PARTIDAS BORRADAS");
        see("Luis Pérez");
        tapSideButtonOf("Luis Pérez", "on_line_restore_button");
        see("¿Recuperar esta\npartida?");
        device.tap("small_ok_button");
        // The removed list is empty after the restore; back then shows the game in the waiting
        // group again.
        see("No hay partidas borradas.");
        device.tap("small_back_button");
        see("ESPERANDO RESPUESTA");
        assertNotNull(device.find("Luis Pérez"));
    }

    @Test
    public void inviteShowsTheFacebookInviteDialog() throws Exception {
        start();
        logIn();
        newGameOption("CON UN AMIGO");
        see("INVITAR");
        device.tap("INVITAR");
        // The invite is an Android dialog, so Robolectric's ShadowDialog records it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
