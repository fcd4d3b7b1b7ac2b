/*
 * Base for full-stage overlays. It draws a mask over the whole stage, then the style's background
 * box at popUpX/popUpY with size popUpWidth×popUpHeight, then its children. Subclasses fill
 * rootTable and call fitContents so the box takes the table's preferred size. When the pop-up
 * joins a stage, setStage calls resize, which sizes the group to the stage once, places the stains
 * and centres the box unless an explicit position turned centring off. onShow plays a scale-in
 * animation and can run a style sound partway through.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;

public class PopUp extends WidgetGroup {

    /**
     * The delay, in seconds after the show animation starts, before the style's soundRunnable
     * runs. Subclasses may change it.
     */
    protected float soundDelay = 0.1f;

    protected final Table rootTable;
    protected final WidgetGroup stainContainer;
    private boolean center = true;
    private float popUpWidth = 100;
    private float popUpHeight = 100;
    private float popUpX = 0;
    private float popUpY = 0;
    private float centerXOffset = 0;
    private float centerYOffset = 0;
    /**
     * Makes the stage-sized resize happen only once. Later resize() calls just recentre.
     */
    private boolean sized = false;

    /**
     * Added to the stage height when centring vertically, which raises the box by half this
     * amount.
     */
    private float adHeight;
    protected PopUpManager popUpManager;

    protected final PopUpStyle style;

    /**
     * Both constructors leave soundRunnable unset unless it is copied. The copy constructor copies
     * references, so copies share the same drawables.
     */
    public static class PopUpStyle {
        public TransformDrawable background;
        public Drawable mask;
        public Runnable soundRunnable;

        public PopUpStyle(TransformDrawable background, Drawable mask) {
            this.background = background;
            this.mask = mask;
        }

        public PopUpStyle(PopUpStyle style) {
            this.background = style.background;
            this.mask = style.mask;
            this.soundRunnable = style.soundRunnable;
        }
    }

    public PopUp(PopUpStyle style, PopUpManager popUpManager) {
        this.style = style;
        this.popUpManager = popUpManager;

        stainContainer = new WidgetGroup();
        // stainContainer is added before rootTable, so stains are drawn behind the content.
        addActor(stainContainer);

        rootTable = new Table();
        rootTable.align(Align.bottomLeft);
        addActor(rootTable);
    }

    public void fitContents() {
        fitContents(true, true);
    }

    /**
     * The setters store the size as int, so fractions are dropped from the box size but not from
     * the table's size.
     */
    public void fitContents(boolean horizontal, boolean vertical) {
        if (horizontal) {
            setPopUpWidth(rootTable.getPrefWidth());
        }
        if (vertical) {
            setPopUpHeight(rootTable.getPrefHeight());
        }
    }


    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        resize();
    }

    public void resize() {
        if (getStage() != null && !sized) {
            resize(getStage().getWidth(), getStage().getHeight());
        } else if (center) {
            centerPopUp();
        }
    }

    /**
     * Stains are placed before centring because positionStains uses only the box size, not its
     * position.
     */
    public void resize(float width, float height) {
        sized = true;

        setSize(width, height);

        positionStains();

        if (center) {
            centerPopUp();
        }
    }

    /**
     * Hook for subclasses to place their stain images. It runs on every resize, after the group
     * size is set.
     */
    protected void positionStains() {

    }

    public void onShow() {
        animateShow();
    }

    protected void animateShow() {
        // The group starts at 90% scale around the box centre and grows to full size over 0.3 s.
        // The box should already be positioned so that this pivot is right.
        setScale(0.9f, 0.9f);
        setOrigin(getPopUpX() + getPopUpWidth() * 0.5f, getPopUpY() + getPopUpHeight() * 0.5f);

        if (style.soundRunnable != null) {
            // The sound is delayed inside a parallel action, so it plays while the scaling is
            // still running.
            addAction(Actions.parallel(
                    Actions.scaleTo(1, 1, 0.3f, Interpolation.exp5Out),
                    Actions.delay(soundDelay, Actions.run(style.soundRunnable))
            ));
        } else {
            addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.exp5Out));
        }
    }

    protected void centerPopUp() {
        if (getStage() != null) {
            // With a 1000-wide stage and a 600-wide box, popUpX = offset + 200. With an 800 stage
            // height, adHeight 100 and a 400 box, popUpY = offset + 250.
            popUpX = centerXOffset + (getWidth() - popUpWidth) * 0.5f;
            popUpY = centerYOffset + (getHeight() + adHeight - popUpHeight) * 0.5f;
            rootTable.setPosition(popUpX, popUpY);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The mask covers the whole stage, so a stage must be attached before drawing. The
        // background gets the group's origin and scale, so it follows the show animation together
        // with the children.
        style.mask.draw(batch, 0, 0, getStage().getWidth(), getStage().getHeight());
        style.background.draw(batch, popUpX, popUpY, getOriginX(), getOriginY(), popUpWidth, popUpHeight, getScaleX(), getScaleY(), getRotation());

        super.draw(batch, parentAlpha);
    }

    public void setCenterOffsets(float x, float y) {
        centerXOffset = x;
        centerYOffset = y;
    }

    public void setAdHeight(float adHeight) {
        this.adHeight = adHeight;
    }

    public void setCenter(boolean center) {
        this.center = center;
        if (center) {
            centerPopUp();
        }
    }

    public boolean isCenter() {
        return center;
    }

    public void setPopUpPosition(float x, float y) {
        this.popUpX = x;
        this.popUpY = y;
        // Setting an explicit position turns auto-centring off until setCenter(true) is called.
        center = false;
        rootTable.setPosition(x, y);
    }

    public void setPopUpX(float popUpX) {
        this.popUpX = popUpX;
        center = false;
        rootTable.setX(popUpX);
    }

    public void setPopUpY(float popUpY) {
        this.popUpY = popUpY;
        center = false;
        rootTable.setY(popUpY);
    }

    public void setPopUpSize(float width, float height) {
        // For example, 250.7 is stored as 250 for the background box, while the table gets the
        // unrounded 250.7.
        this.popUpWidth = (int) width;
        this.popUpHeight = (int) height;
        rootTable.setSize(width, height);
        if (center) {
            centerPopUp();
        }
    }

    public void setPopUpWidth(float width) {
        this.popUpWidth = (int) width;
        rootTable.setWidth(width);
        if (center) {
            centerPopUp();
        }
    }

    public void setPopUpHeight(float height) {
        this.popUpHeight = (int) height;
        rootTable.setHeight(height);
        if (center) {
            centerPopUp();
        }
    }

    public float getPopUpWidth() {
        return popUpWidth;
    }

    public float getPopUpHeight() {
        return popUpHeight;
    }

    public float getPopUpX() {
        return popUpX;
    }

    public float getPopUpY() {
        return popUpY;
    }

}
