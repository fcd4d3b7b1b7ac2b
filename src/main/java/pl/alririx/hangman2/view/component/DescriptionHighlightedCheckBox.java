/*
 * Check box that adds a second table row under the main text, holding a description label. Its
 * style class extends the highlighted-checkbox style with a description font and colour, which
 * build the label's style.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * CheckBox zawierajacy dodatkowy opis pod nazwa. W swietle implementacji <s>typu</s> stylu CheckBox jest ponizej.
 */
public class DescriptionHighlightedCheckBox extends HighlightedCheckBox {

    public DescriptionHighlightedCheckBox(String text, String description, DescriptionHighlightedCheckBoxStyle style) {
        super(text, style);

        Label.LabelStyle descriptionLabelStyle = new Label.LabelStyle(style.descriptionFont, style.descriptionColor);
        Label descriptionLabel = new Label(description, descriptionLabelStyle);

        row();
        // An empty cell takes the first column of the new row, so the description starts in the
        // next column.
        add();
        // The left pad is 90% of the checked image's min width. expand(true, false) gives the
        // label spare width without claiming extra height.
        add(descriptionLabel).expand(true, false).fill().padLeft(style.checkboxOn.getMinWidth() * 0.9f);
    }


    @Override
    public float getPrefHeight() {
        // Adds one and a half unchecked-image heights to the inherited preferred height, making
        // room for the description row.
        return super.getPrefHeight() + getStyle().checkboxOff.getMinHeight() * 1.5f;
    }

    public static class DescriptionHighlightedCheckBoxStyle extends HighlightedCheckBoxStyle {
        /**
         * Optional.
         */
        protected BitmapFont descriptionFont;
        /**
         * Optional.
         */
        protected Color descriptionColor;

        public DescriptionHighlightedCheckBoxStyle(Drawable checkboxOff, Drawable checkboxOn, Drawable checkedBackground,
                                                      BitmapFont font, Color fontColor, BitmapFont descriptionFont, Color descriptionColor) {
            super(checkboxOff, checkboxOn, checkedBackground, font, fontColor);
            this.descriptionFont = descriptionFont;
            this.descriptionColor = descriptionColor;
        }

        /**
         * Copy constructor; the font and colour references are shared with the source style.
         */
        public DescriptionHighlightedCheckBoxStyle(DescriptionHighlightedCheckBoxStyle style) {
            super(style);
            this.descriptionFont = style.descriptionFont;
            this.descriptionColor = style.descriptionColor;
        }

    }

}
