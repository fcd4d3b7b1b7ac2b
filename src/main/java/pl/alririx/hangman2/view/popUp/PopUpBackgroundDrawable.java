/*
 * Draws a bordered box by first painting strokeDrawable enlarged by the stroke size on every side
 * and then painting the background inside it. PopUp uses the transform draw, where the stroke
 * rectangle follows the scaled box.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class PopUpBackgroundDrawable extends BaseDrawable implements TransformDrawable {

    private final Drawable strokeDrawable;
    private final TransformDrawable backgroundDrawable;
    /**
     * The three-argument constructor uses one size for both strokeWidth and strokeHeight.
     */
    private final float strokeWidth;
    private final float strokeHeight;

    public PopUpBackgroundDrawable(Drawable strokeDrawable, TransformDrawable backgroundDrawable, float strokeSize) {
        this.strokeDrawable = strokeDrawable;
        this.backgroundDrawable = backgroundDrawable;

        this.strokeWidth = strokeSize;
        this.strokeHeight = strokeSize;
    }

    public PopUpBackgroundDrawable(Drawable strokeDrawable, TransformDrawable backgroundDrawable, float strokeWidth, float strokeHeight) {
        this.strokeDrawable = strokeDrawable;
        this.backgroundDrawable = backgroundDrawable;

        this.strokeWidth = strokeWidth;
        this.strokeHeight = strokeHeight;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // For a 100×50 box at (10,10) with a stroke of 4, the stroke covers (6,6) to 108×58 and
        // the background stays at 100×50.
        strokeDrawable.draw(batch, x - strokeWidth, y - strokeHeight, width + 2 * strokeWidth, height + 2 * strokeHeight);

        backgroundDrawable.draw(batch, x, y, width, height);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        // The stroke is placed by scaling the corner's offset from the origin. With x = 0, originX
        // = 50 and scaleX = 0.9, its left edge is 5 − strokeWidth. The stroke thickness itself is
        // not scaled, and rotation only affects the background.
        strokeDrawable.draw(batch, originX - (originX - x) * scaleX - strokeWidth, originY - (originY - y) * scaleY - strokeHeight, strokeWidth * 2 + width * scaleX, strokeHeight * 2 + height * scaleY);

        backgroundDrawable.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    }
}
