/*
 * Lets the player whose turn it is type or draw a phrase for the opponent, then hands the game on
 * to the play screen. reset(game) must run before the screen is used, because it binds the
 * TwoPlayersGame, shows the active player and fills the field with that game's current phrase.
 * Each keystroke, each draw and each reset reruns updatePlayButton, so the confirm button is
 * enabled only while GameHelper accepts the field's text. The draw button reads from the database
 * facade, which onShow fetches on first display. Confirming switches players, stores the phrase
 * and opens the game screen with an empty history.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.alririx.hangman2.controller.DataBaseFacade;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.TwoPlayersGame;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.util.GameHelper;
import pl.alririx.hangman2.view.component.PlayerLabel;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton;
import pl.alririx.hangman2.view.component.UpperCaseTextField;

public class TwoPlayersPhraseSelectionScreen extends Screen {

    /**
     * Game being prepared, set only by reset; startGame dereferences it, so confirming before any
     * reset call would fail.
     */
    private TwoPlayersGame currentGame;

    /**
     * Fetched lazily in onShow rather than in the constructor; drawRandomPhrase uses it, so the
     * draw button depends on the screen having been shown at least once.
     */
    private DataBaseFacade dataBaseFacade;
    /**
     * Built from the game configuration and used only to decide whether the typed phrase enables
     * the play button.
     */
    private final GameHelper gameHelper;

    private PlayerLabel activePlayerNameLabel;

    private UpperCaseTextField currentPhraseTextField;
    private ResizeTextButton playButton;
    private final ResizeWithNumberButton backButton;

    private final Image stain5;

    public TwoPlayersPhraseSelectionScreen(final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(coreFacade);

        gameHelper = new GameHelper(coreFacade.getGameConfiguration());

        final Dictionary dictionary = coreFacade.getDictionary();

        final ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();
        final float rootTableSidePadding = screenSizeHelper.getRootSidePadding();
        //////////////////////////////////////////////////////////////////////////////
        // Input constants
        //////////////////////////////////////////////////////////////////////////////
        final float smallPadding = screenSizeHelper.getDimension(15);
        final float mediumPadding = screenSizeHelper.getDimension(30);
        final float largePadding = screenSizeHelper.getDimension(35);
        final float hugePadding = screenSizeHelper.getDimension(40);
        final int numColumns = 2;
        // One cap feeds both setMaxLength and the info label text, so the limit shown to the
        // player and the limit enforced stay equal at 20.
        final int maxChars = 20;
        //////////////////////////////////////////////////////////////////////////////
        // Create all elements
        //////////////////////////////////////////////////////////////////////////////
        activePlayerNameLabel = componentFactory.createPlayerLabel("PLAYER NAME");
        Label mainScreenLabel = componentFactory.createBigLabel(
                dictionary.get("label_enterPhraseForOpponent").toUpperCase(),
                Colors.black);
        Label infoLabel = componentFactory.createWrittenLabel(
                dictionary.format("label_maxCharacters", maxChars),
                Colors.black);
        currentPhraseTextField = componentFactory.createUpperCaseTextField("", Colors.black);
        currentPhraseTextField.setMaxLength(maxChars);
        // Rechecking after every key keeps the play button in step with manual edits; Enter only
        // closes the on-screen keyboard.
        currentPhraseTextField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                updatePlayButton();
                if (key == '\n') {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
            }
        });
        Label helperLabel = componentFactory.createBigLabel(
                dictionary.get("label_enterOr").toUpperCase(),
                Colors.black);
        ResizeTextButton drawPhrase = componentFactory.createButton("button_blue",
                dictionary.get("button_draw").toUpperCase(),
                Colors.black);
        drawPhrase.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                // Picks a random category first and then a random phrase from it; the result is
                // upper-cased to match the field's upper-case input.
                String drawnPhrase = drawRandomPhrase();
                currentPhraseTextField.setText(drawnPhrase.toUpperCase());
                // setText bypasses the keyTyped listener, so the button state has to be refreshed
                // explicitly after a draw.
                updatePlayButton();
            }
        });
        playButton = componentFactory.createConfirmButton();
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Checked here so a rejected phrase produces neither the click sound nor a start;
                // startGame repeats the same check.
                if (!playButton.isDisabled()) {
                    coreFacade.getSoundController().playClick();
                    startGame();
                }
            }
        });
        backButton = componentFactory.createButtonWithNumber("small_back_button", "", Colors.black);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onBack();
            }
        });
        //////////////////////////////////////////////////////////////////////////////
        // Create root table layout, assign all elements to it
        //////////////////////////////////////////////////////////////////////////////

        // CENTER LEFT **************************************************************
        // Active player name
        rootTable.add(activePlayerNameLabel).left().padBottom(smallPadding).padTop(mediumPadding).colspan(numColumns);
        rootTable.row();

        // CENTER CENTER ************************************************************
        // Instruction
        rootTable.add(mainScreenLabel).padBottom(hugePadding).left().colspan(numColumns);
        rootTable.row();

        // CENTER BOTTOM ********************************************************************************
        // Text field
        rootTable.add(infoLabel).left().colspan(numColumns);
        rootTable.row();
        rootTable.add(currentPhraseTextField).fill().colspan(numColumns).padBottom(largePadding);
        rootTable.row();
        // The helper label expands horizontally to fill the left column, which pushes the draw
        // button against the right edge.
        rootTable.add(helperLabel).expand(true, false).center();
        rootTable.add(drawPhrase).right();
        rootTable.row();

        // BOTTOM LEFT **********************************************************************************
        // BOTTOM RIGHT *********************************************************************************
        // Play game button and back button
        rootTable.add().expand(false, true);
        rootTable.row();
        rootTable.add(backButton).left();
        rootTable.add(playButton).right();

        // Bottom padding reserves the ad height plus a margin so the bottom buttons stay clear of
        // the banner.
        rootTable.padBottom(screenSizeHelper.getAdHeight() + mediumPadding);
        rootTable.padRight(rootTableSidePadding).padLeft(rootTableSidePadding);

        // Runs once against the empty initial text so the button has a defined state before the
        // first reset.
        updatePlayButton();

        stain5 = componentFactory.createFrequentImage("background/stain5");
        stainContainer.addActor(stain5);
    }

    private void startGame() {
        if (!playButton.isDisabled()) {
            // Players are switched before the phrase is stored and before the screen change; the
            // empty string passes no history to the game screen.
            currentGame.switchPlayers();
            currentGame.setCurrentPhrase(currentPhraseTextField.getText());
            coreFacade.getScreenManager().setTwoPlayersGameScreen(currentGame, "");
        }
    }

    @Override
    protected void positionStains() {
        super.positionStains();
        // Anchors stain5 to the right edge, raised by half its own preferred height; for example,
        // a stage 720 wide and a 200×160 stain give position (520, 80).
        stain5.setPosition(getStage().getWidth() - stain5.getPrefWidth(),
                stain5.getPrefHeight() * 0.5f);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Fetched only on the first show and then kept for later draws.
        if (dataBaseFacade == null) {
            dataBaseFacade = coreFacade.getDataBaseFacade();
        }
        // Refreshes the back button badge every time the screen appears.
        setNumActiveGames(coreFacade.getService().getNumActiveGames());
    }

    @Override
    public void setNumActiveGames(int numActiveGames) {
        super.setNumActiveGames(numActiveGames);
        // Mirrors the count on the back button after the base screen handles it.
        backButton.setNumber(numActiveGames);
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    protected void onBack() {
        // Back returns to the player-name screen.
        coreFacade.getScreenManager().setTwoPlayersSelectionScreen();
    }

    public void reset(TwoPlayersGame twoPlayersGame) {
        currentGame = twoPlayersGame;
        activePlayerNameLabel.setPlayer(twoPlayersGame.getActivePlayer());
        // Shows whatever phrase the game already holds, so a game with an empty phrase opens with
        // a blank field.
        currentPhraseTextField.setText(twoPlayersGame.getCurrentPhrase());
        updatePlayButton();
    }

    private void updatePlayButton() {
        // Enabled exactly when checkPhrase accepts the current text, including right after reset
        // or a draw.
        playButton.setDisabled(!gameHelper.checkPhrase(currentPhraseTextField.getText()));
    }

    private String drawRandomPhrase() {
        // Two database reads: a random category, then a random phrase chosen by that category's
        // id.
        return dataBaseFacade.getRandomPhrase(dataBaseFacade.getRandomCategory().getId());
    }
}
