/*
 * Draws a text button whose label shrinks while the button is held and whose label padding and
 * alignment come from its style. draw detects a press, switches the label between the style's up
 * and down font scales, and picks the pressed background from the checked or unchecked down
 * drawable. A flag set in draw makes invalidateHierarchy drop the layout request that the
 * font-scale change triggers.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class ResizeTextButton extends TextButton {
    /**
     * Records which font scale the label currently uses, with true meaning the down scale; draw
     * compares against it so setFontScale runs only when the button is pressed or released.
     */
    private boolean labelDownScale = false;
    private boolean labelChangedSize = false;
    protected ResizeTextButtonStyle resizeTextButtonStyle;

    public ResizeTextButton(String text, ResizeTextButtonStyle style) {
        super(text, style);
        resizeTextButtonStyle = style;
        // Padding and alignment are applied only here, so a later setStyle does not reapply them.
        getLabelCell().padLeft(resizeTextButtonStyle.labelPadLeft).
		padTop(resizeTextButtonStyle.labelPadTop).
		padRight(resizeTextButtonStyle.labelPadRight).
		padBottom(resizeTextButtonStyle.labelPadBottom);
		getLabel().setAlignment(resizeTextButtonStyle.labelAlign);
	}

    public void draw(Batch batch, float parentAlpha) {
        // Shadows the field; a disabled button keeps the up scale even while it is pressed.
        boolean labelDownScale = !this.isDisabled() && this.isPressed();
        if (labelDownScale != this.labelDownScale) {
            this.labelDownScale = labelDownScale;
            // invalidateHierarchy below skips the one call this causes and clears the flag.
            this.labelChangedSize = true;
            this.getLabel().setFontScale(labelDownScale?resizeTextButtonStyle.downFontScale:resizeTextButtonStyle.upFontScale);
        }
        if(isPressed()){
            // This writes into the style object itself, so every button sharing the style sees the
            // new down drawable; notCheckedDown keeps the original so the unchecked case can
            // restore it.
            if(isChecked() && resizeTextButtonStyle.checkedDown != null)
                resizeTextButtonStyle.down = resizeTextButtonStyle.checkedDown;
            else
                resizeTextButtonStyle.down = resizeTextButtonStyle.notCheckedDown;
        }
        super.draw(batch, parentAlpha);
    }

	@Override
    public void invalidateHierarchy() {
        if(!labelChangedSize){
            super.invalidateHierarchy();
        }
        // The flag is cleared on every call, so only the one invalidation after a scale change is
        // dropped and later ones go through.
        this.labelChangedSize = false;
    }

    
    @Override
	public void setStyle(Button.ButtonStyle style) {
        // Other style types are rejected, since draw reads the scales and down drawables through
        // resizeTextButtonStyle.
        if (!(style instanceof ResizeTextButtonStyle)) throw new IllegalArgumentException("style must be a ResizeTextButtonStyle.");
        super.setStyle(style);
        this.resizeTextButtonStyle = (ResizeTextButtonStyle)style;
    }

    static public class ResizeTextButtonStyle extends TextButtonStyle {
        public float upFontScale;
        public float downFontScale;
		public float labelPadLeft;
		public float labelPadTop;
		public float labelPadRight;
		public float labelPadBottom;
        public int labelAlign = Align.center;
        public Drawable notCheckedDown;
        public Drawable checkedDown;

        public ResizeTextButtonStyle () {
            super();
        }

        public ResizeTextButtonStyle(TextureRegion textureRegion, BitmapFont font, float upScale, float downScale, Color fontColor) {
            // Both states wrap the same region, scaled by the same factors as the font; for
            // example, up 1 and down 0.9 draw the image at 90% while pressed. The checked drawable
            // is set to null.
            super(new ScaledTextureRegionDrawable(textureRegion, upScale), new ScaledTextureRegionDrawable(textureRegion, downScale), null, font);
            this.upFontScale = upScale;
            this.downFontScale = downScale;
            this.fontColor = fontColor;
            // Keeps the plain pressed drawable, because draw may replace down with checkedDown.
            notCheckedDown = down;
        }

        public ResizeTextButtonStyle (Drawable up, Drawable down, Drawable checked, BitmapFont font, float upFontScale, float downFontScale) {
            super(up, down, checked, font);
            this.upFontScale = upFontScale;
            this.downFontScale = downFontScale;
            notCheckedDown = down;
        }

        public ResizeTextButtonStyle(ResizeTextButtonStyle style) {
            super(style);
            this.upFontScale = style.upFontScale;
            this.downFontScale = style.downFontScale;
            this.labelPadLeft = style.labelPadLeft;
            this.labelPadTop = style.labelPadTop;
            this.labelPadRight = style.labelPadRight;
            this.labelPadBottom = style.labelPadBottom;
            this.labelAlign = style.labelAlign;
            this.checkedDown = style.checkedDown;
            this.notCheckedDown = style.notCheckedDown;
        }
    }
}
