/*
 * Immutable description of one round: its id, the phrase and category both as text and as numeric
 * ids, a database version number and a history string. OnlineGameDetails holds one of these for
 * the player and one for the opponent.
 */
package pl.alririx.hangman2.model.online;

public class OnlineRound {

    private final int id;
    private final String phrase;
    private final String category;
    private final int phraseId;
    private final int categoryId;
    private final int databaseVersion;
    /**
     * Stored and returned as given; no method here parses or checks its content.
     */
    private final String history;

    public OnlineRound(int id, String phrase, String category, int phraseId, int categoryId, int databaseVersion, String history) {
        this.id = id;
        this.phrase = phrase;
        this.category = category;
        this.phraseId = phraseId;
        this.categoryId = categoryId;
        this.databaseVersion = databaseVersion;
        this.history = history;
    }

    public int getId() {
        return id;
    }

    public String getPhrase() {
        return phrase;
    }

    public String getCategory() {
        return category;
    }

    public int getPhraseId() {
        return phraseId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public String getHistory() {
        return history;
    }
}
