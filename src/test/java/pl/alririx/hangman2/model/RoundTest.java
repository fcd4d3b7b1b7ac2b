/*
 * Plays the guessing rules through Round, built from a GameHelper and the configuration's letters.
 * found() renders unrevealed slots as underscores, and each test checks the revealed phrase,
 * errors, history and state after guesses and hints.
 */
package pl.alririx.hangman2.model;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

import org.junit.Before;
import org.junit.Test;

import pl.alririx.hangman2.util.GameConfiguration;
import pl.alririx.hangman2.util.GameHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The guessing rules of every game mode, with the Spanish build's own letters and its values
 * (5 bomb letters, 8 errors).
 */
public class RoundTest {
    private GameConfiguration configuration;
    private Round round;

    @Before
    public void setUp() {
        // The locale bundle is a relative FileHandle, so the tests must run with the module
        // directory as the working directory.
        configuration = new GameConfiguration(5, 8, 2,
                I18NBundle.createBundle(new FileHandle("src/main/assets/data/locales/configuration")));
        round = newRound();
    }

    /**
     * Also used to build a fresh round for replaying a saved history.
     */
    private Round newRound() {
        return new Round(new GameHelper(configuration), configuration.getLetters(),
                configuration.getSpecialCharacters(), configuration.getNumBombLetters());
    }

    private String found() {
        StringBuilder builder = new StringBuilder();
        for (Character character : round.getFoundPhrase()) {
            // Unrevealed positions hold '\0'. The space appears from the start, as "_____ ____"
            // shows.
            builder.append(character == '\0' ? '_' : character);
        }
        return builder.toString();
    }

    @Test
    public void rightWrongAndRepeatedGuesses() {
        round.setPhrase(8, "Perro azul", false);
        assertEquals("_____ ____", found());

        // The repeated x and r change nothing: one error, and history "rx" lists each letter once
        // in the order it was first chosen.
        round.selectLetter('r');
        round.selectLetter('x');
        round.selectLetter('x');
        round.selectLetter('r');

        assertEquals("__rr_ ____", found());
        assertEquals(1, round.getNumErrors());
        assertEquals("rx", round.getHistory());
        assertEquals(Round.State.RUNNING, round.getState());
    }

    @Test
    public void specialCharactersAreFoundThroughTheirBaseLetterAndTheRoundIsWon() {
        // With true the first letter is shown from the start, as the expected "c______" shows.
        round.setPhrase(8, "Canción", true);
        assertEquals("c______", found());

        // Picking o also reveals ó. Picking c again is harmless, and the last letter wins the
        // round.
        for (char letter : "anioc".toCharArray()) {
            round.selectLetter(letter);
        }

        assertEquals("canción", found());
        assertEquals(Round.State.WON, round.getState());
        // After a win, a wrong letter adds no error.
        round.selectLetter('z');
        assertEquals(0, round.getNumErrors());
    }

    @Test
    public void eightWrongGuessesLoseTheRound() {
        // Eight wrong letters reach the configured limit of 8 errors, so the round is lost.
        round.setPhrase(8, "sol", false);
        for (char letter : "abcdefgh".toCharArray()) {
            round.selectLetter(letter);
        }

        assertEquals(Round.State.LOST, round.getState());
        // After a loss, a further guess is not recorded.
        round.selectLetter('s');
        assertEquals("abcdefgh", round.getHistory());
    }

    @Test
    public void hintsRevealALetterOrMarkWrongOnesAndReplayFromHistory() {
        // The second bulb has no effect. The history gets one bracketed revealed letter and one
        // bomb group of five letters absent from the phrase, neither of which counts as an error.
        round.setPhrase(8, "gato", false);
        round.useLightBulb();
        round.useLightBulb();
        round.useBomb();

        String history = round.getHistory();
        assertTrue(history.matches("\\[[gato]\\([^gato]{5}\\)"));
        assertEquals(1, found().replace("_", "").length());
        assertEquals(5, round.getWrongLetters().size());
        assertEquals(0, round.getNumErrors());
        assertFalse(round.isLightBulbAvailable());
        assertFalse(round.isBombAvailable());

        round = newRound();
        round.setPhrase(8, "gato", false);
        // Replaying that history into a new round and appending the phrase's letters wins it and
        // restores the five bomb letters.
        round.setHistory(history + "gato");
        assertEquals(Round.State.WON, round.getState());
        assertEquals(5, round.getWrongLetters().size());
    }

    @Test(timeout = 5000)
    public void theBombMarksWhatIsLeftWhenFewerWrongLettersRemain() {
        // The phrase uses 23 letters (a to n and o to w). Of the 27 letters, only x, y, z and ñ
        // stay wrong, fewer than the 5 bomb letters, so the bomb marks those 4. The timeout makes
        // an endless search fail instead of hanging.
        round.setPhrase(8, "abcdefghijklmn opqrstuvw", false);
        round.useBomb();
        assertEquals("(xyzñ)".length(), round.getHistory().length());
        assertEquals(4, round.getWrongLetters().size());
        assertFalse(round.isBombAvailable());
    }
}
