/*
 * Shared palette of nine libGDX Color objects. Each starts with all components at zero and gets
 * its real value only when initialize() runs, so that call must come before anything draws with
 * them.
 */
package pl.alririx.hangman2.util;

import com.badlogic.gdx.graphics.Color;

public class Colors {

    public static Color black = new Color();
    public static Color grey = new Color();
    public static Color lightGrey = new Color();
    public static Color pink = new Color();
    public static Color lightPink = new Color();
    public static Color green = new Color();
    public static Color lightGreen = new Color();
    public static Color turquoise = new Color();
    public static Color white = new Color();

    /**
     * Each literal is packed RGBA8888, ending in ff for full opacity. The existing objects are
     * filled in place, so references taken before this call also see the new values.
     */
    public static void initialize() {
        Color.rgba8888ToColor(black, 0x232323ff);
        Color.rgba8888ToColor(grey, 0x898989ff);
        Color.rgba8888ToColor(lightGrey, 0xb4b4b4ff);
        Color.rgba8888ToColor(pink, 0xf15589ff);
        Color.rgba8888ToColor(lightPink, 0xff7bacff);
        Color.rgba8888ToColor(green, 0x65c646ff);
        Color.rgba8888ToColor(lightGreen, 0x7ac943ff);
        Color.rgba8888ToColor(turquoise, 0x00b5b0ff);
        Color.rgba8888ToColor(white, 0xffffffff);
    }
}
