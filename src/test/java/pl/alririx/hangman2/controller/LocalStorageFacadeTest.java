/*
 * Checks that statistics updated round by round survive a save and a fresh storage setup. The
 * preferences file outlives the first GameStorage, so a second GameStorage reads back what the
 * first one wrote.
 */
package pl.alririx.hangman2.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.alririx.hangman2.model.SinglePlayerStatistics;

import static org.junit.Assert.assertEquals;

/**
 * Single-player statistics as rounds end (SinglePlayerStatistics), stored and read back by the
 * next launch (LocalStorageFacade).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageFacadeTest {

    @Test
    public void statisticsAddUpAcrossRoundsAndAreReadBackByTheNextLaunch() {
        // Seeds the stored win count before any storage is built, so the loaded statistics start
        // from 48. commit() writes at once. The three wins below would reach 51 uncapped, but the
        // last assertion expects 50.
        RuntimeEnvironment.getApplication().getSharedPreferences("singlePlayer", 0).edit().putInt("wonAllGames", 48).commit();
        LocalStorageFacade localStorage = new GameStorage().localStorage;
        SinglePlayerStatistics statistics = localStorage.getSinglePlayerStatistics();
        // The four rounds are win, win, loss, win, giving a best streak of 2 and a current streak
        // of 1. Category 1 gets three games, two of them won, and difficulty 3 gets only the loss.
        // Errors sum to 3+5+8+4=20, with a minimum of 3.
        statistics.addWonGame(1, 2);
        statistics.addNumErrors(3);
        statistics.addWonGame(2, 2);
        statistics.addNumErrors(5);
        // The two hint calls with true first and the one with true second add up to the asserted 2
        // bombs and 1 bulb.
        statistics.addUsedHints(true, false);
        statistics.addLostGame(1, 3);
        statistics.addNumErrors(8);
        statistics.addUsedHints(true, true);
        statistics.addWonGame(1, 2);
        statistics.addNumErrors(4);
        localStorage.saveSinglePlayerStatistics(statistics);

        // A new GameStorage reads the same preferences again, as the next launch would.
        statistics = new GameStorage().localStorage.getSinglePlayerStatistics();
        assertEquals(4, statistics.getNumGames());
        assertEquals(3, statistics.getWonGames());
        assertEquals(3, (int) statistics.getNumGamesPerCategory().get(1));
        assertEquals(2, (int) statistics.getWonGamesPerCategory().get(1));
        assertEquals(1, (int) statistics.getNumGamesPerDifficultyLevel().get(3));
        assertEquals(0, (int) statistics.getWonGamesPerDifficultyLevel().get(3));
        assertEquals("streak after the loss", 1, statistics.getCurrentWonInRow());
        assertEquals(2, statistics.getBestWonInRow());
        assertEquals(3, statistics.getMinErrors());
        assertEquals(20, statistics.getNumErrorsSummary());
        assertEquals(2, statistics.getNumBombsUsed());
        assertEquals(1, statistics.getNumLightBulbsUsed());
        assertEquals("wins stop counting at the last unlock", 50, statistics.getWonAllGames());
    }
}
