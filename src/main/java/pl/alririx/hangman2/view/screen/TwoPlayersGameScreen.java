/*
 * Runs one hangman round of a two-player game. reset takes a TwoPlayersGame and a saved guess
 * history, shows the active player's name and score at the top, shows the idle player's name and
 * score smaller and in grey at the bottom, and starts the current phrase at MEDIUM difficulty.
 * After each guess the game and its history are saved so the round can be resumed. On a win or
 * loss the active player's tally is updated, the phrase is cleared, the game is saved with an
 * empty history, and a game-ended pop-up leads to player selection or to phrase selection for the
 * next round. reset must run before any game callback, since each one reads currentPlayersGame.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.Player;
import pl.alririx.hangman2.model.TwoPlayersGame;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.DifficultyLevel;
import pl.alririx.hangman2.view.component.PlayerLabel;
import pl.alririx.hangman2.view.popUp.GameEndedPopUp;
import pl.alririx.hangman2.view.popUp.GamePausePopUp;

public class TwoPlayersGameScreen extends BaseGameScreen {

    private PlayerLabel activePlayerNameLabel;
    private Label activePlayerScoreLabel;

    private Label idlePlayerNameLabel;
    private Label idlePlayerScoreLabel;

    /**
     * Assigned only by reset and passed unchanged to the phrase selection screen for the next
     * round.
     */
    private TwoPlayersGame currentPlayersGame;
    private GameEndedPopUp.GameEndedPopUpListener gameEndedPopUpListener; // can be null
    private ComponentFactory componentFactory;

    public TwoPlayersGameScreen(ComponentFactory componentFactory, CoreFacade coreFacade) {
        super(componentFactory, coreFacade);

        this.componentFactory = componentFactory;

        activePlayerNameLabel = componentFactory.createPlayerLabel(" ");
        activePlayerScoreLabel = componentFactory.createBigLabel(" ", Colors.black);

        idlePlayerNameLabel = componentFactory.createSmallLabel(" ", Colors.grey);
        idlePlayerScoreLabel = componentFactory.createSmallLabel(" ", Colors.grey);

        // The extra top padding goes through the screen-size helper, so it scales with the screen.
        rootTable.getCell(sideTable).padTop(coreFacade.getScreenSizeHelper().getDimension(20));

        //top
        sideTable.add(activePlayerNameLabel).top().expandX().right().padBottom(coreFacade.getScreenSizeHelper().getDimension(5));
        sideTable.row();
        sideTable.add(activePlayerScoreLabel).top().expandX().right();

        //center
        sideTable.row();
        // Expanding empty cells above and below the dashed line push the active player's block to
        // the top and the idle player's block to the bottom.
        sideTable.add().expand();
        sideTable.row();
        sideTable.add(componentFactory.createResizeableDashedLine(Align.right)).fill();
        sideTable.row();
        sideTable.add().expand();

        //bottom
        sideTable.row();
        sideTable.add(idlePlayerNameLabel).top().expandX().right();

        sideTable.row();
        sideTable.add(idlePlayerScoreLabel).top().expandX().right();
    }

    @Override
    protected void onGameRunning(int numErrors) {
        super.onGameRunning(numErrors);
        // The history is saved after every guess, so a resumed round can be replayed from it.
        saveGameState(true);
    }

    @Override
    protected void onWon(int numErrors, boolean bombAvailable, boolean lightBulbAvailable) {
        super.onWon(numErrors, bombAvailable, lightBulbAvailable);
        currentPlayersGame.getActivePlayer().addWin();
        // The finished phrase is cleared before saving, so the stored game no longer holds it.
        currentPlayersGame.setCurrentPhrase("");
        showGameEndedPopUp(true);
        // The save passes false, so the stored history becomes an empty string.
        saveGameState(false);
    }

    @Override
    protected void backToMenu() {
        coreFacade.getScreenManager().setTwoPlayersSelectionScreen();
    }

    @Override
    protected void onLost(int numErrors, boolean bombAvailable, boolean lightBulbAvailable) {
        super.onLost(numErrors, bombAvailable, lightBulbAvailable);
        currentPlayersGame.getActivePlayer().addLose();
        currentPlayersGame.setCurrentPhrase("");
        showGameEndedPopUp(false);
        saveGameState(false);
    }

    private void showGameEndedPopUp(boolean won) {
        if(gameEndedPopUpListener == null) gameEndedPopUpListener = new GameEndedPopUp.GameEndedPopUpListener() {
            @Override
            public void onBackToMenu() {
                coreFacade.getGameInterface().onGameEnded();
                coreFacade.getScreenManager().setTwoPlayersSelectionScreen();
            }

            @Override
            public void onNextGame() {
                coreFacade.getGameInterface().onGameEnded();
                // The next round is not started here: the same game object goes to phrase
                // selection, which picks the next phrase.
                coreFacade.getScreenManager().setTwoPlayersPhraseSelectionScreen(currentPlayersGame);
            }
        };

        GameEndedPopUp gameEndedPopUp = componentFactory.getPopUpFactory().createGameEndedPopUp();
        if (won) {
            gameEndedPopUp.setWon(currentPlayersGame.getActivePlayer(), gameEndedPopUpListener);
        } else {
            gameEndedPopUp.setLost(currentPlayersGame.getActivePlayer(), gameEndedPopUpListener);
        }

        // The pop-up runs from the hints table's bottom to the keyboard's top, e.g. keyboard y 100
        // and height 300 with hints y 50 give a height of 350.
        float popUpHeight = keyboard.getY() + keyboard.getHeight() - hintsTable.getY();

        gameEndedPopUp.setPopUpSize(keyboard.getWidth(), popUpHeight);
        gameEndedPopUp.setPopUpPosition(keyboard.getX(), hintsTable.getY());

        gamePopUpManager.showPopUp(gameEndedPopUp);
    }

    @Override
    protected void onOptionsClicked() {
        super.onOptionsClicked();

        GamePausePopUp gamePausePopUp = componentFactory.getPopUpFactory().createPausePopUp();
        gamePausePopUp.initialize(gamePopUpManager, new GamePausePopUp.GamePausePopUpListener() {
            @Override
            public void onBackToMenu() {
                coreFacade.getScreenManager().setTwoPlayersSelectionScreen();
            }
        });
        gamePausePopUp.setPopUpWidth(keyboard.getWidth());
        gamePausePopUp.setPopUpPosition(
                keyboard.getX(),
                keyboard.getY() + keyboard.getHeight() - gamePausePopUp.getPopUpHeight());
        gamePopUpManager.showPopUp(gamePausePopUp);
    }

    private void saveGameState(boolean saveHistory) {
        coreFacade.getLocalStorageFacade().saveTwoPlayersGameState(currentPlayersGame);
        // Passing false writes an empty history rather than skipping the write, which replaces the
        // saved history of the finished round.
        coreFacade.getLocalStorageFacade().saveTwoPlayersGameHistory(saveHistory ? getHistory() : "");
    }

    public void reset(TwoPlayersGame twoPlayersGame, String history) {
        reset();

        Player activePlayer = twoPlayersGame.getActivePlayer();
        Player idlePlayer = twoPlayersGame.getIdlePlayer();

        currentPlayersGame = twoPlayersGame;

        activePlayerNameLabel.setPlayer(activePlayer);

        idlePlayerNameLabel.setText(idlePlayer.getName());

        // Score and rounds are shown as "score/rounds", e.g. 3 and 5 give "3/5".
        activePlayerScoreLabel.setText(String.valueOf(activePlayer.getScore()) + "/" + String.valueOf(activePlayer.getNumRounds()));
        idlePlayerScoreLabel.setText(String.valueOf(idlePlayer.getScore()) + "/" + String.valueOf(idlePlayer.getNumRounds()));

        // Two-player rounds always use MEDIUM difficulty.
        setPhrase(twoPlayersGame.getCurrentPhrase(), DifficultyLevel.MEDIUM, history);
        // Closes any pop-up left over from the previous round.
        gamePopUpManager.hidePopUp();
    }

    @Override
    public void setNumActiveGames(int numActiveGames) {
        super.setNumActiveGames(numActiveGames);
        menuButton.setNumber(numActiveGames);
    }
}
