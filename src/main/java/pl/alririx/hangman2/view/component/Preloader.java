/*
 * Loading indicator: a stain image with a spinner centred over it, turning about its own centre.
 * act accumulates elapsed time and sets the rotation from it, and every size getter reports the
 * stain's size, so layouts treat the group as the stain alone.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import pl.alririx.hangman2.facade.ComponentFactory;

public class Preloader extends WidgetGroup {

    private final Image stain;
    private final Image spinner;
    private float deltaTime = 0;

    public Preloader(ComponentFactory componentFactory) {
        stain = componentFactory.createFrequentImage("loading_stain");
        addActor(stain);

        spinner = componentFactory.createFrequentImage("loading_spin");
        // Half the size difference on each axis centres the spinner on the stain.
        spinner.setPosition((stain.getWidth() - spinner.getWidth()) * 0.5F, (stain.getHeight() - spinner.getHeight()) * 0.5F);
        spinner.setOrigin(spinner.getWidth() * 0.5F, spinner.getHeight() * 0.5F);
        addActor(spinner);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        deltaTime += delta;
        // Turns 540 degrees per second, wrapped into 0 to 360; for example, after 1 second the
        // angle is 540 % 360 = 180.
        spinner.setRotation(deltaTime * 540 % 360);
    }

    @Override
    public float getWidth() {
        return stain.getWidth();
    }

    @Override
    public float getHeight() {
        return stain.getHeight();
    }

    @Override
    public float getMinWidth() {
        return stain.getMinWidth();
    }

    @Override
    public float getMinHeight() {
        return stain.getMinHeight();
    }

    @Override
    public float getPrefWidth() {
        return stain.getPrefWidth();
    }

    @Override
    public float getPrefHeight() {
        return stain.getPrefHeight();
    }
}
