/*
 * Tiles the region vertically like a plain background, then draws a second region over the bottom
 * of the same rectangle. That region is stretched to the full width and to the smaller of the
 * rectangle height and bottomRegionHeight. The bottom region and its height are kept in fields set
 * by the constructors or setters. The no-arg constructor sets neither, so setBottomRegion must be
 * called before the first draw.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Drawable tasujace tylem, tilujace oryginalnym paskiem po wyskosci, zachowujace miejsce na reklame w podanym miejscu,
 * z reklama doklejona od dolu strony umieszczana przy rysowaniu we wskazanym miejscu
 */
public class BackgroundWithAdDrawable extends TextureRegionDrawable {
    private TextureRegion bottomRegion;
    private float bottomRegionHeight;

    public BackgroundWithAdDrawable() {
        super();
    }

    public BackgroundWithAdDrawable(TextureRegion region, TextureRegion bottomRegion, float bottomRegionHeight) {
        super(region);
        this.bottomRegion = bottomRegion;
        this.bottomRegionHeight = bottomRegionHeight;
    }

    /**
     * Only the region is taken from bottomDrawable; its other drawable settings are not kept.
     */
    public BackgroundWithAdDrawable(TextureRegionDrawable drawable, TextureRegionDrawable bottomDrawable , float bottomRegionHeight) {
        super(drawable);
        this.bottomRegionHeight = bottomRegionHeight;
        this.bottomRegion = bottomDrawable.getRegion();
    }

    @Override
    public void draw (Batch batch, float x, float y, float width, float height) {
        // Saved because y advances through the tiling, while the bottom region must start at the
        // rectangle's original lower edge.
        float initialYPos = y;

        TextureRegion region = getRegion();
        float regionHeight = region.getRegionHeight();
        float leftHeight = height % regionHeight;
        // yLimit leaves out the remainder, so the loop draws only whole strips. Height 250 with a
        // 100-pixel region gives strips at y and y+100 and leaves 50.
        float yLimit = y + height - leftHeight;

        // wypelnianie pionowymi poziomymi paskami
        while (y < yLimit) {
            batch.draw(region, x, y, width, regionHeight);
            y += regionHeight;
        }

        if (leftHeight > 0) {
            Texture texture = region.getTexture();
            float v2 = region.getV2();
            float newV = v2 - (leftHeight / texture.getHeight());

            batch.draw(texture, x, y, width, leftHeight, region.getU(), v2, region.getU2(), newV);
            y += leftHeight;
        }
        
        // Drawn last so it covers the tiles under it. With height 80 and bottomRegionHeight 120 it
        // is squeezed to 80.
        batch.draw(getBottomRegion(), x, initialYPos, width, height < getBottomRegionHeight() ? height : getBottomRegionHeight());
    }

    public void setBottomRegion(TextureRegion bottomRegion) {
        this.bottomRegion = bottomRegion;
    }

    public void setBottomRegionHeight(float bottomRegionHeight) {
        this.bottomRegionHeight = bottomRegionHeight;
    }

    public TextureRegion getBottomRegion() {
        return bottomRegion;
    }

    public float getBottomRegionHeight() {
        return bottomRegionHeight;
    }

}
