/*
 * Check box with a description that also carries a fixed integer difficulty level, set at
 * construction and read through its getter.
 */
package pl.alririx.hangman2.view.component;

/**
 * Przycisk trudnosci
 */
public class DifficultyButton extends DescriptionHighlightedCheckBox {
    private final int difficultyLevel;

    public DifficultyButton(int difficultyLevel, String text, String description,
            DescriptionHighlightedCheckBoxStyle style) {
        super(text, description, style);
        this.difficultyLevel = difficultyLevel;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }
}
