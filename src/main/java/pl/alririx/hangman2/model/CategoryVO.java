/*
 * Carries one category's fixed id, name and phrase count, plus two values that callers change
 * later: whether it is available and how far it is unlocked.
 */
package pl.alririx.hangman2.model;

public class CategoryVO {
    private final int id;
    private final String name;
    private final int numPhrases;
    private boolean available;
    private float unlockProgress;

    /**
     * No argument is checked, so a null name is kept and prints as null in toString.
     */
    public CategoryVO(int id, String name, int numPhrases) {
        this.id = id;
        this.name = name;
        this.numPhrases = numPhrases;
        // A new category starts unavailable, with progress -1, until setAvailable and
        // setUnlockProgress replace these values.
        available = false;
        unlockProgress = -1;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumPhrases() {
        return numPhrases;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public float getUnlockProgress() {
        return unlockProgress;
    }

    public void setUnlockProgress(float unlockProgress) {
        this.unlockProgress = unlockProgress;
    }

    @Override
    public String toString() {
        // Lists every field except numPhrases.
        return "CategoryVO{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", available=" + available +
                ", unlockProgress=" + unlockProgress +
                '}';
    }
}
