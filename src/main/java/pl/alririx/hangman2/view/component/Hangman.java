/*
 * Actor that draws one of maxErrors + 1 prefetched figure images, chosen by the current error
 * count and stretched to the actor's size. Its size starts as the first image's pixel size.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import pl.alririx.hangman2.facade.ComponentFactory;

/**
 * Postac powieszonego
 */
public class Hangman extends Actor {

    private TextureRegion currentImage;
    private final TextureRegion[] images;

    private final int maxErrors;

    public Hangman(int maxErrors, ComponentFactory componentFactory) {
        this.maxErrors = maxErrors;
        // Index i holds the picture for i errors, from 0 through maxErrors inclusive.
        images = new TextureRegion[maxErrors + 1];
        for (int i = 0, n = maxErrors + 1; i < n; ++i) {
            images[i] = componentFactory.getHangmanTextureRegion(i);
        }
        currentImage = images[0];

        setSize(currentImage.getRegionWidth(), currentImage.getRegionHeight());
    }

    public void setNumErrors(int numErrors) {
        // Out-of-range counts are clamped, so -1 shows image 0 and maxErrors + 2 shows the last
        // image.
        if (numErrors < 0) {
            numErrors = 0;
        } else if (numErrors > maxErrors) {
            numErrors = maxErrors;
        }

        currentImage = images[numErrors];
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(currentImage, getX(), getY(), getWidth(), getHeight());
    }
}
