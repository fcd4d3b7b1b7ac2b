/*
 * Draws a BackgroundDrawable whose region is 100 high into a recording Batch. It checks the strips
 * produced at scale 1, at scale 0.5, and at scale 0.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class BackgroundDrawableTest {

    @Test
    public void wholeStripsFillTheAreaToItsTopAndAZeroScaleDrawsNothing() {
        final List<String> strips = new ArrayList<>();
        // Every Batch call records its third and fifth arguments, which the expected strings show
        // as each strip's offset and height.
        Batch batch = (Batch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Batch.class}, (proxy, method, args) -> {
            strips.add(args[2] + "+" + args[4]);
            return null;
        });
        BackgroundDrawable background = new BackgroundDrawable(new TextureRegion() {
            @Override
            public int getRegionHeight() {
                return 100;
            }
        });

        // A 200-high area takes two whole 100-high strips, at 0 and at 100.
        background.draw(batch, 0, 0, 300, 200);
        assertEquals("[0.0+100.0, 100.0+100.0]", strips.toString());

        strips.clear();
        // Scale 0.5 halves each strip to 50, so two strips at 0 and 50 reach the scaled top of
        // 100.
        background.draw(batch, 0, 0, 0, 0, 300, 200, 0.5f, 0.5f, 0);
        assertEquals("[0.0+50.0, 50.0+50.0]", strips.toString());

        strips.clear();
        // A zero scale draws no strip and still returns.
        background.draw(batch, 0, 0, 0, 0, 300, 200, 0, 0, 0);
        assertEquals("[]", strips.toString());
    }
}
