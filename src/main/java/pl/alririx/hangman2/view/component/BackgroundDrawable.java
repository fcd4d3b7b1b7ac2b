/*
 * Tiles the region vertically so it fills the given rectangle. Each copy is stretched to the full
 * width but keeps the region's own pixel height. Any height left over at the top is filled with a
 * slice of the region of that height. The overload that takes origin, scale and rotation uses the
 * plain path when unscaled. When scaled, it repeats the same tiling with a scaled origin, scaled
 * sizes and a scaled strip height.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Drawable tasujace tylem, tilujace oryginalnym paskiem po wyskosci
 */
public class BackgroundDrawable extends TextureRegionDrawable {

    public BackgroundDrawable() {
        super();
    }

    public BackgroundDrawable(TextureRegion region) {
        super(region);
    }

    public BackgroundDrawable(TextureRegionDrawable drawable) {
        super(drawable);
    }

    @Override
    public void draw (Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();
        float regionHeight = region.getRegionHeight();
        // leftHeight is the part of the height that no whole strip covers. For height 250 and a
        // 100-pixel region it is 50, so strips go at y and y+100 and a 50-pixel slice goes at
        // y+200.
        float leftHeight = height % regionHeight;
        float yLimit = y + height;
        
        // wypelnianie pionowymi poziomymi paskami
        while (y + regionHeight <= yLimit) {
            // The loop stops before a strip would pass yLimit, so it draws only whole strips.
            batch.draw(region, x, y, width, regionHeight);
            y += regionHeight;
        }

        if (leftHeight > 0) {
            Texture texture = region.getTexture();
            float v2 = region.getV2();
            // The slice covers leftHeight texels, counted from the region's v2 edge. The count is
            // divided by the whole texture height because u and v are normalized over the texture,
            // not the region.
            float newV = v2 - (leftHeight / texture.getHeight());

            // v2 goes in the v slot, which puts the region's v2 edge at the slice's lower edge, as
            // in the full strips.
            batch.draw(texture, x, y, width, leftHeight, region.getU(), v2, region.getU2(), newV);
        }
    }


    /**
     * Scales about (originX, originY): the drawn corner moves to origin - (origin - x) * scale, so
     * originX 10, x 0 and scaleX 2 give drawnX -10. The rotation argument is not used.
     */
    @Override
    public void draw (Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX,
            float scaleY, float rotation) {
        // An unscaled draw takes the plain path; a zero scale draws nothing.
        if (scaleX == 1 && scaleY == 1) {
            draw(batch, x, y, width, height);
        } else if (scaleX != 0 && scaleY != 0) {
            TextureRegion region = getRegion();
            float scaledWidth = width * scaleX;

            float drawnX = originX - (originX - x) * scaleX;
            float regionHeight = region.getRegionHeight() * scaleY;
            // Both the total height and the strip height are scaled, so the number of full strips
            // matches the unscaled draw.
            float leftHeight = height * scaleY % regionHeight;
            float drawnY = originY - (originY - y) * scaleY;
            float yLimit = drawnY + height * scaleY;

            // wypelnianie pionowymi poziomymi paskami
            while (drawnY + regionHeight <= yLimit) {
                batch.draw(region, drawnX, drawnY, scaledWidth, regionHeight);
                drawnY += regionHeight;
            }

            if (leftHeight > 0) {
                Texture texture = region.getTexture();
                float v2 = region.getV2();
                // The remainder is in scaled pixels; the texture slice is taken at the unscaled height.
                float newV = v2 - (leftHeight / scaleY / texture.getHeight());

                batch.draw(texture, drawnX, drawnY, scaledWidth, leftHeight, region.getU(), v2, region.getU2(), newV);
            }
        }
    }

}
