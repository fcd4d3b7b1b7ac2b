/*
 * Lays out a hangman round screen and keeps its widgets in step with one Round, which is built
 * from the game configuration. Keyboard, light bulb and bomb clicks each play a click sound. Each
 * changes the round only while it is RUNNING, then calls update. update redraws the phrase,
 * hangman, keyboard and hint buttons, and sends WON, LOST or running results to hooks that
 * subclasses can override. Subclasses start a round with setPhrase, can restore progress with
 * setHistory, and must supply backToMenu. gamePopUp is a pop-up slot kept apart from the screen's
 * own popUp, so back handling can tell the two apart.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.Round;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.DifficultyLevel;
import pl.alririx.hangman2.util.GameConfiguration;
import pl.alririx.hangman2.util.GameHelper;
import pl.alririx.hangman2.view.component.Hangman;
import pl.alririx.hangman2.view.component.Keyboard;
import pl.alririx.hangman2.view.component.KeyboardButton;
import pl.alririx.hangman2.view.component.PhraseView;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton;
import pl.alririx.hangman2.view.popUp.PopUp;
import pl.alririx.hangman2.view.popUp.PopUpManager;
import pl.alririx.hangman2.view.popUp.PreloaderPopUp;

public abstract class BaseGameScreen extends Screen {

    /**
     * Read once from the configuration. It sizes the Hangman and is passed to the round on every
     * setPhrase call.
     */
    protected final int maxErrors;
    protected final GameHelper gameHelper;
    /**
     * A single Round serves every phrase on this screen; setPhrase gives it a new phrase instead
     * of building a new Round.
     */
    protected final Round round;

    protected final Hangman hangman;
    protected final Table sideTable;
    protected final PhraseView phraseView;
    protected final Keyboard keyboard;
    protected final ResizeWithNumberButton menuButton;
    protected final Table hintsTable;
    protected final ResizeTextButton lightBulbButton;
    protected final ResizeTextButton bombButton;

    /**
     * Null while no game pop-up is shown. Only gamePopUpManager sets or clears it.
     */
    protected PopUp gamePopUp;
    protected final PopUpManager gamePopUpManager;

    public BaseGameScreen(final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(coreFacade);

        final GameConfiguration gameConfiguration = coreFacade.getGameConfiguration();
        maxErrors = gameConfiguration.getMaxErrors();
        final Character[] letters = gameConfiguration.getLetters();
        this.gameHelper = new GameHelper(gameConfiguration);
        round = new Round(gameHelper, letters, gameConfiguration.getSpecialCharacters(), gameConfiguration.getNumBombLetters());

        // Hangman fills the left column and sideTable the right one; full-width rows such as the
        // phrase, keyboard and dashed line use colspan(numColumns).
        final int numColumns = 2;
        final float padding = coreFacade.getScreenSizeHelper().getDimension(20.0F);
        // The bottom padding adds the ad height to the scaled 30-unit margin, so the button row
        // sits above that strip.
        final float rootTableBottomPadding = coreFacade.getScreenSizeHelper().getDimension(30.0F) + coreFacade.getScreenSizeHelper().getAdHeight();
        final float rootTableSidePadding = coreFacade.getScreenSizeHelper().getRootSidePadding();

        hangman = new Hangman(maxErrors, componentFactory);
        rootTable.add(hangman).left().padTop(padding);
        sideTable = new Table();
        rootTable.add(sideTable).fill();
        rootTable.row();
        // Empty cells with expand(false, true) are vertical spacers that share the spare height.
        // Four sit between the hangman row and the phrase, and three between the phrase and the
        // keyboard, so the phrase sits slightly below the middle of that gap.
        rootTable.add().expand(false, true);
        rootTable.row();

        rootTable.add().expand(false, true);
        rootTable.row();
        rootTable.add().expand(false, true);
        rootTable.row();
        rootTable.add().expand(false, true);
        rootTable.row();
        phraseView = componentFactory.createPhraseView(Colors.black);
        rootTable.add(phraseView).colspan(numColumns).expandX();
        rootTable.row();
        rootTable.add().expand(false, true);
        rootTable.row();
        rootTable.add().expand(false, true);
        rootTable.row();
        rootTable.add().expand(false, true);
        rootTable.row();

        keyboard = new Keyboard(letters, gameConfiguration.getKeyboardColumns(), componentFactory);
        // The click sound always plays. A letter is only selected when the round is RUNNING and
        // the button is in NORMAL state, so buttons already used or a finished round cause no
        // change.
        keyboard.setListener(new Keyboard.KeyboardListener() {
            @Override
            public void onClick(Character letter, KeyboardButton.State state) {
                coreFacade.getSoundController().playClick();

                if (round.getState() == Round.State.RUNNING) {
                    if (state == KeyboardButton.State.NORMAL) {
                        round.selectLetter(letter);
                        update();
                    }
                }
            }
        });
        rootTable.add(keyboard).colspan(numColumns);
        rootTable.row();
        rootTable.add().expandY();
        rootTable.row();
        final Image dashedLine = componentFactory.createResizeableDashedLine(Align.center);
        rootTable.add(dashedLine).colspan(numColumns).fillX();
        rootTable.row();
        rootTable.add().expandY();
        rootTable.row();


        // The pause button is built with an empty number label. Its click goes to
        // onOptionsClicked, which does nothing unless a subclass overrides it.
        menuButton = componentFactory.createButtonWithNumber("small_pause_button", "", Colors.black);
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onOptionsClicked();
            }
        });
        // Starts the last row, which holds the menu button on the left and the hint buttons on the
        // right.
        rootTable.row();


        rootTable.add(menuButton).left();
        hintsTable = new Table();
        rootTable.add(hintsTable).right();
        rootTable.padBottom(rootTableBottomPadding).padLeft(rootTableSidePadding).padRight(rootTableSidePadding);
        lightBulbButton = componentFactory.createLightBulbHintButton();
        lightBulbButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                if (round.getState() == Round.State.RUNNING) {
                    round.useLightBulb();
                    update();
                }
            }
        });
        bombButton = componentFactory.createBombHintButton();
        bombButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                if (round.getState() == Round.State.RUNNING) {
                    round.useBomb();
                    update();
                }
            }
        });

        // Manages the gamePopUp slot. showPopUp first hides any current game pop-up, so at most
        // one is attached. It returns true when one was replaced. It sets the ad height before the
        // pop-up is added and calls onShow after it is attached.
        gamePopUpManager = new PopUpManager() {
            @Override
            public boolean hidePopUp() {
                final boolean hidden;
                if (gamePopUp != null) {
                    gamePopUp.remove();
                    gamePopUp = null;
                    hidden = true;
                } else {
                    hidden = false;
                }
                return hidden;
            }

            @Override
            public boolean showPopUp(PopUp popUp) {
                final boolean popUpHidden = hidePopUp();
                gamePopUp = popUp;
                gamePopUp.setAdHeight(coreFacade.getScreenSizeHelper().getAdHeight());
                addActor(gamePopUp);
                gamePopUp.onShow();
                return popUpHidden;
            }
        };
    }

    protected void onOptionsClicked() {
    }

    protected void update() {
        update(false);
    }

    /**
     * When updateFromHistory is true, only onGameRunning is skipped. A restored history that ends
     * the round still shows the full phrase and fires onWon or onLost. The hangman, keyboard and
     * hint buttons are refreshed in every state.
     */
    private void update(boolean updateFromHistory) {
        final Round.State state = round.getState();
        if (state == Round.State.WON) {
            phraseView.setPhrase(round.getCorrectPhrase());
            onWon(round.getNumErrors(), round.isBombAvailable(), round.isLightBulbAvailable());
        } else if (state == Round.State.LOST) {
            phraseView.setPhrase(round.getCorrectPhrase());
            onLost(round.getNumErrors(), round.isBombAvailable(), round.isLightBulbAvailable());
        } else {
            phraseView.setPhrase(round.getFoundPhrase());
            if (!updateFromHistory) {
                onGameRunning(round.getNumErrors());
            }
        }
        hangman.setNumErrors(round.getNumErrors());
        keyboard.updateButtons(round.getCorrectLetters(), round.getWrongLetters());

        // A hint button is disabled once the round reports that hint as unavailable. reset enables
        // both again.
        lightBulbButton.setDisabled(!round.isLightBulbAvailable());
        bombButton.setDisabled(!round.isBombAvailable());
    }

    protected void onGameRunning(int numErrors) {
    }

    protected void onLost(int numErrors, boolean bombAvailable, boolean lightBulbAvailable) {
    }

    protected void onWon(int numErrors, boolean bombAvailable, boolean lightBulbAvailable) {
    }

    /**
     * Clears only the keyboard and the hint buttons; the round keeps its state until the next
     * setPhrase.
     */
    protected void reset() {
        keyboard.reset();
        bombButton.setDisabled(false);
        lightBulbButton.setDisabled(false);
    }

    /**
     * The round is told whether the level is EASY. The hint row is rebuilt each time: EASY and
     * MEDIUM show the bomb and the light bulb, HARD shows only the light bulb, and any other level
     * shows none. The bomb's right padding is 20% of its preferred width, for example 20 for a
     * width of 100.
     */
    protected void setPhrase(String phrase, int difficultyLevel, String history) {
        round.setPhrase(maxErrors, phrase, (difficultyLevel == DifficultyLevel.EASY));
        round.setHistory(history);
        hintsTable.clear();
        if (difficultyLevel == DifficultyLevel.EASY) {
            hintsTable.add(bombButton).expand().right().padRight(bombButton.getPrefWidth() * 0.2F);
            hintsTable.add(lightBulbButton).expand().right();
        } else if (difficultyLevel == DifficultyLevel.MEDIUM) {
            hintsTable.add(bombButton).expand().right().padRight(bombButton.getPrefWidth() * 0.2F);
            hintsTable.add(lightBulbButton).expand().right();
        } else if (difficultyLevel == DifficultyLevel.HARD) {
            hintsTable.add(lightBulbButton).expand().right();
        }
        update();
    }

    /**
     * Applies a saved history through update(true), so onGameRunning is not fired while restoring.
     */
    protected void setHistory(String history) {
        round.setHistory(history);
        update(true);
    }

    protected String getHistory() {
        return round.getHistory();
    }

    protected Round.State getState() {
        return round.getState();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Refreshes the active games count from the service each time the screen is shown.
        setNumActiveGames(coreFacade.getService().getNumActiveGames());
    }

    @Override
    protected void onBack() {
        // With a screen pop-up open, back closes it, and calls backToMenu when popUp is a
        // PreloaderPopUp. With only a game pop-up open, back calls backToMenu without hiding that
        // pop-up. Otherwise back acts like the pause button.
        if (popUp != null) {
            hidePopUp();
            if (popUp instanceof PreloaderPopUp) {
                backToMenu();
            }
        } else if (gamePopUp != null) {
            backToMenu();
        } else {
            onOptionsClicked();
        }
    }

    protected abstract void backToMenu();

}
