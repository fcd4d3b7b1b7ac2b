/*
 * After the base layout, places each child so its centre matches the group's centre, keeping each
 * child's own size.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Grupa obiektow wycentrowujaca swoje dzieci (w poziomie i w pionie)
 */
public class CenterGroup extends WidgetGroup {

    @Override
    public void layout () {
        super.layout();
        SnapshotArray<Actor> children = getChildren();
        // begin/end take a snapshot, so the children may change during the loop without disturbing
        // it. A child wider than the group gets a negative x.
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor actor = actors[i];
            actor.setPosition((getWidth() - actor.getWidth()) * .5f, (getHeight() - actor.getHeight()) * .5f);
        }
        children.end();
    }

}
