/*
 * Shows a phrase as a row of equal-width single-character labels, with an underscore for each zero
 * character. Both setPhrase overloads rebuild the labels only when the length changes, then update
 * every label's text in place.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

import pl.alririx.hangman2.util.Colors;

public class PhraseView extends Table {

    /**
     * Number of labels currently built; 0 until the first setPhrase.
     */
    private int size = 0;

    private final Label.LabelStyle labelStyle;

    private List<Label> labels;
    
    public PhraseView(BitmapFont font) {
        this(font, Colors.black);
    }

    public PhraseView(BitmapFont font, Color fontColor) {
        labelStyle = new Label.LabelStyle(font, fontColor);
    }

    public void setPhrase(List<Character> foundPhrase) {
        int size = foundPhrase.size();
        // A phrase of the same length reuses the existing labels, so no cells are rebuilt.
        if (this.size != size) {
            this.size = size;
            createLabels(size);
        }

        for (int i = 0; i < size; ++i) {
            Character letter = foundPhrase.get(i);
            Label label = labels.get(i);

            // '\0' marks a letter not yet guessed
            if (letter == '\0') {
                label.setText("_");
            } else {
                label.setText(letter.toString().toUpperCase());
            }

            label.layout();
        }
    }

    public void setPhrase(String phrase) {
        int size = phrase.length();
        if (this.size != size) {
            this.size = size;
            createLabels(size);
        }

        for (int i = 0; i < size; ++i) {
            Character letter = phrase.charAt(i);
            Label label = labels.get(i);

            if (letter == '\0') {
                label.setText("_");
            } else {
                label.setText(letter.toString().toUpperCase());
            }

            label.layout();
        }
    }

    private void createLabels(int amount) {
        // Table.reset removes the previous cells and labels before the new ones are added.
        reset();

        labels = new ArrayList<Label>(amount);

        for (int i = 0; i < amount; ++i) {
            // Each label is measured with "W", so the cell width does not depend on the letter
            // shown; uniform keeps every cell the same size, 2 units narrower than that width.
            Label label = new Label("W", labelStyle);
            label.setAlignment(Align.center);
            label.layout();

            add(label).width(label.getPrefWidth()-2).uniform();

            labels.add(label);
        }
    }
}
