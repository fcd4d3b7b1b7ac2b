/*
 * Plays single-player rounds by tapping the device's screen and checks what the app shows and
 * stores in the "singlePlayer" and "settings" preferences. Setup writes preferences with commit
 * before Device.start, so the app reads them at launch. startRound picks a category when none is
 * stored, opens the category choice and starts play, and play returns the phrase the app saved.
 * The letter helpers map a phrase onto the 27 on-screen keys, which lets tests win a round by
 * tapping every key in the phrase or lose it with keys that are not in it. Screen items are looked
 * up in device.items() order.
 */
package pl.alririx.hangman2;

import android.content.SharedPreferences;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import device.Device;
import pl.alririx.hangman2.view.component.KeyboardButton;
import pl.alririx.hangman2.view.component.ResizeTextButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Single player, through MainActivityES on the device stand-in: category and difficulty
 * choice, rounds played on the on-screen keyboard, hints, pause, unlocks and statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerJobsTest {

    /**
     * The 27 keys in alphabetical order, with ñ included; both the phrase filter and the key walks
     * go through this order.
     */
    private static final String KEYS = "abcdefghijklmnñopqrstuvwxyz";

    private Device device;

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Starts the game, with the categories tip already seen unless asked, and opens the category choice. */
    private void openCategories(boolean tipSeen) throws Exception {
        // commit writes synchronously, so the flag is stored before the app starts and reads it.
        prefs("settings").edit().putBoolean("categoriesTipShowed", tipSeen).commit();
        device = Device.start();
        assertTrue(device.waitFor("UN JUGADOR", 10));
        device.tap("UN JUGADOR");
    }

    /** Starts a round with the stored selection (Animales unless given) and returns its phrase. */
    private String startRound() throws Exception {
        // A stored selection is kept, so a test that writes its own selection before calling this
        // is not overridden.
        if (!prefs("singlePlayer").contains("selectedCategories")) {
            prefs("singlePlayer").edit().putString("selectedCategories", "1").commit();
        }
        openCategories(true);
        return play();
    }

    private String play() {
        device.tap("small_ok_button");
        assertTrue(device.waitFor("small_pause_button", 5));
        // Returns an empty string when the app has stored no phrase.
        return prefs("singlePlayer").getString("singlePlayerHistoryPhrase", "");
    }

    /** Taps the topmost actor with this text: a pop-up's button rather than the screen's. */
    private void tapTop(String text) {
        Device.Item top = null;
        // Later matches overwrite earlier ones, so the last match in items order wins; pop-ups are
        // taken to come after the screen they cover.
        for (Device.Item item : device.items()) {
            if (item.label.equals(text)) {
                top = item;
            }
        }
        assertNotNull(text, top);
        tap(top);
    }

    private void tap(Device.Item item) {
        device.tap(item.left + item.width / 2, item.top + item.height / 2);
    }

    /** The keys of the phrase's letters, accented letters through their plain key. */
    private static Set<String> keysOf(String phrase) {
        Set<String> keys = new LinkedHashSet<String>();
        for (char c : phrase.toLowerCase().toCharArray()) {
            // Accented vowels are folded onto their plain keys, and anything outside KEYS (spaces,
            // punctuation) is dropped; for "ñandú" the set is Ñ, A, N, D, U, with duplicates
            // removed and first-seen order kept.
            int accented = "áéíóúü".indexOf(c);
            c = accented >= 0 ? "aeiouu".charAt(accented) : c;
            if (KEYS.indexOf(c) >= 0) {
                keys.add(String.valueOf(c).toUpperCase());
            }
        }
        return keys;
    }

    private List<String> wrongKeys(String phrase, int count) {
        List<String> keys = new ArrayList<String>();
        // Takes the first count keys, in alphabetical order, that are not in the phrase; it
        // returns fewer if the phrase uses too many letters.
        for (char c : KEYS.toUpperCase().toCharArray()) {
            if (keys.size() < count && !keysOf(phrase).contains(String.valueOf(c))) {
                keys.add(String.valueOf(c));
            }
        }
        return keys;
    }

    /** The on-screen keyboard's key (the phrase shows found letters under the same text). */
    private Device.Item key(String key) {
        for (Device.Item item : device.items()) {
            // Requiring a KeyboardButton skips the phrase's revealed letters, which show the same
            // text.
            if (item.actor instanceof KeyboardButton && item.label.equals(key)) {
                return item;
            }
        }
        // Throws instead of returning null so that a missing key fails the test with its name.
        throw new AssertionError("no key " + key);
    }

    private KeyboardButton.State state(String key) {
        return ((KeyboardButton) key(key).actor).getState();
    }

    private void tapKeys(Iterable<String> keys) {
        for (String key : keys) {
            tap(key(key));
        }
    }

    private int count(String text) {
        int count = 0;
        for (Device.Item item : device.items()) {
            count += item.label.equals(text) ? 1 : 0;
        }
        return count;
    }

    private boolean disabled(String text) {
        return ((Button) device.find(text).actor).isDisabled();
    }

    /** The value shown right after a statistics pop-up's row name. */
    private String statistic(String name) {
        List<Device.Item> items = device.items();
        // Stops one item early so that i + 1 is always a valid index; the value is taken to be the
        // item right after the row name.
        for (int i = 0; i < items.size() - 1; i++) {
            if (items.get(i).label.equals(name)) {
                return items.get(i + 1).label;
            }
        }
        throw new AssertionError(name + " not shown\n" + device.screen());
    }

    /**
     * Totals are 1 + 3 = 4 games, 2 wins and 7 errors, so the pop-up should show 50% won and 7/4 =
     * 1.75 errors, rounded to 1.8. Category 2 has the most games, which makes it the favourite. 25
     * wins is past the 20 needed to unlock Deportes.
     */
    private static void storeStatistics() {
        prefs("singlePlayer").edit().putInt("numGamesPerCategory_1", 1).putInt("numGamesPerCategory_2", 3)
                .putInt("WonGamesPerCategory_2", 2).putInt("numErrorsSummary", 7).putInt("minErrors", 1)
                .putInt("bestWonInRow", 2).putInt("currentWonInRow", 1).putInt("wonAllGames", 25).commit();
    }

    @Test
    public void categoryChoiceShowsTheTipLocksAndEnablesPlay() throws Exception {
        openCategories(false);
        assertNotNull(device.find("Gana partidas para\ndesbloquear nuevas\ncategorías."));
        // The tip has its own OK button above the screen's, so the topmost one is tapped.
        tapTop("small_ok_button");
        assertTrue(prefs("settings").getBoolean("categoriesTipShowed", false));

        // A locked category shows "BLOQUEADA" and stays unchecked after the pop-up closes.
        device.tap("DEPORTES    0%");
        assertNotNull(device.find("BLOQUEADA"));
        tapTop("small_ok_button");
        assertFalse(((Button) device.find("DEPORTES    0%").actor).isChecked());

        // "TODAS" clears the single choices and disables play until one is picked; picking one
        // then unchecks "TODAS".
        device.tap("TODAS");
        assertFalse(((Button) device.find("ANIMALES").actor).isChecked());
        assertTrue(disabled("small_ok_button"));
        device.tap("COMIDA");
        assertFalse(disabled("small_ok_button"));
        assertFalse(((Button) device.find("TODAS").actor).isChecked());

        play();
        assertNotNull(device.find("COMIDA"));
        assertEquals("2", prefs("singlePlayer").getString("selectedCategories", ""));
    }

    @Test
    public void choosingHardLeavesOnlyTheLightBulb() throws Exception {
        openCategories(true);
        device.tap("NORMAL »");
        device.tap("DIFÍCIL");
        tapTop("small_ok_button");
        // The plank was pressed, yet it lays out its new text.
        Label label = ((ResizeTextButton) device.find("DIFÍCIL »").actor).getLabel();
        // A preferred width that matches the actual width within half a pixel shows that the label
        // was laid out again for its new text.
        assertEquals(label.getPrefWidth(), label.getWidth(), 0.5f);

        play();
        assertNotNull(device.find("hint_bulb_button"));
        assertNull(device.find("hint_bomb_button"));
        // The hard level is stored as 3, and only the light-bulb hint remains on its screen.
        assertEquals(3, prefs("singlePlayer").getInt("difficultyLevel", 0));
    }

    @Test
    public void roundsPlayedToTheirEndShowTheEndPopUpAndStoreTheStatistics() throws Exception {
        String phrase = startRound();
        tapKeys(keysOf(phrase));
        assertNotNull(device.find("¡BRAVO!"));
        // Shows 1/1 after the first round is won.
        assertNotNull(device.find("1/1"));
        SharedPreferences stored = prefs("singlePlayer");
        assertEquals(1, stored.getInt("WonGamesPerCategory_1", 0));
        assertEquals(1, stored.getInt("wonAllGames", 0));
        assertEquals(1, stored.getInt("currentWonInRow", 0));
        // The guess history is cleared when a round ends; the default "?" tells a cleared value
        // apart from a missing one.
        assertEquals("", stored.getString("singlePlayerHistory", "?"));

        tapTop("small_next_button");
        String next = stored.getString("singlePlayerHistoryPhrase", "");
        // Eight wrong keys lose the round. The stored totals then become 2 games, an ended streak
        // (best 1), 0 + 8 = 8 errors, and a minimum of 0 errors kept from the won round.
        tapKeys(wrongKeys(next, 8));
        assertNotNull(device.find("¡AHORCADO!"));
        // After a loss the whole phrase is revealed, so no underscores remain.
        assertEquals(0, count("_"));
        assertNotNull(device.find("1/2"));
        assertEquals(2, stored.getInt("numGamesPerCategory_1", 0));
        assertEquals(0, stored.getInt("currentWonInRow", -1));
        assertEquals(1, stored.getInt("bestWonInRow", 0));
        assertEquals(8, stored.getInt("numErrorsSummary", 0));
        assertEquals(0, stored.getInt("minErrors", -1));
    }

    @Test
    public void lightBulbRevealsALetterAndBombMarksFiveWrongKeys() throws Exception {
        String phrase = startRound();
        int hidden = count("_");
        device.tap("hint_bulb_button");
        assertTrue(count("_") < hidden);
        assertTrue(disabled("hint_bulb_button"));

        device.tap("hint_bomb_button");
        int wrong = 0;
        for (char c : KEYS.toUpperCase().toCharArray()) {
            // Reads the state of all 27 keys; the bomb must mark exactly five of them WRONG, and
            // none of those may be in the phrase.
            if (state(String.valueOf(c)) == KeyboardButton.State.WRONG) {
                assertFalse(keysOf(phrase).contains(String.valueOf(c)));
                wrong++;
            }
        }
        assertEquals(5, wrong);
        assertTrue(disabled("hint_bomb_button"));
        String history = prefs("singlePlayer").getString("singlePlayerHistory", "");
        // After the two hints the stored history should contain both "[" and "(".
        assertTrue(history, history.contains("[") && history.contains("("));
    }

    @Test
    public void anInterruptedRoundResumesWithItsGuesses() throws Exception {
        String phrase = startRound();
        String right = keysOf(phrase).iterator().next();
        String wrong = wrongKeys(phrase, 1).get(0);
        tapKeys(Arrays.asList(right, wrong));
        int hidden = count("_");

        // Two back presses leave the round for the category choice; doing it twice shows the saved
        // round survives repeated resumes with the same phrase.
        for (int times = 0; times < 2; times++) {
            device.back();
            device.back();
            assertTrue(device.waitFor("TODAS", 2));
            assertEquals(phrase, play());
        }
        assertEquals(KeyboardButton.State.CORRECT, state(right));
        assertEquals(KeyboardButton.State.WRONG, state(wrong));
        assertEquals(hidden, count("_"));
    }

    @Test
    public void pauseTogglesTheSoundAndLeavesToTheCategories() throws Exception {
        startRound();
        device.tap("small_pause_button");
        assertNotNull(device.find("PAUSA"));
        tapTop("sound_off");
        assertFalse(prefs("settings").getBoolean("soundEnabled", true));
        device.tap("small_play_button");
        assertNull(device.find("PAUSA"));

        device.tap("small_pause_button");
        device.tap("small_menu_button");
        assertTrue(device.waitFor("TODAS", 2));
    }

    @Test
    public void winningAtTheThresholdUnlocksACategory() throws Exception {
        // One more win than the stored 19 reaches the 20-win threshold, so the round's end should
        // announce the newly unlocked category.
        prefs("singlePlayer").edit().putInt("wonAllGames", 19).commit();
        String phrase = startRound();
        tapKeys(keysOf(phrase));
        assertNotNull(device.find("DEPORTES"));
        assertNotNull(device.find("¡Nueva categoría\ndesbloqueada!"));
        assertEquals(20, prefs("singlePlayer").getInt("wonAllGames", 0));

        tapTop("small_menu_button");
        assertTrue(device.waitFor("TODAS", 2));
        device.tap("DEPORTES");
        assertTrue(((Button) device.find("DEPORTES").actor).isChecked());
    }

    @Test
    public void statisticsPopUpShowsTheStoredStatistics() throws Exception {
        storeStatistics();
        startRound();
        device.tap("ESTADÍSTICAS »");
        assertEquals("4", statistic("Partidas"));
        assertEquals("2", statistic("Ganadas"));
        assertEquals("50%", statistic("Porcentaje ganadas"));
        assertEquals("1", statistic("Racha actual"));
        assertEquals("2", statistic("Mejor racha"));
        assertEquals("1", statistic("Menos fallos"));
        assertEquals("1.8", statistic("Fallos de media"));
        assertEquals("COMIDA", statistic("Categoría favorita"));
    }

    @Test
    public void resettingTheStatisticsKeepsTheUnlockedCategories() throws Exception {
        storeStatistics();
        // The device is started directly, without the category-tip setup, because this test only
        // goes through Options.
        device = Device.start();
        assertTrue(device.waitFor("UN JUGADOR", 10));
        device.tap("menu_options_button");
        device.tap("Ver");
        device.tap("REINICIAR");
        assertNotNull(device.find("Se borrarán todas\ntus estadísticas.\n¿Continuar?"));
        tapTop("small_ok_button");
        assertEquals("0", statistic("Partidas"));
        assertEquals("-", statistic("Porcentaje ganadas"));
        assertEquals("-", statistic("Categoría favorita"));
        assertEquals(0, prefs("singlePlayer").getInt("numGamesPerCategory_2", -1));
        // The reset clears the per-category counts but keeps the total of 25 wins, so Deportes
        // stays unlocked, as the last step checks.
        assertEquals(25, prefs("singlePlayer").getInt("wonAllGames", 0));

        tapTop("small_ok_button");
        device.tap("small_back_button");
        device.tap("UN JUGADOR");
        assertNotNull(device.find("DEPORTES"));
    }
}
