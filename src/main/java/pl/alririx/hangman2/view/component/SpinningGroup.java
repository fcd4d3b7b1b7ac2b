/*
 * Holds child actors, sizes itself to the largest of them, and rotates about its centre each frame
 * while spinning. When spinning stops, it keeps turning until it finishes the current revolution
 * and then rests at zero rotation. While disabled, neither the group nor its children receive
 * touches.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class SpinningGroup extends WidgetGroup {

    private boolean spinning = false;
    private float rotationVelocity = 360f;
    private boolean isDisabled = false;

    public SpinningGroup() {
        super();
    }

    public SpinningGroup(boolean spinning, float rotationVelocity) {
        super();
        this.spinning = spinning;
        this.rotationVelocity = rotationVelocity;
    }

    @Override
    protected void childrenChanged() {
        super.childrenChanged();

        // Width and height are taken independently, so a 40x10 child and a 10x40 child give a
        // 40x40 group.
        float width = 0, height = 0;
        for (Actor actor : getChildren()) {
            width = Math.max(width, actor.getWidth());
            height = Math.max(height, actor.getHeight());
        }
        setSize(width, height);
        setOrigin(width * 0.5f, height * 0.5f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(spinning) {
            setRotation(getRotation() + rotationVelocity * delta);
        } else if(getRotation() % 360f != 0){
            float nr = getRotation() % 360 + rotationVelocity * delta;
            if(nr > 360) nr = 0;
            setRotation(nr);
        }

    }

    @Override
    public float getPrefWidth() {
        return getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return isDisabled ? null : super.hit(x, y, touchable);
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public float getRotationVelocity() {
        return rotationVelocity;
    }

    public void setRotationVelocity(float rotationVelocity) {
        this.rotationVelocity = rotationVelocity;
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void setSpinning(boolean spinning) {
        this.spinning = spinning;
    }
}
