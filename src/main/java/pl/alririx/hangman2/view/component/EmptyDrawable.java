package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

/**
 * A drawable that draws nothing, for a pop-up that shows only its mask and content.
 */
public class EmptyDrawable extends BaseDrawable implements TransformDrawable {

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
                     float scaleX, float scaleY, float rotation) {
    }
}
