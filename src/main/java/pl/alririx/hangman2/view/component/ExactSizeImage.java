/*
 * Image whose min width and height equal its drawable's min size, or zero when it has no drawable,
 * so layouts do not shrink it below that size. The constructors only pass their arguments on to
 * Image.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class ExactSizeImage extends Image {

    public ExactSizeImage() {
    }

    public ExactSizeImage(NinePatch patch) {
        super(patch);
    }

    public ExactSizeImage(TextureRegion region) {
        super(region);
    }

    public ExactSizeImage(Texture texture) {
        super(texture);
    }

    public ExactSizeImage(Skin skin, String drawableName) {
        super(skin, drawableName);
    }

    public ExactSizeImage(Drawable drawable) {
        super(drawable);
    }

    public ExactSizeImage(Drawable drawable, Scaling scaling) {
        super(drawable, scaling);
    }

    public ExactSizeImage(Drawable drawable, Scaling scaling, int align) {
        super(drawable, scaling, align);
    }

    @Override
    public float getMinWidth() {
        // The drawable is read on each call, so a drawable set later changes the min size at the
        // next layout.
        return getDrawable() != null ? getDrawable().getMinWidth() : 0;
    }

    @Override
    public float getMinHeight() {
        return getDrawable() != null ? getDrawable().getMinHeight() : 0;
    }
}
