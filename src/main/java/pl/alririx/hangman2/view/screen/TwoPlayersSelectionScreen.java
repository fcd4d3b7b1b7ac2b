/*
 * Lets players name themselves for a new two-player game or resume a stored one. Each onShow reads
 * the saved game from local storage. When one exists, a continue row with both names and a next
 * button is inserted into an otherwise empty stack at the top, and the heading changes; when none
 * exists, the row is removed and the heading restored. Confirming builds a fresh TwoPlayersGame
 * from the name fields and opens phrase selection. The continue button sends the stored game
 * either to phrase selection or straight to the game screen, depending on whether play has begun,
 * and reset only empties the name fields.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.Player;
import pl.alririx.hangman2.model.TwoPlayersGame;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton;
import pl.alririx.hangman2.view.component.UpperCaseTextField;

public class TwoPlayersSelectionScreen extends Screen {

    /**
     * Game loaded from local storage by the latest onShow, or null when none is stored;
     * restoreGame dereferences it, which holds up because the continue button is on screen only
     * when it was non-null.
     */
    private TwoPlayersGame previousGame;

    private final Dictionary dictionary;

    private Label mainLabel;
    private UpperCaseTextField player1TextField;
    private UpperCaseTextField player2TextField;
    private final ResizeWithNumberButton backButton;

    private Label playersLabel;
    private Table previousGameStackTable;
    /**
     * Stays empty when there is no saved game, so the top row takes no space; onShow adds
     * previousGameStackTable to it or clears it.
     */
    private WidgetGroup previousGameStack;

    private final Image stain4;

    public TwoPlayersSelectionScreen(final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(coreFacade);

        dictionary = coreFacade.getDictionary();

        final ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();
        final float rootTableSidePadding = screenSizeHelper.getRootSidePadding();
        //////////////////////////////////////////////////////////////////////////////
        // Input constants
        //////////////////////////////////////////////////////////////////////////////
        final float continuePadding = screenSizeHelper.getDimension(10);
        final float previousGamePadding = screenSizeHelper.getDimension(50);
        final float maxCharsPadding = screenSizeHelper.getDimension(25);
        final float smallPadding = screenSizeHelper.getDimension(20);
        final float mediumPadding = screenSizeHelper.getDimension(30);
        final float largePadding = screenSizeHelper.getDimension(40);
        final int numColumns = 2;
        // One cap feeds both setMaxLength and the hint label, so 11 is both shown and enforced for
        // each name.
        final int maxChars = 11;
        //////////////////////////////////////////////////////////////////////////////
        // Create all elements
        //////////////////////////////////////////////////////////////////////////////
        mainLabel = componentFactory.createBigLabel(
                dictionary.get("label_whoIsGoingToHang").toUpperCase(),
                Colors.black);
        Label maxCharLabel = componentFactory.createWrittenLabel(
                dictionary.format("label_maxCharacters", maxChars),
                Colors.black);
        player1TextField = componentFactory.createUpperCaseTextField("", Colors.turquoise);
        player1TextField.setMaxLength(maxChars);
        // The placeholder is the localized player-number text; createNewGame also uses it as the
        // default name when the field is left empty.
        player1TextField.setMessageText(dictionary.format("label_player", 1).toUpperCase());
        player2TextField = componentFactory.createUpperCaseTextField("", Colors.green);
        player2TextField.setMaxLength(maxChars);
        player2TextField.setMessageText(dictionary.format("label_player", 2).toUpperCase());
        // Only the second field gets this listener, so Enter after the last name hides the
        // on-screen keyboard; returning the base result leaves normal event handling unchanged.
        player2TextField.addListener(
                new InputListener() {
                    @Override
                    public boolean keyTyped(InputEvent event, char character) {
                        Gdx.app.log("TwoPlayersSelectionScreen", "player2TextField.keyTyped() character: " + character);
                        if (character == '\n') {
                            Gdx.input.setOnscreenKeyboardVisible(false);
                        }
                        return super.keyTyped(event, character);
                    }
                });
        ResizeTextButton playButton = componentFactory.createConfirmButton();
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                createNewGame();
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

        playersLabel = componentFactory.createSmallLabel("", Colors.grey);
        // Long name pairs are cut with an ellipsis instead of widening the continue row.
        playersLabel.setEllipsis(true);

        Label continueLabel = componentFactory.createBigLabel(
                dictionary.get("label_continueGame").toUpperCase(),
                Colors.black);

        Table previousGamePlayersTable = new Table();
        previousGamePlayersTable.add(continueLabel).expandX().fillX().left().padBottom(continuePadding);
        previousGamePlayersTable.row();
        previousGamePlayersTable.add(playersLabel).expandX().fillX();

        ResizeTextButton previousGameButton = componentFactory
                .createFrequentButton("small_next_button");
        previousGameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                restoreGame();
            }
        });

        final Image dashedLine = componentFactory.createResizeableDashedLine(Align.center);

        previousGameStackTable = new Table();
        // Fill-parent makes the table size itself to the Stack it is later added to.
        previousGameStackTable.setFillParent(true);
        // Top padding set on the row's defaults applies to both cells of the names-and-button row.
        previousGameStackTable.row().padTop(previousGamePadding);
        previousGameStackTable.add(previousGamePlayersTable).expandX().fill();
        previousGameStackTable.add(previousGameButton).right();
        previousGameStackTable.row();
        previousGameStackTable.add(dashedLine).colspan(numColumns).padTop(previousGamePadding).expandX().fill();

        previousGameStack = new Stack();
        //////////////////////////////////////////////////////////////////////////////
        // Create root table layout, assign all elements to it
        //////////////////////////////////////////////////////////////////////////////

        // TOP **********************************************************************
        // Previous game box, potentially hidden
        rootTable.add(previousGameStack).fillX().colspan(numColumns);
        // Row defaults give the following cells two columns and horizontal expansion.
        rootTable.row().colspan(numColumns).expandX();

        // CENTER CENTER ********************************************************************
        // Welcome label and text boxes
        rootTable.add(mainLabel).padBottom(mediumPadding).padTop(largePadding).align(Align.left).colspan(numColumns);
        rootTable.row();
        rootTable.add(player1TextField).padBottom(smallPadding).fill().colspan(numColumns);
        rootTable.row();
        rootTable.add(player2TextField).padBottom(smallPadding).fill().colspan(numColumns);
        rootTable.row();
        rootTable.add(maxCharLabel).fill().align(Align.left).colspan(numColumns).padLeft(maxCharsPadding);

        // BOTTOM LEFT **********************************************************************
        // BOTTOM RIGHT *********************************************************************
        // Play game button and back button
        rootTable.row();
        // Empty cell that expands vertically, pushing the back and play buttons to the bottom.
        rootTable.add().expandY();
        rootTable.row();
        rootTable.add(backButton).left();
        rootTable.add(playButton).right();

        // Bottom padding reserves the ad height plus a margin so the bottom buttons stay clear of
        // the banner.
        rootTable.padBottom(screenSizeHelper.getAdHeight() + mediumPadding);
        rootTable.padLeft(rootTableSidePadding).padRight(rootTableSidePadding);

        stain4 = componentFactory.createFrequentImage("background/stain4");
        stainContainer.addActor(stain4);
    }

    private void createNewGame() {

        String player1Name;
        // An empty field falls back to its placeholder, so a player who types nothing is named by
        // the player-number hint.
        if (player1TextField.getText().length() == 0) {
            player1Name = player1TextField.getMessageText();
        } else {
            player1Name = player1TextField.getText();
        }

        String player2Name;
        if (player2TextField.getText().length() == 0) {
            player2Name = player2TextField.getMessageText();
        } else {
            player2Name = player2TextField.getText();
        }

        // Both players start with zero for the two numeric constructor arguments, and their FIRST
        // and SECOND slots follow field order, not the names entered.
        Player player1 = new Player(Player.PlayerNumber.FIRST, player1Name, 0, 0);
        Player player2 = new Player(Player.PlayerNumber.SECOND, player2Name, 0, 0);

        coreFacade.getScreenManager().setTwoPlayersPhraseSelectionScreen(new TwoPlayersGame(player1, player2));
    }

    private void restoreGame() {
        // Only when both the stored history and the stored phrase are empty does the game go back
        // to phrase selection; if either has text, the game screen resumes with the stored
        // history. For example, empty history with phrase "CAT" opens the game screen with an
        // empty history.
        if (coreFacade.getLocalStorageFacade().getTwoPlayersGameHistory().length() == 0 && previousGame.getCurrentPhrase().length() == 0) {
            coreFacade.getScreenManager().setTwoPlayersPhraseSelectionScreen(previousGame);
        } else {
            coreFacade.getScreenManager()
                    .setTwoPlayersGameScreen(previousGame,
                            coreFacade.getLocalStorageFacade().getTwoPlayersGameHistory());
        }
    }

    @Override
    protected void positionStains() {
        super.positionStains();
        // Places stain4 so its right edge sits at 90% of the stage width and its top at
        // mid-height; a 1000×800 stage and a 200×100 stain give (700, 300).
        stain4.setPosition(
                getStage().getWidth() * 0.9f - stain4.getPrefWidth(),
                getStage().getHeight() * 0.5f - stain4.getPrefHeight());
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloaded on every show so the continue box always reflects the latest stored state.
        previousGame = coreFacade.getLocalStorageFacade().getTwoPlayersGameState();
        if (previousGame != null) {
            previousGameStack.addActor(previousGameStackTable);
            mainLabel.setText(dictionary.get("label_newGame").toUpperCase());

            // Shows the active name first and the idle one second, joined by " - ".
            playersLabel.setText(previousGame.getActivePlayer().getName()
                    + " - " + previousGame.getIdlePlayer().getName());
            playersLabel.setEllipsis(true);
        } else {
            // Removes the continue table, so no stale game is offered after the stored state is
            // gone, and restores the original heading.
            previousGameStack.clear();
            mainLabel.setText(dictionary.get("label_whoIsGoingToHang").toUpperCase());
        }
        // Refreshes the back button badge each time the screen appears.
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
        // Back returns to the main menu.
        coreFacade.getScreenManager().setMainMenuScreen(false);
    }

    public void reset() {
        // Clears only the names; the stored game and the continue box are refreshed separately in
        // onShow.
        player1TextField.setText("");
        player2TextField.setText("");
    }
}
