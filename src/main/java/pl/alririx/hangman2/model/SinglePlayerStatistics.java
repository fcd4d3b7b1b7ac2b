/*
 * Counts single-player results: total and won games overall, per category and per difficulty
 * level, error totals and the fewest errors, hint uses, a capped won-all-games counter and winning
 * streaks. The constructor fills the four maps with zero for each given category id and for each
 * value in DifficultyLevel.difficultyLevels. addWonGame and addLostGame then update the maps and
 * totals through addGame. The setters overwrite single values, and reset zeroes everything except
 * wonAllGames.
 */
package pl.alririx.hangman2.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.alririx.hangman2.util.DifficultyLevel;

/**
 * Statistics manager class
 */
public class SinglePlayerStatistics {
    private final Map<Integer, Integer> numGamesPerCategory;
    private final Map<Integer, Integer> wonGamesPerCategory;
    private final Map<Integer, Integer> numGamesPerDifficultyLevel;
    private final Map<Integer, Integer> wonGamesPerDifficultyLevel;
    /**
     * Kept so that reset can zero the same category keys the constructor created.
     */
    private final List<Integer> categoriesIds;
    private final int maxWonAllGames;
    private int numErrorsSummary;
    /**
     * -1 means nothing recorded yet.
     */
    private int minErrors = -1;
    private int numBombsUsed;
    private int numLightBulbsUsed;
    private int numGames;
    private int wonGames;
    private int wonAllGames;
    private int bestWonInRow;
    /**
     * bestWonInRow keeps the largest currentWonInRow that addWonGame has reached.
     */
    private int currentWonInRow;

    public SinglePlayerStatistics(List<Integer> categoriesIds, int maxWonAllGames) {
        this.categoriesIds = categoriesIds;
        this.maxWonAllGames = maxWonAllGames;
        int i;
        int numCategories = categoriesIds.size();
        // The size is only an initial capacity; the maps still accept ids added later through the
        // setters.
        numGamesPerCategory = new HashMap<>(numCategories);
        wonGamesPerCategory = new HashMap<>(numCategories);
        for (i = 0; i < numCategories; i++) {
            int categoryId = categoriesIds.get(i);
            numGamesPerCategory.put(categoryId, 0);
            wonGamesPerCategory.put(categoryId, 0);
        }

        int numDifficultyLevels = DifficultyLevel.difficultyLevels.length;
        numGamesPerDifficultyLevel = new HashMap<>(numDifficultyLevels);
        wonGamesPerDifficultyLevel = new HashMap<>(numDifficultyLevels);
        for (i = 0; i < numDifficultyLevels; i++) {
            int difficultyLevel = DifficultyLevel.difficultyLevels[i];
            numGamesPerDifficultyLevel.put(difficultyLevel, 0);
            wonGamesPerDifficultyLevel.put(difficultyLevel, 0);
        }
    }

    /**
     * Accepts any id, including ones not passed to the constructor; reset does not clear such ids.
     */
    public void setNumGamesPerCategory(int categoryId, int numGames) {
        numGamesPerCategory.put(categoryId, numGames);
    }

    public void setWonGamesPerCategory(int categoryId, int wonGames) {
        wonGamesPerCategory.put(categoryId, wonGames);
    }

    public void setNumGamesPerDifficultyLevel(int difficultyLevel, int numGames) {
        numGamesPerDifficultyLevel.put(difficultyLevel, numGames);
    }

    public void setWonGamesPerDifficultyLevel(int difficultyLevel, int wonGames) {
        wonGamesPerDifficultyLevel.put(difficultyLevel, wonGames);
    }

    /**
     * Returns the live map, so callers see later updates and their writes change these statistics.
     */
    public Map<Integer, Integer> getNumGamesPerCategory() {
        return numGamesPerCategory;
    }

    public Map<Integer, Integer> getWonGamesPerCategory() {
        return wonGamesPerCategory;
    }

    /**
     * Adds lost game
     *
     * @param categoryId      Category ID
     * @param difficultyLevel Difficulty level
     */
    public void addLostGame(int categoryId, int difficultyLevel) {
        // A loss ends the current streak but leaves bestWonInRow unchanged.
        currentWonInRow = 0;
        addGame(categoryId, difficultyLevel);
    }

    /**
     * Adds won game
     *
     * @param categoryId      Category ID
     * @param difficultyLevel Difficulty level
     */
    public void addWonGame(int categoryId, int difficultyLevel) {
        // A win also raises the won-all-games counter, which setWonAllGames caps at
        // maxWonAllGames.
        addAllWonGame();
        wonGames++;
        currentWonInRow++;
        // For example, win, win, loss, win gives bestWonInRow 2 and currentWonInRow 1.
        bestWonInRow = Math.max(currentWonInRow, bestWonInRow);
        // categoryId and difficultyLevel must already be map keys; for any other key, get returns
        // null and unboxing it throws NullPointerException.
        wonGamesPerCategory.put(categoryId, wonGamesPerCategory.get(categoryId) + 1);
        wonGamesPerDifficultyLevel.put(difficultyLevel, wonGamesPerDifficultyLevel.get(difficultyLevel) + 1);
        addGame(categoryId, difficultyLevel);
    }

    private void addGame(int categoryId, int difficultyLevel) {
        // Runs for wins and losses alike, so every recorded game raises the three totals by one.
        numGames++;
        numGamesPerCategory.put(categoryId, numGamesPerCategory.get(categoryId) + 1);
        numGamesPerDifficultyLevel.put(difficultyLevel, numGamesPerDifficultyLevel.get(difficultyLevel) + 1);
    }

    /**
     * Add number of errors on the way to last phrase
     *
     * @param numErrors Number of errors
     */
    public void addNumErrors(int numErrors) {
        numErrorsSummary += numErrors;
        // The first value after -1 is taken as is; errors 3, 1, 5 give minErrors 3, then 1, then
        // still 1, and numErrorsSummary 9.
        if (minErrors > -1) {
            minErrors = Math.min(minErrors, numErrors);
        } else {
            minErrors = numErrors;
        }
    }

    /**
     * Adds used hints to statistics
     *
     * @param bombUsed      If bomb was used on the way to last phrase
     * @param lightBulbUsed If light bulb was used on the way to last phrase
     */
    public void addUsedHints(boolean bombUsed, boolean lightBulbUsed) {
        // Each true flag adds exactly one to its counter.
        if (bombUsed) {
            numBombsUsed++;
        }
        if (lightBulbUsed) {
            numLightBulbsUsed++;
        }
    }

    /**
     * Clear statistics
     */
    public void reset() {
        // wonAllGames and maxWonAllGames are not touched here.
        for (int categoryId : categoriesIds) {
            numGamesPerCategory.put(categoryId, 0);
            wonGamesPerCategory.put(categoryId, 0);
        }
        for (int difficultyLevel : DifficultyLevel.difficultyLevels) {
            numGamesPerDifficultyLevel.put(difficultyLevel, 0);
            wonGamesPerDifficultyLevel.put(difficultyLevel, 0);
        }
        numGames = 0;
        wonGames = 0;
        numErrorsSummary = 0;
        // Back to -1, so the next addNumErrors starts the minimum afresh.
        minErrors = -1;
        numBombsUsed = 0;
        numLightBulbsUsed = 0;
        bestWonInRow = 0;
        currentWonInRow = 0;
    }

    /**
     * Increments the won-all-games counter, capped at maxWonAllGames
     */
    public void addAllWonGame() {
        // With maxWonAllGames 10 and the counter already at 10, the result stays 10.
        setWonAllGames(wonAllGames + 1);
    }

    public Map<Integer, Integer> getNumGamesPerDifficultyLevel() {
        return numGamesPerDifficultyLevel;
    }

    public Map<Integer, Integer> getWonGamesPerDifficultyLevel() {
        return wonGamesPerDifficultyLevel;
    }

    public int getNumErrorsSummary() {
        return numErrorsSummary;
    }

    public void setNumErrorsSummary(int numErrorsSummary) {
        this.numErrorsSummary = numErrorsSummary;
    }

    public int getMinErrors() {
        return minErrors;
    }

    public void setMinErrors(int minErrors) {
        this.minErrors = minErrors;
    }

    public int getNumBombsUsed() {
        return numBombsUsed;
    }

    public void setNumBombsUsed(int numBombsUsed) {
        this.numBombsUsed = numBombsUsed;
    }

    public int getNumLightBulbsUsed() {
        return numLightBulbsUsed;
    }

    public void setNumLightBulbsUsed(int numLightBulbsUsed) {
        this.numLightBulbsUsed = numLightBulbsUsed;
    }

    public int getNumGames() {
        return numGames;
    }

    public void setNumGames(int numGames) {
        this.numGames = numGames;
    }

    public int getWonGames() {
        return wonGames;
    }

    public void setWonGames(int wonGames) {
        this.wonGames = wonGames;
    }

    public int getWonAllGames() {
        return wonAllGames;
    }

    public void setWonAllGames(int wonAllGames) {
        // Any value above maxWonAllGames is stored as maxWonAllGames; lower values, negatives
        // included, pass unchanged.
        this.wonAllGames = Math.min(wonAllGames, maxWonAllGames);
    }

    public int getBestWonInRow() {
        return bestWonInRow;
    }

    public void setBestWonInRow(int bestWonInRow) {
        this.bestWonInRow = bestWonInRow;
    }

    public int getCurrentWonInRow() {
        return currentWonInRow;
    }

    public void setCurrentWonInRow(int currentWonInRow) {
        this.currentWonInRow = currentWonInRow;
    }
}
