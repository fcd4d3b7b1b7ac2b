/*
 * Extends the resizing text button with a numeric badge that is drawn near its lower right corner.
 * The number is stored on the button and pushed into the style's NumericSymbolDrawable whenever
 * the number or the style changes. Because that drawable belongs to the style, buttons that share
 * one style also share one badge value. draw paints the button first, then the badge on top, and
 * moves the badge inward while the button is pressed.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ResizeWithNumberButton extends ResizeTextButton {

    protected int number = 0;
    protected ResizeWithNumberButtonStyle resizeWithNumberButtonStyle;

    public ResizeWithNumberButton(String text, ResizeWithNumberButtonStyle style) {
        super(text, style);
        resizeWithNumberButtonStyle = style;
    }

    @Override
    public void setStyle(Button.ButtonStyle style) {
        // Styles of any other type are ignored without error, so the button keeps its previous
        // style.
        if (style instanceof ResizeWithNumberButtonStyle) {
            super.setStyle(style);
            this.resizeWithNumberButtonStyle = (ResizeWithNumberButtonStyle) style;
            resizeWithNumberButtonStyle.numericSymbolDrawable.setNumber(number);
        }
    }

    public void setNumber(int number) {
        this.number = number;
        // The null check covers a call made before a style of the right type has been stored.
        if(resizeWithNumberButtonStyle != null)
            resizeWithNumberButtonStyle.numericSymbolDrawable.setNumber(number);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        float width = resizeWithNumberButtonStyle.numericSymbolDrawable.getMinWidth();
        float height = resizeWithNumberButtonStyle.numericSymbolDrawable.getMinHeight();
        float x, y;
        if (isPressed()) {
            // This is the midpoint of the two font scales: up 1.0 and down 0.8 give 0.9, which
            // puts the badge at x + 0.9 * prefWidth and y + 0.1 * prefHeight so it follows the
            // shrunken content inward.
            float scale = resizeWithNumberButtonStyle.upFontScale -
                    (resizeWithNumberButtonStyle.upFontScale - resizeWithNumberButtonStyle.downFontScale) * 0.5f;
            x = getX() + getPrefWidth() * scale - width * 0.7f;
            y = getY() + getPrefHeight() * (1f - scale) - height * 0.05f;
        } else {
            // When the button is not pressed, the badge overhangs the right edge by 30% of its
            // width and the bottom edge by 5% of its height.
            x = getX() + getPrefWidth() - width * 0.7f;
            y = getY() - height * 0.05f;
        }
        // Snapping to whole units keeps the badge off fractional coordinates.
        x = Math.round(x);
        y = Math.round(y);
        resizeWithNumberButtonStyle.numericSymbolDrawable.draw(batch, x, y, width, height);
    }

    static public class ResizeWithNumberButtonStyle extends ResizeTextButtonStyle {
        public NumericSymbolDrawable numericSymbolDrawable;

        public ResizeWithNumberButtonStyle() {
            super();
        }



        public ResizeWithNumberButtonStyle(Drawable up, Drawable down, Drawable checked, BitmapFont font, float upFontScale, float downFontScale, NumericSymbolDrawable numericSymbolDrawable) {
            super(up, down, checked, font, upFontScale, downFontScale);
            this.numericSymbolDrawable = numericSymbolDrawable;
        }

        public ResizeWithNumberButtonStyle(TextureRegion textureRegion, BitmapFont font, float upScale, float downScale, Color fontColor, NumericSymbolDrawable numericSymbolDrawable) {
            super(textureRegion, font, upScale, downScale, fontColor);
            this.numericSymbolDrawable = numericSymbolDrawable;
        }

        public ResizeWithNumberButtonStyle(ResizeTextButtonStyle style, NumericSymbolDrawable numericSymbolDrawable) {
            super(style);
            this.numericSymbolDrawable = numericSymbolDrawable;
        }

        public ResizeWithNumberButtonStyle(ResizeWithNumberButtonStyle style) {
            super(style);
            this.numericSymbolDrawable = style.numericSymbolDrawable;
        }
    }
}
