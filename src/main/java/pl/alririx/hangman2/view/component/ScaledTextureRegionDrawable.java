/*
 * Draws a texture region at its minimum size times a fixed scale, centred in the box it is given,
 * and ignores the size that box asks for.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ScaledTextureRegionDrawable extends TextureRegionDrawable {

    protected float scale;

    public ScaledTextureRegionDrawable() {
        super();
    }
    
    public ScaledTextureRegionDrawable(TextureRegion region, float scale) {
        super(region);
        this.scale = scale;
    }

    public ScaledTextureRegionDrawable(TextureRegionDrawable drawable, float scale) {
        super(drawable);
        this.scale = scale;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();

        // For example, a 100x50 region with scale 0.8 in a 100x50 box at (0,0) is drawn 80x40 at
        // (10,5). The no-argument constructor leaves scale at 0, which draws at zero size until
        // setScale is called.
        float widthToDraw = getMinWidth() * scale;
        float heightToDraw = getMinHeight() * scale;
        batch.draw(region, x + (width - widthToDraw) * 0.5f, y + (height - heightToDraw) * 0.5f, widthToDraw, heightToDraw);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
