/*
 * Label showing a player's name in a colour chosen by player number; both are read from the player
 * on every draw, so the label follows changes without outside updates. setPlayer must be called
 * before the first draw, since draw dereferences the player.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import pl.alririx.hangman2.model.Player;

public class PlayerLabel extends Label {

    private Player player;
    private PlayerLabelStyle playerLabelStyle;

    public PlayerLabel (CharSequence text, PlayerLabelStyle style) {
        super(text, style);
        this.playerLabelStyle = style;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Any other style type is rejected because draw needs the two player colours.
     */
    public void setStyle (Label.LabelStyle style) {
        if (!(style instanceof PlayerLabelStyle)) throw new IllegalArgumentException("style must be PlayerLabelStyle.");
        super.setStyle(style);
        this.playerLabelStyle = (PlayerLabelStyle)style;
    }

    public void draw (Batch batch, float alpha) {
        LabelStyle style = getStyle();

        setText(player.getName());

        // The first player gets firstFontColor and any other number gets secondFontColor; the
        // colour is written into the label's current style object.
        style.fontColor = player.getPlayerNum() == Player.PlayerNumber.FIRST ?
                playerLabelStyle.firstFontColor : playerLabelStyle.secondFontColor;

        super.draw(batch, alpha);
    }

    static public class PlayerLabelStyle extends Label.LabelStyle {

        public Color firstFontColor;
        public Color secondFontColor;

        public PlayerLabelStyle() {
        }

        /**
         * The base font colour starts as the first player's colour.
         */
        public PlayerLabelStyle(BitmapFont font, Color firstFontColor, Color secondFontColor) {
            super(font, firstFontColor);
            this.firstFontColor = firstFontColor;
            this.secondFontColor = secondFontColor;
        }

        public PlayerLabelStyle(PlayerLabelStyle style) {
            super(style);

            this.firstFontColor = style.firstFontColor;
            this.secondFontColor = style.secondFontColor;
        }
    }
}
