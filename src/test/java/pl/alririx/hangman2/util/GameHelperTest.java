package pl.alririx.hangman2.util;

import org.junit.Test;

import pl.alririx.hangman2.controller.GameStorage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The phrase check of the phrase-writing screens and the history comparison of online rounds,
 * with the ES build's letters (a-z and ñ; á, é, í, ó, ú, ü through their plain letter).
 */
public class GameHelperTest {

    private final GameHelper gameHelper = new GameHelper(GameStorage.configuration());

    @Test
    public void aPhraseNeedsAPlayableLetterInAnyCase() {
        assertFalse(gameHelper.checkPhrase(null));
        assertFalse(gameHelper.checkPhrase(""));
        assertFalse(gameHelper.checkPhrase("1 + 2 = 3?"));
        assertTrue(gameHelper.checkPhrase("4x4"));
        assertTrue(gameHelper.checkPhrase("Ñ"));
        assertTrue("an accented letter alone", gameHelper.checkPhrase("¡É!"));
    }

    @Test
    public void historiesAreEqualWithTheSameLettersBulbAndBombInAnyOrder() {
        assertTrue(gameHelper.checkHistoriesEqual("ab[c(defgh)", "ba(hgfed)[c"));
        assertTrue("repeated letters", gameHelper.checkHistoriesEqual("aab", "ab"));
        assertFalse("a letter more", gameHelper.checkHistoriesEqual("ab", "abx"));
        assertFalse("a letter less", gameHelper.checkHistoriesEqual("abx", "ab"));
        assertFalse("another bulb letter", gameHelper.checkHistoriesEqual("a[c", "a[d"));
        assertFalse("no bulb", gameHelper.checkHistoriesEqual("a[c", "a"));
        assertFalse("other bomb letters", gameHelper.checkHistoriesEqual("(defgh)", "(defgi)"));
        assertFalse("no bomb", gameHelper.checkHistoriesEqual("a(defgh)", "a"));
    }
}
