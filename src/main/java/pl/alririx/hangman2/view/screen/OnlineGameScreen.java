/*
 * Plays one round of an online hangman game against an opponent and keeps the round's guess
 * history in step with the server. reset(OnlineGame) clears the board and asks the service for
 * game details. onGameInfoLoaded then sets the phrase, prefers any locally saved history, loads
 * the profile images and replays the opponent's last round. Each move is saved locally and sent to
 * the server. A finished round sends its final history with retries, and leaving the screen waits
 * until that send is confirmed, abandoned or 10 seconds have passed. UI work that starts in
 * network callbacks is posted to the render thread with Gdx.app.postRunnable.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.Round;
import pl.alririx.hangman2.model.SinglePlayerStatistics;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.model.online.OnlineGameDetails;
import pl.alririx.hangman2.model.online.OnlineRound;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.DifficultyLevel;
import pl.alririx.hangman2.util.GameConfiguration;
import pl.alririx.hangman2.view.popUp.GameEndedPopUp;
import pl.alririx.hangman2.view.popUp.GamePausePopUp;
import pl.alririx.hangman2.view.popUp.InfoPopUp;

/**
 * Uses the inherited round, keyboard, hintsTable, hangman, phraseView and gamePopUpManager, and
 * reacts to the base class's running, won and lost callbacks.
 */
public class OnlineGameScreen extends BaseGameScreen {

    private final ComponentFactory componentFactory;
    private final LocalStorageFacade localStorageFacade;

    private final Label playerScoreLabel;
    private final Label playerRoundLabel;
    private final Stack playerImageStack;

    private final Label opponentScoreLabel;
    private final Label opponentRoundLabel;
    private final Stack opponentImageStack;

    private final Label categoryLabel;

    /**
     * Holds the scores and round counts shown in the side table; reset assigns it before any
     * callback can use it.
     */
    private OnlineGame onlineGame;
    /**
     * Arrives asynchronously from getGameDetails, so code that reads it must run only after that
     * request has succeeded.
     */
    private OnlineGameDetails onlineGameDetails;
    /**
     * Set on the network callback thread in the play listener, then read on the render thread by
     * onOnlineHistoryLoaded inside the posted runnable.
     */
    private String onlineHistory;

    /**
     * Seconds spent waiting for the final history since the player asked to leave; act compares it
     * against 10.
     */
    private float sendingLastHistoryDeltaTime;
    /**
     * Gates navigation: true once the final history is confirmed, given up on after retries, or
     * timed out; saveAndSendHistory clears it when a round ends.
     */
    private boolean lastHistoryReceived = false;
    /**
     * Navigation the player asked for while the final history was still pending;
     * onLastHistoryReceived carries it out later.
     */
    private boolean goToMenu = false;
    private boolean goToNextGame = false;
    /**
     * Counts resends of the final history; the check below 3 allows three retries, so four
     * attempts in total.
     */
    private int numSendLastHistoryErrors = 0;

    /**
     * The side table has three columns per row: score, "/rounds" and a profile image. The player's
     * row comes first, then a dashed line across all three columns, then the opponent's row, and
     * last a category label anchored bottom-right.
     */
    public OnlineGameScreen(final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(componentFactory, coreFacade);

        this.componentFactory = componentFactory;
        localStorageFacade = coreFacade.getLocalStorageFacade();

        final float smallPadding = coreFacade.getScreenSizeHelper().getDimension(20);
        final float largePadding = coreFacade.getScreenSizeHelper().getDimension(30);
        final int numSideColumns = 3;

        // The "0" placeholders are overwritten by reset and updateScore once a game is assigned.
        playerScoreLabel = componentFactory.createBigLabel("0", Colors.black);
        sideTable.add(playerScoreLabel).expand(true, false).center().right().padTop(largePadding).padRight(0.0f);

        playerRoundLabel = componentFactory.createBigLabel("0", Colors.grey);
        sideTable.add(playerRoundLabel).center().left().padTop(largePadding).padRight(largePadding);

        // The preloader image holds the slot until loadPlayerImage swaps the stack's contents; the
        // cell is sized to the preloader's preferred width.
        Image facebookImagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");
        playerImageStack = new Stack();
        playerImageStack.add(facebookImagePreloader);
        sideTable.add(playerImageStack).size(facebookImagePreloader.getPrefWidth()).padTop(largePadding);

        sideTable.row().padTop(smallPadding);
        sideTable.add(componentFactory.createResizeableDashedLine(Align.right)).fillX().right().colspan(numSideColumns);

        sideTable.row().padTop(smallPadding);

        opponentScoreLabel = componentFactory.createBigLabel("0", Colors.black);
        sideTable.add(opponentScoreLabel).expand(true, false).center().right().padRight(0.0f);

        opponentRoundLabel = componentFactory.createBigLabel("0", Colors.grey);
        sideTable.add(opponentRoundLabel).center().left().padRight(largePadding);

        // A new Image is created because a scene2d actor has only one parent, so the player's
        // preloader cannot be reused here.
        facebookImagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");
        opponentImageStack = new Stack();
        opponentImageStack.add(facebookImagePreloader);
        sideTable.add(opponentImageStack).size(facebookImagePreloader.getPrefWidth());

        sideTable.row();

        // Stays hidden unless onGameInfoLoaded finds a random game with a known category.
        categoryLabel = componentFactory.createBigLabel("", Colors.turquoise);
        categoryLabel.setVisible(false);
        sideTable.add(categoryLabel).right().bottom().expand().colspan(numSideColumns);
    }

    /**
     * The pause popup takes the keyboard's width, and its y is the keyboard's top minus the
     * popup's height, so the popup's top edge lines up with the keyboard's top.
     */
    @Override
    protected void onOptionsClicked() {
        super.onOptionsClicked();

        GamePausePopUp gamePausePopUp = componentFactory.getPopUpFactory().createPausePopUp();
        gamePausePopUp.initialize(gamePopUpManager, new GamePausePopUp.GamePausePopUpListener() {
            @Override
            public void onBackToMenu() {
                onBack();
            }
        });

        gamePausePopUp.setPopUpWidth(keyboard.getWidth());
        gamePausePopUp.setPopUpPosition(keyboard.getX(), keyboard.getY() + keyboard.getHeight() - gamePausePopUp.getPopUpHeight());
        gamePopUpManager.showPopUp(gamePausePopUp);
    }

    /**
     * A loss counts as a played round without a point. The ended popup appears first, then the
     * final history is sent with won set to false.
     */
    @Override
    protected void onLost(int numErrors, boolean bombAvailable, boolean lightBulbAvailable) {
        super.onLost(numErrors, bombAvailable, lightBulbAvailable);

        Gdx.app.log("OnlineGameScreen", "onLost(), gameId: " + onlineGameDetails.getId() + ", roundId: " + onlineGameDetails.getRound().getId()
            + ", history: " + getHistory());

        onlineGame.addPlayerRound();
        updateScore();

        showGameEndedPopUp(false, false);

        // Resetting the counter gives every round end its full set of retries.
        numSendLastHistoryErrors = 0;
        saveAndSendHistory(true, false);
    }

    /**
     * A win adds both a round and a point. In random games it may also bump the single-player win
     * count and unlock a category, and the final send later reports the wins to the server.
     */
    @Override
    protected void onWon(int numErrors, boolean bombAvailable, boolean lightBulbAvailable) {
        super.onWon(numErrors, bombAvailable, lightBulbAvailable);

        Gdx.app.log("OnlineGameScreen", "onWon(), gameId: " + onlineGameDetails.getId() + ", roundId: " + onlineGameDetails.getRound().getId()
            + ", history: " + getHistory());

        onlineGame.addPlayerRound();
        onlineGame.addScore();

        CategoryVO unlockedCategoryVO = null;
        // The statistics are saved and an unlocked category is looked up only when the stored win
        // count actually grew after addAllWonGame.
        if (onlineGame.isGameRandom()) {
            SinglePlayerStatistics singlePlayerStatistics = localStorageFacade.getSinglePlayerStatistics();

            int wonAllGames = singlePlayerStatistics.getWonAllGames();
            singlePlayerStatistics.addAllWonGame();

            if(wonAllGames < singlePlayerStatistics.getWonAllGames()) {
                localStorageFacade.saveSinglePlayerStatistics(singlePlayerStatistics);
                unlockedCategoryVO = coreFacade.getDataBaseFacade().getUnlockedCategory();
            }
        }

        boolean hasUnlockedCategory = unlockedCategoryVO != null;
        updateScore();

        // The ended popup gets !categoryUnlocked as its third argument, and the unlock popup is
        // shown after it.
        showGameEndedPopUp(true, hasUnlockedCategory);

        numSendLastHistoryErrors = 0;
        saveAndSendHistory(true, true);

        if (hasUnlockedCategory) {
            showPopUp(componentFactory.getPopUpFactory().
                createCategoryUnlockedInfoPopUp(
                    unlockedCategoryVO.getName().toUpperCase(),
                    coreFacade.getDictionary().get("popup_infoCategoryUnlockedMessage"),
                    componentFactory.createImage("new_category_unlocked"), this, null));
        }
    }

    /**
     * The popup spans from the hints table's y up to the keyboard's top. For example, hints at
     * y=100 and a keyboard at y=200 with height 400 give a popup 500 high placed at y=100.
     */
    private void showGameEndedPopUp(final boolean won, boolean categoryUnlocked) {
        GameEndedPopUp.GameEndedPopUpListener gameEndedPopUpListener = new GameEndedPopUp.GameEndedPopUpListener() {
            @Override
            public void onBackToMenu() {
                gamePopUpManager.hidePopUp();
                OnlineGameScreen.this.onBackToMenu();
            }

            @Override
            public void onNextGame() {
                gamePopUpManager.hidePopUp();
                OnlineGameScreen.this.onNextGame();
            }
        };

        GameEndedPopUp gameEndedPopUp = componentFactory.getPopUpFactory().createGameEndedPopUp();
        if (won) {
            gameEndedPopUp.setWon(onlineGame, gameEndedPopUpListener, !categoryUnlocked);
        } else {
            gameEndedPopUp.setLost(onlineGame, gameEndedPopUpListener, !categoryUnlocked);
        }

        float popUpHeight = keyboard.getY() + keyboard.getHeight() - hintsTable.getY();
        gameEndedPopUp.setPopUpSize(keyboard.getWidth(), popUpHeight);
        gameEndedPopUp.setPopUpPosition(keyboard.getX(), hintsTable.getY());

        gamePopUpManager.showPopUp(gameEndedPopUp);
    }

    /**
     * Navigates at once if the final history is settled. Otherwise it records the intent, restarts
     * the 10-second timer and shows a preloader until onLastHistoryReceived calls it again.
     */
    private void onBackToMenu() {
        if (lastHistoryReceived) {
            coreFacade.getGameInterface().onGameEnded();
            coreFacade.getScreenManager().setOnlineMenuScreen();
        } else {
            sendingLastHistoryDeltaTime = 0.0f;
            goToMenu = true;

            showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
        }
    }

    /**
     * Random games continue to category selection and other games to phrase writing, both for the
     * current game id. The same wait-for-history rule as onBackToMenu applies.
     */
    private void onNextGame() {
        if (lastHistoryReceived) {
            if (onlineGameDetails.isGameRandom()) {
                coreFacade.getScreenManager().setOnlineCategorySelectionScreen(onlineGame.getId(), null);
            } else {
                coreFacade.getScreenManager().setOnlineWritePhraseScreen(onlineGame.getId(), null);
            }
        } else {
            sendingLastHistoryDeltaTime = 0.0f;
            goToNextGame = true;

            showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
        }
    }

    /**
     * Reached from a successful final send, from giving up after retries, or from the timeout in
     * act. It may therefore run more than once, but once the pending navigation has happened the
     * flags are only cleared by reset.
     */
    private void onLastHistoryReceived() {
        lastHistoryReceived = true;

        // Clearing the popup and calling onBackToMenu again takes the immediate branch now,
        // because lastHistoryReceived is already true; that branch reports the game ended.
        if (goToMenu) {
            hidePopUp();
            onBackToMenu();
        } else if (goToNextGame) {
            hidePopUp();
            onNextGame();
        }
    }

    /**
     * The timer restarts at 0 in onBackToMenu and onNextGame. Running at 60 fps, it passes 10
     * seconds after about 600 frames, and the wait is then treated as finished.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        // Stop waiting for the last history after 10 seconds
        if ((goToMenu || goToNextGame) && !lastHistoryReceived) {
            sendingLastHistoryDeltaTime += delta;
            if (sendingLastHistoryDeltaTime > 10.0f) {
                onLastHistoryReceived();
            }
        }
    }

    /**
     * Every move with a non-empty history is saved and sent as a non-final update, so a failed
     * send is not retried.
     */
    @Override
    protected void onGameRunning(int numErrors) {
        super.onGameRunning(numErrors);

        Gdx.app.log("OnlineGameScreen", "onGameRunning(), gameId: " + onlineGameDetails.getId() + ", roundId: " + onlineGameDetails.getRound().getId()
            + ", history: " + getHistory());

        if (round.getHistory() != null && round.getHistory().length() > 0) {
            saveAndSendHistory(false, false);
        }
    }

    /**
     * History is written to local storage before the network call, so it survives a failed send
     * and is read back by onGameInfoLoaded when the game is reopened. A final send clears
     * lastHistoryReceived so that navigation waits for its outcome.
     */
    private void saveAndSendHistory(final boolean gameEnded, final boolean won) {
        if(gameEnded) {
            lastHistoryReceived = false;
        }

        localStorageFacade.saveOnlineGameHistory(onlineGameDetails.getId(), onlineGameDetails.getRound().getId(), getHistory());

        coreFacade.getService().play(onlineGameDetails.getId(), onlineGameDetails.getRound().getId(), getHistory(), new Service.PlayListener() {
            @Override
            public void onSuccess(int gameId, int roundId, String history) {
                // Ignore responses that belong to another game or round
                if (onlineGameDetails.getId() == gameId && onlineGameDetails.getRound().getId() == roundId) {
                    onlineHistory = history;
                    // The server's history is applied on the render thread. For a final send the
                    // wait is also released there, and won random games are reported afterwards.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onOnlineHistoryLoaded();
                            if (gameEnded) {
                                onLastHistoryReceived();
                            }
                            if (won && onlineGame.isGameRandom()) {
                                sendWonGames();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(int code, String info) {
                // Only final sends are retried. Each retry re-saves and resends through this same
                // method, and the counter goes 0, 1, 2, 3. The fourth failure gives up and
                // releases navigation without the server's confirmation.
                if(gameEnded) {
                    if (numSendLastHistoryErrors < 3) {
                        numSendLastHistoryErrors++;
                        saveAndSendHistory(gameEnded, won);
                    } else {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                onLastHistoryReceived();
                            }
                        });
                    }
                }
                // Won random games are reported even when the history send failed.
                if (won && onlineGame.isGameRandom()) {
                    sendWonGames();
                }
            }

            @Override
            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        });
    }

    /**
     * The wins are reported only when the player is logged in to Facebook or Google Play and also
     * to the service; the result is only logged.
     */
    private void sendWonGames() {
        if ((coreFacade.getFacebookService().isLoggedIn() || coreFacade.getGooglePlayService().isLoggedIn()) && coreFacade.getService().isLoggedIn()) {
            coreFacade.getService().setWonGames(new Service.SetWonGamesListener() {
                @Override
                public void onSuccess(int wonGames) {
                    Gdx.app.log("OnlineGameScreen", "sendWonGames().onSuccess(), service.setWonGames().onSuccess(), wonGames: " + wonGames);
                }

                @Override
                public void onFail(int code, String info) {
                    Gdx.app.log("OnlineGameScreen", "sendWonGames().onFail(), service.setWonGames().onFail, info: " + info);
                }

                @Override
                public void onLoggedOut() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showLoggedOutPopUp();
                        }
                    });
                }
            });
        }
    }

    /**
     * The popup is built inside a posted runnable, so this can be called from network callback
     * threads. Closing it leaves for the main menu.
     */
    protected void showLoggedOutPopUp() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Gdx.app.log("BaseOnlineScreen", "showLoggedOutPopUp()");

                showPopUp(componentFactory.getPopUpFactory().createLoggedOutPopUp(
                    OnlineGameScreen.this,
                    new InfoPopUp.InfoPopUpListener() {
                        @Override
                        public void onClose() {
                            hidePopUp();
                            coreFacade.getScreenManager().setMainMenuScreen(false);
                        }
                    }));
            }
        });
    }

    /**
     * Blanks the labels, then requests game details if the service is connected, or shows the
     * logged-out popup if not. The board is cleared synchronously while the details are still
     * loading.
     */
    public void reset(OnlineGame onlineGame) {
        reset();

        Gdx.app.log("OnlineGameScreen", "reset(): ");

        playerScoreLabel.setText("");
        playerRoundLabel.setText("");
        opponentScoreLabel.setText("");
        opponentRoundLabel.setText("");

        this.onlineGame = onlineGame;

        if (coreFacade.getService().isConnected()) {
            showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
            coreFacade.getService().getGameDetails(onlineGame.getId(), new Service.GetGameDetailsListener() {
                @Override
                public void onSuccess(final OnlineGameDetails onlineGameDetails) {
                    // The field is assigned on the network thread before posting; onGameInfoLoaded
                    // reads it later on the render thread.
                    OnlineGameScreen.this.onlineGameDetails = onlineGameDetails;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            hidePopUp();
                            onGameInfoLoaded();
                        }
                    });
                }

                @Override
                public void onFail(int code, String info) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showPopUp(componentFactory.getPopUpFactory().createInfoPopUp(
                                coreFacade.getDictionary().get("error_errorTitle").toUpperCase(),
                                coreFacade.getDictionary().get("error_gameLoadingFailed"),
                                componentFactory.createFrequentImage("error_icon"),
                                OnlineGameScreen.this,
                                new InfoPopUp.InfoPopUpListener() {
                                    @Override
                                    public void onClose() {
                                        hidePopUp();
                                        coreFacade.getScreenManager().setOnlineMenuScreen();
                                    }
                                }));
                        }
                    });
                }

                @Override
                public void onLoggedOut() {
                    showLoggedOutPopUp();
                }
            });
        } else {
            showLoggedOutPopUp();
        }

        categoryLabel.setVisible(false);
        categoryLabel.setText("");

        // Shows the new game's score straight away, replacing the blank labels set above.
        updateScore();

        playerImageStack.clear();
        opponentImageStack.clear();
        playerImageStack.add(componentFactory.createFrequentImage("facebook_image_preloader"));
        opponentImageStack.add(componentFactory.createFrequentImage("facebook_image_preloader"));

        // Until the details arrive, the phrase is a single space and the images are preloaders.
        hangman.setNumErrors(round.getNumErrors());
        phraseView.setPhrase(" ");
        keyboard.reset();
        lightBulbButton.setDisabled(false);
        bombButton.setDisabled(false);

        gamePopUpManager.hidePopUp();
        // Clearing these last stops a pending navigation or confirmation from the previous game
        // from carrying over.
        lastHistoryReceived = false;
        goToNextGame = false;
        goToMenu = false;
    }

    /**
     * Difficulty stays MEDIUM unless the game is random and both the category and phrase ids are
     * positive, which selects HARD. A missing category name falls back to the local database, and
     * the phrase is marked as used.
     */
    private void onGameInfoLoaded() {
        OnlineRound round = onlineGameDetails.getRound();

        int difficultyLevel = DifficultyLevel.MEDIUM;
        if (onlineGame.isGameRandom() && round.getCategoryId() > 0 && round.getPhraseId() > 0) {
            difficultyLevel = DifficultyLevel.HARD;
            String category = round.getCategory();
            if (category == null || category.length() == 0) {
                CategoryVO currentCategoryVO = coreFacade.getDataBaseFacade().getCategories().get(round.getCategoryId());
                category = currentCategoryVO.getName();
            }
            categoryLabel.setText(category.toUpperCase());
            categoryLabel.setVisible(true);

            coreFacade.getDataBaseFacade().markPhraseAsUsed(round.getCategoryId(), round.getPhraseId());
        }

        updateScore();
        setPhrase(round.getPhrase(), difficultyLevel, round.getHistory());

        String localHistory = localStorageFacade.getOnlineGameHistory(onlineGameDetails.getId(), round.getId());

        Gdx.app.log("OnlineGameScreen", "onGameInfoLoaded(), onlineGameDetails: " + onlineGameDetails + ", localHistory: " + localHistory);

        // A non-empty local history that differs wins over the server's. For example, server "ab"
        // and local "abc" give "abc", which is then saved back.
        if (localHistory.length() > 0) {
            if (localHistory.compareTo(getHistory()) != 0) {
                setHistory(localHistory);
            }
        }
        localStorageFacade.saveOnlineGameHistory(onlineGameDetails.getId(), round.getId(), getHistory());

        // Loading the player's image triggers the opponent's image afterwards, whether it succeeds
        // or fails.
        loadPlayerImage();

        // The opponent's last round is rebuilt in a fresh Round with this screen's maxErrors and
        // their history, then shown in a popup.
        if (onlineGameDetails.getOpponentRound() != null) {
            GameConfiguration gameConfiguration = coreFacade.getGameConfiguration();
            Round opponentRound = new Round(gameHelper, gameConfiguration.getLetters(), gameConfiguration.getSpecialCharacters(), gameConfiguration.getNumBombLetters());
            opponentRound.setPhrase(maxErrors, onlineGameDetails.getOpponentRound().getPhrase(), false);
            opponentRound.setHistory(onlineGameDetails.getOpponentRound().getHistory());
            Gdx.app.log("OnlineGameScreen", "onGameInfoLoaded(), opponentRound: " + opponentRound);
            showPopUp(componentFactory.getPopUpFactory().createOpponentRoundPopUp(opponentRound, onlineGameDetails.getOpponentFacebookId(), onlineGameDetails.getOpponentPlayId(),
                onlineGameDetails.getOpponentFacebookName(), onlineGameDetails.isGameRandom(), this, null));
        }
    }

    /**
     * Server history is adopted only while the round is still running, when it is non-empty and
     * when gameHelper reports that it differs from the local history; the result is persisted.
     */
    private void onOnlineHistoryLoaded() {
        Gdx.app.log("OnlineGameScreen", "onOnlineHistoryLoaded(), onlineHistoryJustLoaded: " + onlineHistory + ", localHistory: " + getHistory());
        if (onlineHistory != null && round.getState() == Round.State.RUNNING && onlineHistory.length() > 0 && !gameHelper.checkHistoriesEqual(onlineHistory, getHistory())) {
            Gdx.app.log("OnlineGameScreen", "onOnlineHistoryLoaded(), setting online history");
            setHistory(onlineHistory);
            localStorageFacade.saveOnlineGameHistory(onlineGameDetails.getId(), onlineGameDetails.getRound().getId(), getHistory());
        }
    }

    /**
     * Shows the points and "/" plus the rounds played; for example, a score of 3 after 5 rounds
     * reads "3" and "/5".
     */
    private void updateScore() {
        playerScoreLabel.setText(String.valueOf(onlineGame.getScore()));
        playerRoundLabel.setText("/" + onlineGame.getPlayerRounds());

        opponentScoreLabel.setText(String.valueOf(onlineGame.getOpponentScore()));
        opponentRoundLabel.setText("/" + onlineGame.getOpponentRounds());
    }

    /**
     * Loads the image for the current Facebook or Google Play user. On success the image is sized
     * from a base dimension of 50, scaled by the screen helper.
     */
    private void loadPlayerImage() {
        coreFacade.getProfileImageLoader().loadImage(coreFacade.getFacebookService().getFacebookId(), coreFacade.getGooglePlayService().getUserId(), coreFacade.getScreenSizeHelper().getScreenSize(), true, new ProfileImageLoader.ImageLoaderListener() {
            @Override
            public void onSuccess(Texture texture, byte[] bytes, String facebookId, String playId) {
                float imageSize = coreFacade.getScreenSizeHelper().getDimension(50);
                Image image = new Image(texture);
                image.setSize(imageSize, imageSize);
                playerImageStack.clear();
                playerImageStack.add(image);

                loadOpponentImage();
            }

            @Override
            public void onFailed(Throwable t) {
                loadOpponentImage();
            }
        });
    }

    /**
     * Random games show a fixed icon, and an opponent without an id gets the removed-image icon. A
     * failed load leaves the preloader in place.
     */
    private void loadOpponentImage() {
        if (onlineGame.isGameRandom()) {
            opponentImageStack.clear();
            opponentImageStack.add(componentFactory.createFrequentImage("random_icon"));
        } else {
            if (onlineGameDetails.hasOpponentId()) {
                coreFacade.getProfileImageLoader().loadImage(onlineGameDetails.getOpponentFacebookId(), onlineGameDetails.getOpponentPlayId(),
                    coreFacade.getScreenSizeHelper().getScreenSize(), true, new ProfileImageLoader.ImageLoaderListener() {
                        @Override
                        public void onSuccess(Texture texture, byte[] bytes, String facebookId, String playId) {
                            float imageSize = coreFacade.getScreenSizeHelper().getDimension(50);
                            Image image = new Image(texture);
                            image.setSize(imageSize, imageSize);
                            opponentImageStack.clear();
                            opponentImageStack.add(image);
                        }

                        @Override
                        public void onFailed(Throwable t) {
                        }
                    });
            } else {
                opponentImageStack.clear();
                opponentImageStack.add(componentFactory.createFrequentImage("google_image_removed"));
            }
        }
    }

    /**
     * Goes straight to the online menu, without the wait for the final history that onBackToMenu
     * applies.
     */
    @Override
    protected void backToMenu() {
        coreFacade.getScreenManager().setOnlineMenuScreen();
    }
}
