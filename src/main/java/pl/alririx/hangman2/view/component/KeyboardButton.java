/*
 * A letter key that tracks whether its letter is untouched, a correct guess or a wrong guess. Any
 * state other than NORMAL disables the button, and draw then loads that state's background and
 * font colour into the style's disabled slots so the standard disabled rendering shows them. The
 * style subclass adds the two drawables and two colours that draw reads.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class KeyboardButton extends ResizeTextButton {

    public enum State {
        NORMAL,
        WRONG,
        CORRECT
    }

    private final Character letter;
    private KeyboardButtonStyle keyboardButtonStyle;

    private State state;


    public KeyboardButton(Character letter, KeyboardButtonStyle keyboardButtonStyle) {
        super(getButtonText(letter), keyboardButtonStyle);
        this.letter = letter;
        this.keyboardButtonStyle = keyboardButtonStyle;
        this.state = State.NORMAL;
    }

    public Character getLetter() {
        return letter;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // Ties interaction to state, so only NORMAL keys stay enabled.
        setDisabled(state != State.NORMAL);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (state != State.NORMAL) {
            // The disabled slots are rewritten right before every draw, so buttons that share one
            // style object still each render their own state.
            TextButtonStyle textButtonStyle = getStyle();

            Drawable disabledBackground;
            Color disabledColor;

            if (state == State.CORRECT) {
                disabledBackground = keyboardButtonStyle.correct;
                disabledColor = keyboardButtonStyle.correctFontColor;

            } else {
                disabledBackground = keyboardButtonStyle.wrong;
                disabledColor = keyboardButtonStyle.wrongFontColor;
            }

            textButtonStyle.disabled = disabledBackground;
            textButtonStyle.disabledFontColor = disabledColor;

            super.draw(batch, parentAlpha);

        } else {
            super.draw(batch, parentAlpha);

        }

    }

    private static String getButtonText(Character c) {
        // ß is left as it is because String.toUpperCase turns it into the two letters SS. Every
        // other letter is uppercased using the default locale.
        if (c == 'ß') {
            return c.toString();

        } else {
            return c.toString().toUpperCase();
        }
    }

    /**
     * Only a KeyboardButtonStyle is accepted, because draw reads its correct and wrong fields. The
     * cached reference is switched to the new style.
     */
    @Override
    public void setStyle (ButtonStyle keyboardButtonStyle) {
        if (!(keyboardButtonStyle instanceof KeyboardButtonStyle)) throw new IllegalArgumentException("style must be a KeyboardButtonStyle.");
        super.setStyle(keyboardButtonStyle);
        this.keyboardButtonStyle = (KeyboardButtonStyle)keyboardButtonStyle;
    }
    
    
    
    
    
    public static class KeyboardButtonStyle extends ResizeTextButtonStyle {
        
        public Drawable correct;
        public Drawable wrong;
        
        public Color correctFontColor;
        public Color wrongFontColor;
        
        public KeyboardButtonStyle() {
        }

        public KeyboardButtonStyle(Drawable up, Drawable down, Drawable correctDrawable, Drawable wrongDrawable, BitmapFont font, float upFontScale, float downFontScale,
                Color fontColor, Color correctFontColor, Color wrongFontColor) {
            // No checked drawable is passed, and fontColor is set directly after the parent
            // constructor runs.
            super(up, down, null, font, upFontScale, downFontScale);
            this.correct = correctDrawable;
            this.wrong = wrongDrawable;
            this.fontColor = fontColor;

            this.correctFontColor = correctFontColor;
            this.wrongFontColor = wrongFontColor;
        }

        /**
         * Builds the base look from a single texture region through the parent constructor, and
         * stores the state drawables and colours as given.
         */
        public KeyboardButtonStyle(TextureRegion region, BitmapFont font, float upFontScale, float downFontScale, Color fontColor, Drawable correctDrawable, Drawable wrongDrawable, Color correctFontColor, Color wrongFontColor) {
            super(region, font, upFontScale, downFontScale, fontColor);
            this.correct = correctDrawable;
            this.wrong = wrongDrawable;
            this.correctFontColor = correctFontColor;
            this.wrongFontColor = wrongFontColor;
        }

        public KeyboardButtonStyle(KeyboardButtonStyle style) {
            super(style);
            // Drawables and colours are copied by reference, so the copy shares them with the
            // source style.
            this.correct = style.correct;
            this.wrong = style.wrong;
            this.correctFontColor = style.correctFontColor;
            this.wrongFontColor = style.wrongFontColor;
        }

    }

}
