/*
 * Keeps the single-player choices, a difficulty level and a list of selected category ids,
 * together with a saved round: its history string and the category id and phrase it belongs to.
 */
package pl.alririx.hangman2.model;

import java.util.List;

/**
 * Class describing state for Single player game mode
 */
public class SinglePlayerState {
    private int difficultyLevel;

    private String history;
    private int historyCategoryId;
    private String historyPhrase;

    private List<Integer> selectedCategories;

    /**
     * Sets chosen difficulty level
     *
     * @param difficultyLevel difficulty level
     */
    public void setDifficultyLevel(int difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public List<Integer> getSelectedCategories() {
        return selectedCategories;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setSelectedCategories(List<Integer> selectedCategories) {
        this.selectedCategories = selectedCategories;
    }

    public String getHistory() {
        return history;
    }

    /**
     * Sets all three saved-round values together, so a history is stored with its category and
     * phrase.
     */
    public void setHistory(int categoryId, String phrase, String history) {
        this.historyCategoryId = categoryId;
        this.historyPhrase = phrase;
        this.history = history;
    }

    public int getHistoryCategoryId() {
        return historyCategoryId;
    }

    public String getHistoryPhrase() {
        return historyPhrase;
    }

    /**
     * Clears the saved round to category -1 with a null phrase and history; before any setHistory
     * call the id is 0 by Java's default.
     */
    public void setHistory() {
        setHistory(-1, null, null);
    }
}
