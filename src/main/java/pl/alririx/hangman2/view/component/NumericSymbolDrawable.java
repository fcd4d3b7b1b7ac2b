/*
 * Shows one texture region chosen by a number: nothing for zero or below, the region at that index
 * for 1 to 9, and region 0 for anything above 9, so setNumber(12) selects textureRegions[0].
 * setNumber picks the region in advance and the plain draw checks it again. Numbers up to 9
 * therefore need an array of ten entries.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class NumericSymbolDrawable extends TextureRegionDrawable {

    private final TextureRegion[] textureRegions;
    private int number;

    public NumericSymbolDrawable(TextureRegion[] textureRegions) {
        super();
        this.number = 0;
        this.textureRegions = textureRegions;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if (number > 0) {
            TextureRegion symbolTexture;
            if (number > 9) {
                symbolTexture = textureRegions[0];
            } else {
                symbolTexture = textureRegions[number];
            }

            // The identity check skips setRegion, which also resets the minimum size, when the
            // region is already in place.
            if (getRegion() != symbolTexture) {
                setRegion(symbolTexture);
            }
            super.draw(batch, x, y, width, height);
        }
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        // This variant does not choose a region, so it shows whatever region setNumber last set.
        if (number > 0) {
            super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        }
    }

    public void setNumber(int number) {
        this.number = number;

        if (number > 0) {

            TextureRegion symbolTexture;
            if (number > 9) {
                symbolTexture = textureRegions[0];
            } else {
                symbolTexture = textureRegions[number];
            }

            if (getRegion() != symbolTexture) {
                setRegion(symbolTexture);
            }
        }
    }
}
