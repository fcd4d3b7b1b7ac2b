package pl.alririx.hangman2.model;

/**
 * Phrase value object: the database id and the phrase text, both fixed at construction.
 */
public class PhraseVO {
    private final int id;
    private final String phrase;

    public PhraseVO(int id, String phrase) {
        this.id = id;
        this.phrase = phrase;
    }

    public int getId() {
        return id;
    }

    public String getPhrase() {
        return phrase;
    }

    @Override
    public String toString() {
        return "PhraseVO{" +
                "id=" + id +
                ", phrase='" + phrase + '\'' +
                '}';
    }
}
