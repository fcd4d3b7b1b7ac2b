/*
 * Label that reports a min width of zero while ellipsis is on, so layouts may shrink it below its
 * text width and let the ellipsis cut the text. Otherwise its min width is the base label's.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class EllipseDependentLabel extends Label {
    public boolean ellipsis;

    public EllipseDependentLabel (CharSequence text, Skin skin) {
        super(text, skin);
    }

    public EllipseDependentLabel (CharSequence text, Skin skin, String styleName) {
        super(text, skin, styleName);
    }

    public EllipseDependentLabel (CharSequence text, Skin skin, String fontName, Color color) {
        super(text, skin, fontName, color);
    }

    public EllipseDependentLabel (CharSequence text, Skin skin, String fontName, String colorName) {
        super(text, skin, fontName, colorName);
    }

    public EllipseDependentLabel (CharSequence text, LabelStyle style) {
        super(text, style);
    }

    @Override
    public float getMinWidth () {
        return ellipsis ? 0 : super.getMinWidth();
    }

    @Override
    public void setEllipsis (boolean ellipsis) {
        super.setEllipsis(ellipsis);
        // The flag is mirrored in a field so getMinWidth can read it. Writing the public field
        // directly changes only the min width, not the base label's ellipsis setting.
        this.ellipsis = ellipsis;
    }
}
