/*
 * Turns each typed character to upper case before the text field's own input handling sees it.
 * After the TextField constructor has installed its input listener, initListener removes that
 * listener and registers a wrapper that forwards touch and key events to it, changing only the
 * character passed to keyTyped.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class UpperCaseTextField extends TextField {

    private ClickListener listener;

    public UpperCaseTextField(String text, Skin skin) {
        super(text, skin);
        initListener();
    }

    public UpperCaseTextField(String text, Skin skin, String styleName) {
        super(text, skin, styleName);
        initListener();
    }

    public UpperCaseTextField(String text, TextFieldStyle style) {
        super(text, style);
        initListener();
    }

    private void initListener(){
        // Relies on the field's first registered listener being a ClickListener; the cast throws
        // for anything else.
        listener = (ClickListener) getListeners().get(0);
        removeListener(listener);
        // Events that the wrapper does not override, such as enter and exit, are handled by the
        // wrapper's own inherited ClickListener code rather than by the original listener.
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return listener.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                listener.touchDragged(event, x, y, pointer);
            }

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return listener.keyDown(event, keycode);
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                return listener.keyUp(event, keycode);
            }

            @Override
            public boolean keyTyped(InputEvent event, char character) {
                // The conversion maps one char to one char, so 'a' becomes 'A', while a character
                // with no single-char upper case, such as 'ß', passes through unchanged.
                return listener.keyTyped(event, Character.toUpperCase(character));
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                listener.touchUp(event, x, y, pointer, button);
            }
        });
    }
}
