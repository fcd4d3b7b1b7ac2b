/*
 * Plays the two-player mode by tapping the device's screen. Tests open the names screen,
 * optionally name the players, and reach the phrase screen, where the writing player's name is
 * shown. playRound types a phrase into the first text field, confirms it, taps the guess letters
 * and waits for the next button that ends the round. One test preloads the "twoPlayers"
 * preferences to check that a saved game resumes with its guesses. Another checks that only the
 * third finished game logs an interstitial ad.
 */
package pl.alririx.hangman2;

import android.content.SharedPreferences;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TwoPlayersJobsTest {
    private Device device;

    /** Launches the game and opens the two-player names screen. */
    private void open() throws Exception {
        device = Device.start();
        assertTrue(device.waitFor("DOS JUGADORES", 10));
        device.tap("DOS JUGADORES");
    }

    private void typeInField(String text) {
        for (Device.Item item : device.items()) {
            // Types into the first text field in items order and does nothing when there is none.
            if (item.actor instanceof TextField) {
                device.tap(item.left + item.width / 2, item.top + item.height / 2);
                device.type(text);
                return;
            }
        }
    }

    private boolean shown(String text) {
        Device.Item item = device.find(text);
        // Requiring a Label keeps a button with the same text from counting as shown.
        return item != null && item.actor instanceof Label;
    }

    /** From the phrase screen: the phrase is entered, guessed letter by letter, and the round ends. */
    private void playRound(String phrase, String guesses) {
        typeInField(phrase);
        device.tap("small_ok_button");
        for (char letter : guesses.toCharArray()) {
            device.tap(String.valueOf(letter));
        }
        // The next button appears only when the round is over, so the guesses must finish the
        // phrase.
        assertTrue(device.waitFor("small_next_button", 5));
    }

    @Test
    public void namedPlayersStartWithThePlayerOneWriting() throws Exception {
        open();
        device.tap("JUGADOR 1");
        device.type("Ana");
        device.tap("small_ok_button");
        assertTrue(device.waitFor("FRASE PARA EL RIVAL", 5));
        // The typed name is shown in upper case on the phrase screen.
        assertTrue(shown("ANA"));
    }

    @Test
    public void drawnPhraseIsGuessedByTheOtherPlayer() throws Exception {
        open();
        device.tap("small_ok_button");
        assertTrue(shown("JUGADOR 1"));
        device.tap("small_ok_button");
        // Confirming with no phrase keeps the phrase screen open.
        assertTrue("play waits for a phrase", shown("FRASE PARA EL RIVAL"));
        device.tap("SORTEAR");
        device.tap("small_ok_button");
        assertTrue(device.waitFor("small_pause_button", 5));
        assertTrue(shown("JUGADOR 2"));
        assertTrue(shown("_"));
    }

    @Test
    public void wonRoundScoresAndTheGuesserWritesNext() throws Exception {
        open();
        device.tap("JUGADOR 1");
        device.type("Ana");
        device.tap("JUGADOR 2");
        device.type("Luis");
        device.tap("small_ok_button");
        playRound("gato", "GATO");
        assertTrue(shown("¡BRAVO!"));
        device.tap("small_next_button");
        assertTrue(device.waitFor("FRASE PARA EL RIVAL", 5));
        assertTrue(shown("LUIS"));
        typeInField("perro");
        device.tap("small_ok_button");
        assertTrue(device.waitFor("1/1", 5));
        // After a won round the players swap roles: the first player now guesses, and is placed
        // above the second player. The 0/0 score is placed above 1/1.
        assertTrue("Ana guesses above Luis", device.find("ANA").top < device.find("LUIS").top);
        assertTrue(device.find("0/0").top < device.find("1/1").top);
    }

    @Test
    public void savedGameContinuesWithItsGuesses() throws Exception {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("twoPlayers", 0);
        // The saved game has the second player writing, a score of 1 against 0 over one round
        // each, and earlier guesses of "ga", so G and A must show and T must not.
        saved.edit().putInt("activePlayerNum", 1).putString("activePlayerName", "LUIS").putInt("activePlayerScore", 1)
                .putInt("activePlayerNumRounds", 1).putInt("idlePlayerNum", 0).putString("idlePlayerName", "ANA")
                .putInt("idlePlayerScore", 0).putInt("idlePlayerNumRounds", 1).putString("twoPlayersPhrase", "GATO NEGRO")
                .putString("twoPlayersHistory", "ga").commit();
        open();
        assertTrue(shown("CONTINUAR PARTIDA"));
        assertTrue(shown("LUIS - ANA"));
        device.tap("small_next_button");
        assertTrue(device.waitFor("1/1", 5));
        assertTrue(shown("G"));
        assertTrue(shown("A"));
        assertFalse(shown("T"));
    }

    @Test
    public void everyThirdFinishedGameShowsAnAd() throws Exception {
        open();
        device.tap("small_ok_button");
        for (int game = 1; game <= 3; game++) {
            // The output is read once before each round, and only the reading taken after the game
            // ends is checked.
            device.outside();
            playRound("a", "A");
            device.tap("small_next_button");
            // Only the third game's output may contain the ad-show log line; the first two must
            // not.
            assertEquals(game == 3, device.outside().contains("log: InterstitialAdStandIn: show(), ad unit: YOUR_AD_UNIT_ID"));
        }
    }
}
