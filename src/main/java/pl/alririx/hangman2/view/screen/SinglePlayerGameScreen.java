/*
 * Runs a single-player hangman round on top of BaseGameScreen. reset either resumes the saved
 * round (when its category is still selected and its history is non-empty) or draws a random
 * selected category and phrase, then passes them to setPhrase. While the round runs, onGameRunning
 * stores category, phrase and guess history in the SinglePlayerState and saves it. On a win or
 * loss the statistics are updated and saved, the state is saved again, and a game-ended pop-up
 * offers the menu or the next game; a win that raises the total win count may also show a
 * category-unlocked pop-up and report wins to the server. reset has to run before any game
 * callback, because those dereference singlePlayerState and currentCategoryVO.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.SinglePlayerState;
import pl.alririx.hangman2.model.SinglePlayerStatistics;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.DifficultyLevel;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.GameEndedPopUp;
import pl.alririx.hangman2.view.popUp.GamePausePopUp;
import pl.alririx.hangman2.view.popUp.StatisticsPopUp;

public class SinglePlayerGameScreen extends BaseGameScreen implements StatisticsPopUp.StatisticsPopUpListener {

    private final ComponentFactory componentFactory;
    private final LocalStorageFacade localStorageFacade;

    private Label scoreLabel;
    private Label categoryLabel;

    /**
     * Loaded once in the constructor and changed in place by onWon and onLost; statisticsChanged
     * writes it back to local storage after each change.
     */
    private final SinglePlayerStatistics singlePlayerStatistics;

    /**
     * Both are assigned only in reset and read by every game callback.
     */
    private CategoryVO currentCategoryVO;
    private SinglePlayerState singlePlayerState;

    private StatisticsPopUp statisticsPopUp;

    /**
     * Built on the first game end and reused for every later game-ended pop-up.
     */
    private GameEndedPopUp.GameEndedPopUpListener gameEndedPopUpListener; // can be null

    public SinglePlayerGameScreen(final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(componentFactory, coreFacade);

        this.componentFactory = componentFactory;
        localStorageFacade = coreFacade.getLocalStorageFacade();

        singlePlayerStatistics = localStorageFacade.getSinglePlayerStatistics();

        String statisticsButtonText = coreFacade.getDictionary().get("game_statistics").toUpperCase();
        // A label of 16 or more characters gets no arrow suffix, and the block below halves the
        // font change its button shows when pressed.
        boolean longText = statisticsButtonText.length() >= 16;
        if(!longText) statisticsButtonText += " \u00bb";
        ResizeTextButton statisticsButton = componentFactory.createPlankButton(statisticsButtonText);
        statisticsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                showStatisticsPopUp();
            }
        });

        if(longText){
            ResizeTextButton.ResizeTextButtonStyle statisticsButtonStyle = (ResizeTextButton.ResizeTextButtonStyle) statisticsButton.getStyle();
            // Moves the pressed scale halfway back towards the normal scale, e.g. upFontScale 1.0
            // and downFontScale 0.8 give 1.0 + (0.8 - 1.0) / 2 = 0.9.
            statisticsButtonStyle.downFontScale = statisticsButtonStyle.upFontScale + (statisticsButtonStyle.downFontScale - statisticsButtonStyle.upFontScale) / 2;
        }

        sideTable.add(statisticsButton).align(Align.right);
        sideTable.row();
        // Empty expanding cells between the button, the score and the category label take up the
        // spare height and spread the three apart vertically.
        sideTable.add().expand(false, true);
        sideTable.row();
        scoreLabel = componentFactory.createBigLabel("", Colors.black);
        sideTable.add(scoreLabel).right().expand();
        sideTable.row();
        sideTable.add().expand(false, true);
        sideTable.row();
        categoryLabel = componentFactory.createBigLabel("", Colors.turquoise);
        sideTable.add(categoryLabel).right().expand();
    }

    private void showStatisticsPopUp(){
        // Created once and reused; the statistics and categories are set again on every show, so
        // the pop-up reflects the latest counts.
        if(statisticsPopUp == null) statisticsPopUp = componentFactory.getPopUpFactory().createStatisticsPopUp(this, this);
        statisticsPopUp.setStatistics(singlePlayerStatistics, coreFacade.getDataBaseFacade().getCategories());
        showPopUp(statisticsPopUp);
    }

    @Override
    protected void onOptionsClicked() {
        super.onOptionsClicked();

        GamePausePopUp gamePausePopUp = componentFactory.getPopUpFactory().createPausePopUp();
        gamePausePopUp.initialize(gamePopUpManager, new GamePausePopUp.GamePausePopUpListener() {
            @Override
            public void onBackToMenu() {
                backToMenu();
            }
        });
        // Matches the keyboard's width and aligns the pop-up's top edge with the keyboard's top (y
        // + height - pop-up height).
        gamePausePopUp.setPopUpWidth(keyboard.getWidth());
        gamePausePopUp.setPopUpPosition(
                keyboard.getX(),
                keyboard.getY() + keyboard.getHeight() - gamePausePopUp.getPopUpHeight());
        gamePopUpManager.showPopUp(gamePausePopUp);
    }

    @Override
    protected void setPhrase(String phrase, int difficultyLevel, String history) {
        super.setPhrase(phrase, difficultyLevel, history);
        // On NIGHTMARE difficulty the category name is hidden.
        categoryLabel.setVisible(difficultyLevel != DifficultyLevel.NIGHTMARE);
    }

    @Override
    protected void onGameRunning(int numErrors) {
        super.onGameRunning(numErrors);
        // This stored triple of category id, phrase and history is what reset later uses to resume
        // an unfinished round.
        singlePlayerState.setHistory(currentCategoryVO.getId(), round.getCorrectPhrase(), getHistory());
        localStorageFacade.saveSinglePlayerState(singlePlayerState);
    }

    @Override
    protected void onLost(int numErrors, boolean bombAvailable, boolean lightBulbAvailable) {
        super.onLost(numErrors, bombAvailable, lightBulbAvailable);

        // Hints count as used when they are no longer available, hence the negated flags.
        singlePlayerStatistics.addLostGame(currentCategoryVO.getId(), singlePlayerState.getDifficultyLevel());
        singlePlayerStatistics.addNumErrors(numErrors);
        singlePlayerStatistics.addUsedHints(!bombAvailable, !lightBulbAvailable);

        statisticsChanged(singlePlayerStatistics);
        // The state is saved right after the argument-less setHistory call; if that leaves no
        // history, the next reset draws a fresh phrase instead of resuming.
        singlePlayerState.setHistory();
        localStorageFacade.saveSinglePlayerState(singlePlayerState);

        showGameEndedPopUp(false, false);
    }

    @Override
    protected void onWon(int numErrors, boolean bombAvailable, boolean lightBulbAvailable) {
        super.onWon(numErrors, bombAvailable, lightBulbAvailable);

        // Read before the win is recorded; if the total then rises (say from 9 to 10), only then
        // is the database asked for a newly unlocked category.
        int allWonGames = singlePlayerStatistics.getWonAllGames();

        singlePlayerStatistics.addWonGame(currentCategoryVO.getId(), singlePlayerState.getDifficultyLevel());
        singlePlayerStatistics.addNumErrors(numErrors);
        singlePlayerStatistics.addUsedHints(!bombAvailable, !lightBulbAvailable);

        statisticsChanged(singlePlayerStatistics);
        singlePlayerState.setHistory();
        localStorageFacade.saveSinglePlayerState(singlePlayerState);

        CategoryVO unlockedCategoryVO = null;
        if(allWonGames < singlePlayerStatistics.getWonAllGames()){//check if new category is unlocked
            unlockedCategoryVO = coreFacade.getDataBaseFacade().getUnlockedCategory();
        }
        boolean unlocked = unlockedCategoryVO != null;
        // When a category is unlocked, the game-ended pop-up is given false as its second argument
        // and the unlocked pop-up is shown as well. Confirm only hides the unlocked pop-up, and
        // cancel returns to the menu.
        showGameEndedPopUp(true, unlocked);

        if(unlocked){
            //show category unlocked popup
            showPopUp(componentFactory.getPopUpFactory().createCategoryUnlockedPopUp(
                    unlockedCategoryVO.getName().toUpperCase(),
                    coreFacade.getDictionary().get("popup_infoCategoryUnlockedMessage"),
                    componentFactory.createImage("new_category_unlocked"),
                    SinglePlayerGameScreen.this,
                    new ConfirmationPopUp.ConfirmationPopUpListener() {
                        @Override
                        public void onConfirm() {
                            hidePopUp();
                        }

                        @Override
                        public void onCancel() {
                            backToMenu();
                        }
                    }));
        }

        //update player's won games on server
        if((coreFacade.getFacebookService().isLoggedIn() || coreFacade.getGooglePlayService().isLoggedIn()) && coreFacade.getService().isLoggedIn()) {
            // Runs only with a Facebook or Google Play login and a game-service login. Success and
            // failure are only logged.
            coreFacade.getService().setWonGames(new Service.SetWonGamesListener() {
                @Override
                public void onSuccess(int wonGames) {
                    Gdx.app.log(SinglePlayerGameScreen.class.getSimpleName(), "onWon(), service.setWonGames().onSuccess(), wonGames: " + wonGames);
                }

                @Override
                public void onFail(int code, String info) {
                    Gdx.app.log(SinglePlayerGameScreen.class.getSimpleName(), "onFail(), service.setWonGames().onFail, info: " + info);
                }

                @Override
                public void onLoggedOut() {
                    // postRunnable moves the badge update onto the libGDX rendering thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Gdx.app.log(SinglePlayerGameScreen.class.getSimpleName(), "onLoggedOut()");
                            setNumActiveGames(coreFacade.getService().getNumActiveGames());
                        }
                    });

                }
            });
        }

    }

    private void showGameEndedPopUp(boolean won, boolean categoryUnlocked) {
        // Both actions first tell the game interface the game ended. The next game reuses the
        // current SinglePlayerState, so the same selected categories and difficulty carry over.
        if(gameEndedPopUpListener == null) gameEndedPopUpListener = new GameEndedPopUp.GameEndedPopUpListener() {
            @Override
            public void onBackToMenu() {
                coreFacade.getGameInterface().onGameEnded();
                backToMenu();
            }

            @Override
            public void onNextGame() {
                coreFacade.getGameInterface().onGameEnded();
                reset(singlePlayerState);
            }
        };

        GameEndedPopUp gameEndedPopUp = componentFactory.getPopUpFactory().createGameEndedPopUp();
        if (won) {
            gameEndedPopUp.setWon(gameEndedPopUpListener, !categoryUnlocked);
        } else {
            gameEndedPopUp.setLost(gameEndedPopUpListener, !categoryUnlocked);
        }
        // The pop-up spans from the hints table's bottom to the keyboard's top, e.g. keyboard y
        // 100 and height 300 with hints y 50 give a height of 350 placed at y 50.
        float popUpHeight = keyboard.getY() + keyboard.getHeight() - hintsTable.getY();
        gameEndedPopUp.setPopUpSize(keyboard.getWidth(), popUpHeight);
        gameEndedPopUp.setPopUpPosition(keyboard.getX(), hintsTable.getY());
        gamePopUpManager.showPopUp(gameEndedPopUp);
    }

    public void reset(SinglePlayerState singlePlayerState) {
        // The base reset runs first, and only then is the new state stored for the callbacks that
        // follow.
        reset();
        this.singlePlayerState = singlePlayerState;

        String phrase;
        String history = null;

        int historyCategoryId = singlePlayerState.getHistoryCategoryId();
        // All three checks must pass to resume. For example, a saved round from category 3 is
        // dropped when 3 is no longer selected, even though its history is present.
        if (singlePlayerState.getSelectedCategories().contains(historyCategoryId)
                && singlePlayerState.getHistory() != null && !singlePlayerState.getHistory().isEmpty()) {
            currentCategoryVO = coreFacade.getDataBaseFacade().getCategories().get(historyCategoryId);
            phrase = singlePlayerState.getHistoryPhrase();
            history = singlePlayerState.getHistory();
        } else {
            currentCategoryVO = coreFacade.getDataBaseFacade().getRandomCategory(singlePlayerState.getSelectedCategories());
            // A new phrase leaves history null, and setPhrase then receives an empty string.
            phrase = coreFacade.getDataBaseFacade().getRandomPhrase(currentCategoryVO.getId());
        }

        //set phrase for screenshot
        if(coreFacade.getConfiguration().isScreenShotMode()){
            // Screenshot mode replaces the phrase even when a round is resumed. The saved history
            // is still applied to it.
            phrase = coreFacade.getConfiguration().getScreenShotConfiguration().getSinglePlayerPhrase();
        }

        categoryLabel.setText(currentCategoryVO.getName().toUpperCase());
        // Shown as won/played, e.g. "7/12".
        scoreLabel.setText(singlePlayerStatistics.getWonGames() + "/" + singlePlayerStatistics.getNumGames());

        // A resumed round is replayed from its saved history, which is saved again right away, so
        // leaving it once more keeps it.
        setPhrase(phrase, singlePlayerState.getDifficultyLevel(), history != null ? history : "");

        // Closes any pop-up left from the previous round, such as the game-ended pop-up.
        gamePopUpManager.hidePopUp();
    }

    @Override
    protected void backToMenu() {
        // The pause pop-up, the game-ended pop-up and the unlocked pop-up's cancel all lead back
        // to category selection.
        coreFacade.getScreenManager().setCategorySelectionScreen();
    }

    @Override
    public void setNumActiveGames(int numActiveGames) {
        super.setNumActiveGames(numActiveGames);
        // The menu button shows the active-game count as a number.
        menuButton.setNumber(numActiveGames);
    }

    @Override
    public void statisticsChanged(SinglePlayerStatistics singlePlayerStatistics) {
        // Called both from onWon and onLost and, as its listener, by the statistics pop-up. It
        // refreshes the score text and persists the statistics.
        scoreLabel.setText(singlePlayerStatistics.getWonGames() + "/" + singlePlayerStatistics.getNumGames());
        localStorageFacade.saveSinglePlayerStatistics(singlePlayerStatistics);
    }
}
