/*
 * Shows the game result in one reusable pop-up. The constructor builds the layout once. Before
 * each showing, one of the setWon or setLost overloads swaps in the won or lost image, the
 * dictionary title and description, the listener and the sound to play. Overloads without a Player
 * clear the player label, while the Player overloads show it and always request sound. The sound
 * choice is written into the style object, and the bottom toggle switches the sound controller on
 * and off.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.Player;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.PlayerLabel;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class GameEndedPopUp extends PopUp {
    private final CoreFacade coreFacade;
    private final GameEndedPopUpStyle gameEndedPopUpStyle;
    private final Dictionary dictionary;

    private final Image gameWonImage;
    private final Image gameLostImage;
    private final Stack imageStack;
    private final PlayerLabel playerLabel;
    private final Stack playerLabelStack;
    private final Label titleLabel;
    private final Label descriptionLabel;
    private final ResizeTextButton soundButton;

    /**
     * Replaced by each setWon or setLost call. It may be null, in which case the menu and next
     * buttons do nothing beyond the click sound.
     */
    private GameEndedPopUpListener listener;

    public GameEndedPopUp(final CoreFacade coreFacade, GameEndedPopUpStyle style) {
        super(style, null);

        this.coreFacade = coreFacade;
        gameEndedPopUpStyle = style;
        dictionary = coreFacade.getDictionary();

        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();
        ComponentFactory componentFactory = coreFacade.getComponentFactory();

        float smallPadding = screenSizeHelper.getDimension(10f);
        float mediumPadding = screenSizeHelper.getDimension(30f);
        float largePadding = screenSizeHelper.getDimension(50f);
        // Matches the seven cells of the first row, so the bottom table can span all of them.
        int numColumns = 7;

        // images
        gameWonImage = componentFactory.createExactSizeImage("game_won");
        gameLostImage = componentFactory.createExactSizeImage("game_lost");

        // The expanding empty cells share spare width with the side table, while the image keeps
        // its own size in a right-aligned cell.
        rootTable.add().expandX();
        rootTable.add().expandX();

        // Holds either the won or the lost image; setWon and setLost clear it before adding one.
        imageStack = new Stack();
        rootTable.add(imageStack).right();

        rootTable.add().expandX();

        // side table
        Table sideTable = new Table();
        rootTable.add(sideTable).expand().fill().padLeft(smallPadding).padRight(smallPadding);

        rootTable.add().expandX();
        rootTable.add().expandX();
        rootTable.row();

        // player label
        playerLabel = componentFactory.createPlayerLabel("NAZWA");
        playerLabel.setAlignment(Align.center);
        playerLabel.setEllipsis(true);
        playerLabelStack = new Stack();
        // Bottom padding scales with the label's height, e.g. a preferred height of 50 gives 30 of
        // padding. The padding stays even when the stack is empty.
        sideTable.add(playerLabelStack).expandX().fillX().padBottom(playerLabel.getPrefHeight() * 0.6f);
        sideTable.row();

        // title label
        titleLabel = componentFactory.createBigLabel("BRAWO!", Colors.black);
        sideTable.add(titleLabel).expandX().center().padBottom(titleLabel.getPrefHeight() * 0.3f);
        sideTable.row();

        // description label
        descriptionLabel = componentFactory.createWrittenLabel("", Colors.black);
        descriptionLabel.setAlignment(Align.center);
        sideTable.add(descriptionLabel).center();

        // buttons
        final ResizeTextButton backToMenuButton = componentFactory.createFrequentButton("small_menu_button");
        backToMenuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onBackToMenu();
            }
        });
        final ResizeTextButton nextButton = componentFactory.createFrequentButton("small_next_button");
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onNextGame();
            }
        });
        soundButton = componentFactory.createToggleButton("sound_on", "sound_off");
        // super.clicked runs first. Then the toggle's checked state is pushed to the sound
        // controller before the click sound is requested, so the click follows the new setting.
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                coreFacade.getSoundController().setEnabled(soundButton.isChecked());
                coreFacade.getSoundController().playClick();
            }
        });

        final Table bottomTable = new Table();
        // fillX with a colspan of all seven columns stretches the bottom row across the pop-up.
        // The middle cell expands so the sound toggle sits between the two edge buttons.
        rootTable.add(bottomTable).fillX().bottom().padLeft(mediumPadding).padRight(mediumPadding).colspan(numColumns);
        bottomTable.add(backToMenuButton).left();
        bottomTable.add(soundButton).expand(true, false).center();
        bottomTable.add(nextButton).right();

        rootTable.padBottom(largePadding);

        soundDelay = 0.2f;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Syncs the toggle with the controller each time the pop-up appears, instead of relying on
        // the state from its last showing.
        soundButton.setChecked(coreFacade.getSoundController().isEnabled());
    }

    private void onNextGame() {
        if (listener != null)
            listener.onNextGame();
    }

    private void onBackToMenu() {
        if (listener != null)
            listener.onBackToMenu();
    }

    /**
     * Single-player win: the player label stack is cleared so no name is shown.
     */
    public void setWon(GameEndedPopUpListener listener, boolean playSound) {
        this.listener = listener;
        setWon(playSound);

        // text data
        playerLabelStack.clear();
        titleLabel.setText(dictionary.get("popup_singlePlayerWonTitle").toUpperCase());
        descriptionLabel.setText(dictionary.get("popup_singlePlayerWonDescription"));
    }

    /**
     * Two-player win, with the two-player dictionary texts and a cleared player label.
     */
    public void setWon(OnlineGame onlineGame, GameEndedPopUpListener listener, boolean playSound) {
        this.listener = listener;
        setWon(playSound);

        // text data
        playerLabelStack.clear();
        titleLabel.setText(dictionary.get("popup_twoPlayersWonTitle").toUpperCase());
        descriptionLabel.setText(dictionary.get("popup_twoPlayersWonDescription"));
    }

    /**
     * Online win: sound is always requested, and the player label is put back into its stack.
     */
    public void setWon(Player activePlayer, GameEndedPopUpListener listener) {
        this.listener = listener;
        setWon(true);
        setPlayer(activePlayer);

        // text data
        titleLabel.setText(dictionary.get("popup_onlineWonTitle").toUpperCase());
        descriptionLabel.setText(dictionary.get("popup_onlineWonDescription"));
    }

    /**
     * Clearing first means only one result image is in the stack. The sound choice is written into
     * the style object, so any other holder of the same style sees the change; null means no
     * sound.
     */
    private void setWon(boolean playSound) {
        // images
        imageStack.clear();
        imageStack.add(gameWonImage);

        if (playSound)
            gameEndedPopUpStyle.soundRunnable = gameEndedPopUpStyle.wonSoundRunnable;
        else
            gameEndedPopUpStyle.soundRunnable = null;
    }

    private void setPlayer(Player activePlayer) {
        playerLabelStack.add(playerLabel);
        playerLabel.setPlayer(activePlayer);
    }

    /**
     * Single-player loss; mirrors the win overload with the lost image, sound and texts.
     */
    public void setLost(GameEndedPopUpListener listener, boolean playSound) {
        this.listener = listener;
        setLost(playSound);

        // text data
        playerLabelStack.clear();
        titleLabel.setText(dictionary.get("popup_singlePlayerLostTitle").toUpperCase());
        descriptionLabel.setText(dictionary.get("popup_singlePlayerLostDescription"));
    }

    public void setLost(OnlineGame onlineGame, GameEndedPopUpListener listener, boolean playSound) {
        this.listener = listener;
        setLost(playSound);

        // text data
        playerLabelStack.clear();
        titleLabel.setText(dictionary.get("popup_twoPlayersLostTitle").toUpperCase());
        descriptionLabel.setText(dictionary.get("popup_twoPlayersLostDescription"));
    }

    /**
     * Online loss: like the online win, with the lost image and texts.
     */
    public void setLost(Player activePlayer, GameEndedPopUpListener listener) {
        this.listener = listener;
        setLost(true);
        setPlayer(activePlayer);

        // text data
        titleLabel.setText(dictionary.get("popup_onlineLostTitle").toUpperCase());
        descriptionLabel.setText(dictionary.get("popup_onlineLostDescription"));
    }

    /**
     * Counterpart of setWon(boolean), using the lost image and lostSoundRunnable.
     */
    private void setLost(boolean playSound) {
        // images
        imageStack.clear();
        imageStack.add(gameLostImage);

        if (playSound)
            gameEndedPopUpStyle.soundRunnable = gameEndedPopUpStyle.lostSoundRunnable;
        else
            gameEndedPopUpStyle.soundRunnable = null;
    }

    /**
     * Both callbacks are reached only when a listener has been set.
     */
    public interface GameEndedPopUpListener {
        void onNextGame();

        void onBackToMenu();
    }

    /**
     * Carries the won and lost sound runnables; setWon and setLost copy one of them into the
     * inherited soundRunnable field.
     */
    public static class GameEndedPopUpStyle extends PopUpStyle {
        public Runnable wonSoundRunnable;
        public Runnable lostSoundRunnable;

        public GameEndedPopUpStyle(TransformDrawable background, Drawable mask) {
            super(background, mask);
        }
    }
}
