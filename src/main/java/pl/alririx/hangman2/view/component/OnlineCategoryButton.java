/*
 * A category button whose text is the uppercased category name, optionally followed by an icon. It
 * is disabled when the category is not available. The category object is kept and returned by
 * getCategoryVO.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import pl.alririx.hangman2.model.CategoryVO;

public class OnlineCategoryButton extends ResizeTextButton {

    private final CategoryVO categoryVO;

    public OnlineCategoryButton(CategoryVO categoryVO, OnlineCategoryButtonStyle buttonStyle) {
        super(categoryVO.getName().toUpperCase(), buttonStyle);

        this.categoryVO = categoryVO;

        if (buttonStyle.iconDrawable != null) {
            // With an icon, the default layout is cleared and rebuilt as the label, which expands
            // to take the spare width, followed by the icon with its own padding.
            this.clear();
            this.add(getLabel()).padLeft(buttonStyle.labelPadLeft).padTop(buttonStyle.labelPadTop).padRight(buttonStyle.labelPadRight).padBottom(buttonStyle.labelPadBottom).expand().fill();
            this.add(new Image(buttonStyle.iconDrawable)).padLeft(buttonStyle.iconPaddingLeft).padTop(buttonStyle.iconPaddingTop).padRight(buttonStyle.iconPaddingRight).padBottom(buttonStyle.iconPaddingBottom);
        }

        if (!categoryVO.isAvailable()) {
            this.setDisabled(true);
            
            // A non-negative progress is shown as a truncated percent: 0.456 gives (int) 45.6 =
            // 45, so the text reads NAME    45%. A negative value keeps the bare name.
            if (categoryVO.getUnlockProgress() >= 0) {
                this.setText(categoryVO.getName().toUpperCase() + "    " + (int) (categoryVO.getUnlockProgress() * 100) + "%");
            }
        }
    }

    @Override
    public void setStyle (ButtonStyle style) {
        // Any other style type is rejected, and the accepted style is also stored in the parent's
        // resizeTextButtonStyle field.
        if (!(style instanceof OnlineCategoryButtonStyle)) throw new IllegalArgumentException("style must be a OnlineCategoryButtonStyle.");
        super.setStyle(style);
        this.resizeTextButtonStyle = (ResizeTextButtonStyle)style;
    }

    public CategoryVO getCategoryVO() {
        return categoryVO;
    }

    public static class OnlineCategoryButtonStyle extends ResizeTextButtonStyle {
        public Drawable iconDrawable;

        public float iconPaddingLeft;
        public float iconPaddingTop;
        public float iconPaddingRight;
        public float iconPaddingBottom;

        public OnlineCategoryButtonStyle(Drawable up, Drawable down, Drawable checked, BitmapFont font, float upFontScale, float downFontScale, Drawable iconDrawable) {
            super(up, down, checked, font, upFontScale, downFontScale);
            this.iconDrawable = iconDrawable;
        }

        /**
         * Copies the icon reference and its four paddings on top of what the parent copy
         * constructor carries over.
         */
        public OnlineCategoryButtonStyle(OnlineCategoryButtonStyle onlineCategoryButtonStyle) {
            super(onlineCategoryButtonStyle);
            this.iconDrawable = onlineCategoryButtonStyle.iconDrawable;
            this.iconPaddingLeft = onlineCategoryButtonStyle.iconPaddingLeft;
            this.iconPaddingTop = onlineCategoryButtonStyle.iconPaddingTop;
            this.iconPaddingRight = onlineCategoryButtonStyle.iconPaddingRight;
            this.iconPaddingBottom = onlineCategoryButtonStyle.iconPaddingBottom;
        }
    }
}
