/*
 * Draws a horizontal row of copies of the region at their own size, with gap between them, placed
 * within the width by align. Left packs the copies from the left edge. Right walks leftward from
 * the right edge. Any other value centres the row and splits the leftover between both sides. The
 * height argument is not used: each copy is drawn at y with the region's own height.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Prosta implementacja linii kropkowanej
 */
public class DashedLineDrawable extends TextureRegionDrawable {
    /**
     * Rozstep miedzy obrazkami linii
     */
    private float gap = 0;
    /**
     * Poziome wyrownanie linii
     */
    private int align = Align.left;

    public DashedLineDrawable() {
        super();
    }

    public DashedLineDrawable(TextureRegion region, float gap, int align) {
        super(region);
        this.gap = gap;
        this.align = align;
    }

    public DashedLineDrawable(DashedLineDrawable drawable) {
        super(drawable);
        this.gap = drawable.getGap();
        this.align = drawable.getAlign();
    }

    @Override
    public void draw (Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();
        float regionWidth = region.getRegionWidth();
        float regionHeight = region.getRegionHeight();

        float gap = getGap();
        if (getAlign() == Align.left) {
            // Adding one gap to the width lets n tiles fit when n*regionWidth + (n-1)*gap <=
            // width. With width 100, region 10 and gap 5, leftWidth is 105 % 15 = 0, which gives 7
            // tiles at 0, 15, ... 90.
            float leftWidth = (width + gap) % (regionWidth + gap);
            float xLimit = x + width - leftWidth;

            // wypelnianie poziomymi pionowymi paskami
            while (x < xLimit) {
                batch.draw(region, x, y, regionWidth, regionHeight);
                x += regionWidth + gap;
            }
        } else if (getAlign() == Align.right) {
            // Walks leftward from the right edge, drawing only while a tile's start lies at or right
            // of the left bound.
            float xLimit = x;
            // The first tile ends flush with the right edge.
            x = x + width - regionWidth;

            // wypelnianie poziomymi pionowymi paskami
            while (x >= xLimit) {
                batch.draw(region, x, y, regionWidth, regionHeight);
                x -= regionWidth + gap;
            }
        } else {
            float leftWidth = (width + gap) % (regionWidth + gap);
            // Half the leftover goes to each side. With width 110, region 10 and gap 5, leftWidth
            // is 115 % 15 = 10, so tiles run from x+5 to x+105.
            float xLimit = x + width - leftWidth * .5f;

            // wypelnianie poziomymi pionowymi paskami
            x = x + leftWidth * .5f;
            while (x < xLimit) {
                batch.draw(region, x, y, regionWidth, regionHeight);
                x += regionWidth + gap;
            }
        }
    }

    public float getGap() {
        return gap;
    }

    public DashedLineDrawable setGap(float gap) {
        this.gap = gap;
        return this;
    }

    public int getAlign() {
        return align;
    }

    public DashedLineDrawable setAlign(int align) {
        this.align = align;
        return this;
    }
}
