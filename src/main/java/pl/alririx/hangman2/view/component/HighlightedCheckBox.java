/*
 * A check box that paints a highlight drawable behind its label while checked, and picks its font
 * colour from the enabled or disabled value on every frame. The style holds the padding,
 * expansion, highlight and colour settings. The constructor applies the layout settings once, and
 * draw applies the rest before handing off to CheckBox.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class HighlightedCheckBox extends CheckBox {

    private HighlightedCheckBoxStyle style;

    public HighlightedCheckBox(String text, HighlightedCheckBoxStyle style) {
        super(text, style);
        this.style = style;

        // Left padding and the optional horizontal expansion are set on the label's cell here
        // only, so changing these style fields later does not change the layout.
        Cell labelCell = getLabelCell();
        labelCell.padLeft(style.labelLeftPadding);

        if (style.expandLabel) {
            labelCell.expand(true, false).fill(true, false);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The label's position is relative to this actor, so adding getX and getY places the
        // highlight under the label. It is drawn first so that the check box paints over it.
        if(isChecked()) {
            style.checkedBackground.draw(batch, getX() + getLabel().getX(), getY() + getLabel().getY(), getLabel().getWidth(), getLabel().getHeight());
        }

        // fontColor is written into the style object itself, so the change reaches every check box
        // that shares this style instance.
        if (style.disabledFontColor != null) {
            if (isDisabled()) {
                style.fontColor = style.disabledFontColor;
            } else {
                style.fontColor = style.enabledFontColor;
            }
        }

        super.draw(batch, parentAlpha);
    }

    public static class HighlightedCheckBoxStyle extends CheckBox.CheckBoxStyle {
        public float labelLeftPadding = 0;
        public boolean expandLabel = false;
        public Drawable checkedBackground;

        public Color enabledFontColor;
        public Color disabledFontColor;

        public HighlightedCheckBoxStyle() {
        }

        public HighlightedCheckBoxStyle(Drawable checkboxOff, Drawable checkboxOn, Drawable checkedBackground, BitmapFont font, Color fontColor) {
            super(checkboxOff, checkboxOn, font, fontColor);
            this.checkedBackground = checkedBackground;
            this.enabledFontColor = fontColor;
        }

        public HighlightedCheckBoxStyle(HighlightedCheckBoxStyle style) {
            super(style);
            this.labelLeftPadding = style.labelLeftPadding;
            this.expandLabel = style.expandLabel;
            this.checkedBackground = style.checkedBackground;
            // The disabled colour is deep-copied, while enabledFontColor takes the fontColor that
            // the parent copy constructor produced.
            this.disabledFontColor = style.disabledFontColor == null ? null : new Color(style.disabledFontColor);
            this.enabledFontColor = this.fontColor;
        }
    }
}
