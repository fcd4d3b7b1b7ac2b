/*
 * Draws its region at the drawable's min size, centred in the given rectangle instead of stretched
 * to fill it.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Drawable rysujacy TextureRegion oryginalnej wielkosci na srodku dostepnego prostokata
 */
public class CenteredTextureRegionDrawable extends TextureRegionDrawable {

    public CenteredTextureRegionDrawable(TextureRegion textureRegion) {
        super();
        setRegion(textureRegion);
    }

    public CenteredTextureRegionDrawable(TextureRegionDrawable drawable) {
        super(drawable);
        setRegion(drawable.getRegion());
    }

    @Override
    public void draw (Batch batch, float x, float y, float width, float height) {
        // A 40-pixel-wide region in a 100-wide area is drawn at x + 30. In a smaller area the
        // offset goes negative and the image spills out evenly on both sides.
        batch.draw(getRegion(), x + (width - getMinWidth()) * 0.5f, y + (height - getMinHeight()) * 0.5f, getMinWidth(), getMinHeight());
    }

}
