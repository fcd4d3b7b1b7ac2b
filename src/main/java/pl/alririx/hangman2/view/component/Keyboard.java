/*
 * Lays out one button per letter in rows of a fixed column count, keeps a map from letter to
 * button, and passes clicks to one optional listener along with the letter and the button's
 * current state. Each row is its own nested Table, so every row is centred on its own. Game
 * progress is pushed in through updateButtons and cleared through reset.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.alririx.hangman2.facade.ComponentFactory;

public class Keyboard extends Table {

    public interface KeyboardListener {
        void onClick(Character letter, KeyboardButton.State state);
    }

    private KeyboardListener listener;

    private final HashMap<Character, KeyboardButton> buttons;

    /**
     * letters must hold at least one entry, because its first letter builds a sample button that
     * is used only to measure spacing.
     */
    public Keyboard(Character[] letters, int numColumns, ComponentFactory componentFactory) {
        this.listener = null;

        ClickListener buttonsListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick((KeyboardButton) event.getListenerActor());
            }
        };

        buttons = new HashMap<>();
        int cellsInRow = -1;
        Cell<KeyboardButton> lastCell = null;
        Table rowTable = new Table();
        this.add(rowTable);

        KeyboardButton keyboardButton = componentFactory.createKeyboardButton(letters[0]);
        // The gap between buttons is 17% of a button's width, and row tables use the same ratio of
        // button height as their top gap.
        float buttonRightPadding = keyboardButton.getPrefWidth()*0.17f;

        /*
         * 7 is default number of columns. Widen right padding if less columns than 7
         * and if more - then narrow right padding
         */

        if (numColumns != 7) {
            // Keeps the total row width equal to that of a seven-column row. With 100-wide buttons
            // the gap is 17, so a seven-button row measures 802, and for 5 columns the gap becomes
            // (802 - 500) / 4 = 75.5.
            float defaultKeyboardWidth =
                    ((keyboardButton.getPrefWidth()*7.0f) + buttonRightPadding*6.0f);
            buttonRightPadding =
                    (defaultKeyboardWidth - (numColumns * keyboardButton.getPrefWidth()))
                    / (numColumns - 1);
        }

        for (Character letter: letters) {
            keyboardButton = componentFactory.createKeyboardButton(letter);
            keyboardButton.addListener(buttonsListener);

            // cellsInRow starts at -1, so the first letter lands at index 0 of the first row.
            // After numColumns buttons, a new row table begins.
            cellsInRow++;
            if (cellsInRow > numColumns - 1) {
                // The last button of the previous row loses its right gap, so each row's width is
                // its buttons plus the inner gaps only, which keeps the centring even.
                if (lastCell != null) {
                    lastCell.padRight(0);
                }
                rowTable = new Table();
                rowTable.padTop(keyboardButton.getPrefHeight()*0.17f);
                this.row().center();
                this.add(rowTable);
                cellsInRow = 0;
            }

            lastCell = rowTable.add(keyboardButton).padRight(buttonRightPadding);

            buttons.put(letter, keyboardButton);
        }

        if (lastCell != null) {
            lastCell.padRight(0);
        }

    }








    private void onClick(KeyboardButton keyboardButton) {
        if (listener != null) {
            listener.onClick(keyboardButton.getLetter(), keyboardButton.getState());
        }
    }


    @Override
    public void reset() {
        // Overrides Table's reset only to return each button to NORMAL, which also re-enables it
        // through setState. The layout is left intact.
        for (Map.Entry<Character, KeyboardButton> buttonEntry : buttons.entrySet()) {
            KeyboardButton button = buttonEntry.getValue();
            button.setState(KeyboardButton.State.NORMAL);
        }
    }

    /**
     * Every character in either list must be a key on this keyboard, because a missing map entry
     * yields null. Wrong guesses are applied after correct ones, so a character found in both
     * lists ends up WRONG.
     */
    public void updateButtons(ArrayList<Character> correctlyGuessedCharacters, ArrayList<Character> wronglyGuessedCharacters) {
        for (int i = 0, size = correctlyGuessedCharacters.size(); i < size; i++) {
            buttons.get(correctlyGuessedCharacters.get(i)).setState(KeyboardButton.State.CORRECT);
        }

        for (int i = 0, size = wronglyGuessedCharacters.size(); i < size; i++) {
            buttons.get(wronglyGuessedCharacters.get(i)).setState(KeyboardButton.State.WRONG);
        }
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
