/*
 * Runs the libGDX game: it owns the Stage and viewport, swaps screens, and picks the first screen
 * once loading ends. The constructor builds a GameInitializer that holds the dependencies plus any
 * values that arrive before the CoreFacade exists (device ids, the active-games listener). create
 * shows a LoadingScreen built around that initializer; setComponents later hands the CoreFacade
 * back and onLoadingComplete chooses the next screen. Start flags such as startFromOnlineGame are
 * read only in onLoadingComplete, so they must be set before loading finishes. Screens reach the
 * private actions through the ScreenContainerGateway and GameInterface wrappers, and work from
 * callbacks is moved to the render thread with postRunnable.
 */
package pl.alririx.hangman2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import pl.alririx.hangman2.controller.DataBaseFacade;
import pl.alririx.hangman2.controller.net.FacebookService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.controller.net.Service.GetSingleGameListener;
import pl.alririx.hangman2.controller.net.Service.NumActiveGamesChangedListener;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.facade.ScreenSizeHelper.ScreenSize;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.model.online.OnlineGameState;
import pl.alririx.hangman2.util.Configuration;
import pl.alririx.hangman2.util.ExceptionLogger;
import pl.alririx.hangman2.view.screen.LoadingScreen;
import pl.alririx.hangman2.view.screen.Screen;

public class HangmanGame implements ApplicationListener, ExceptionLogger {
    private GameInitializer gameInitializer;

    private final ExternalGameInterface externalGameInterface;
    private final Configuration configuration;
    private final boolean logDebug;
    private CoreFacade coreFacade;
    private Screen currentScreen;
    private Image background;

    private Stage stage;
    private StretchViewport viewport;

    /**
     * Read only in onLoadingComplete, so setting this after loading has finished has no effect.
     */
    private boolean startFromOnlineMenuScreen = false;
    private boolean startFromOnlineGame = false;
    /**
     * When false, create shows the loading screen but does not start it; startLoading must be
     * called later.
     */
    private boolean loadingOnStart = true;
    /**
     * Meaningful only while startFromOnlineGame is true.
     */
    private int startingGameId;
    /**
     * Counts games ended since the last interstitial ad. It starts at the configured starting
     * value, so the first ad can come earlier than later ones: with a start of 2 and a threshold
     * of 5, the first ad shows after 3 games and each later ad after 5.
     */
    private int gamesFromInterstitialAd;
    /**
     * Caps how many interstitial ads onGameEnded may show while this object lives.
     */
    private int numInterstitialAdsShowed;

    /**
     * Callbacks that the platform layer implements for actions the core game cannot perform
     * itself.
     */
    public interface ExternalGameInterface {
        public void navigateToFacebook();

        public void onRate();

        public void onCrossPromotion();

        public void inviteFacebookFriend();

        public void showInterstitialAd();

        public void logException(String exception);

        public boolean checkInternetConnection();

        void onGameLoaded();
    }

    /**
     * Lets screens switch the displayed screen without making setScreen public; only HangmanGame
     * can construct it.
     */
    public static class ScreenContainerGateway {
        private final HangmanGame game;

        private ScreenContainerGateway(HangmanGame game) {
            this.game = game;
        }

        public void setScreen(Screen screen) {
            game.setScreen(screen);
        }
    }

    /**
     * Exposes a chosen subset of HangmanGame's private actions to screens; the private constructor
     * keeps creation inside HangmanGame.
     */
    public static class GameInterface {
        private final HangmanGame game;

        private GameInterface(HangmanGame game) {
            this.game = game;
        }

        public void quit() {
            game.quit();
        }

        public void inviteFacebookFriends() {
            game.inviteFacebookFriends();
        }

        public void onFacebookButtonClick() {
            game.onFacebookButtonClick();
        }

        public void onRateButtonClick() {
            game.onRateButtonClick();
        }

        public boolean checkInternetConnection() {
            return game.checkInternetConnection();
        }

        public void onGameEnded() {
            game.onGameEnded();
        }

        public void onCrossPromotion() {
            game.onCrossPromotion();
        }
    }

    public HangmanGame(ExternalGameInterface externalGameInterface,
                       Configuration configuration,
                       DataBaseFacade dataBaseFacade,
                       FacebookService facebookService,
                       GooglePlayService googlePlayService,
                       ScreenSize screenSize,
                       float adSize,
                       float screenWidthPixels,
                       int numBombLetters,
                       int maxErrors,
                       int dataBaseVersion,
                       boolean logDebug) {
        this.externalGameInterface = externalGameInterface;
        this.configuration = configuration;
        this.logDebug = logDebug;

        // Base padding handed to ScreenSizeHelper together with the ad size and the physical
        // screen width.
        float rootBasePadding = 30f;
        ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper(screenSize, rootBasePadding, adSize, screenWidthPixels);

        this.gameInitializer = new GameInitializer(this,
                                                   this,
                                                   new ScreenContainerGateway(this),
                                                   new GameInterface(this),
                                                   configuration,
                                                   dataBaseFacade,
                                                   facebookService,
                                                   googlePlayService,
                                                   screenSizeHelper,
                                                   numBombLetters,
                                                   maxErrors, dataBaseVersion);

        // Seeds the ad counter so the first ad follows the starting count rather than the regular
        // interval.
        this.gamesFromInterstitialAd = configuration.getStartingNumGamesToShowAd();
    }

    @Override
    public void create() {
        // All libGDX logging is switched off unless debug logging was requested.
        if (!logDebug) {
            Gdx.app.setLogLevel(Application.LOG_NONE);
        }

        configureStage();

        // The loading screen receives the initializer so that loading can call setComponents and
        // onLoadingComplete on it.
        LoadingScreen loadingScreen = new LoadingScreen(gameInitializer);
        setScreen(loadingScreen);
        // With loading deferred, the screen sits idle until startLoading runs.
        if (loadingOnStart) {
            loadingScreen.load();
        }
    }

    public void startLoading() {
        // Does nothing unless the loading screen is still the current screen, so a late call after
        // loading is ignored.
        if (currentScreen != null && (currentScreen instanceof LoadingScreen)) {
            ((LoadingScreen) currentScreen).load();
        }
    }

    private void configureStage() {
        OrthographicCamera camera = new OrthographicCamera();

        ScreenSize screenSize = gameInitializer.getScreenSizeHelper().getScreenSize();
        // The stage world is 640 by 800 units, passed through getDimension for the current screen
        // size; resize later replaces the height to match the window's aspect ratio.
        viewport = new StretchViewport(ScreenSizeHelper.getDimension(screenSize, 640f),
                                       ScreenSizeHelper.getDimension(screenSize, 800f),
                                       camera);
        stage = new Stage(viewport);
        // The stage takes all input, and the back key is caught so screens can handle it instead
        // of the system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
    }

    private void createBackground(ComponentFactory componentFactory) {
        // The background is created even when the stage is missing, but it is only sized and added
        // when a stage exists.
        background = componentFactory.createBackground();
        if (stage != null) {
            background.setSize(stage.getWidth(), stage.getHeight());
            stage.addActor(background);
        }
    }

    /**
     * Once the CoreFacade exists, the id goes straight to the service, and the device is
     * re-registered when both Facebook and the service report a login; all results of that call
     * are ignored. Before that, the id is parked in the initializer for loading to pick up.
     */
    public void setApnDeviceId(final String apnDeviceId) {
        if (coreFacade != null) {
            coreFacade.getService().setApnDeviceId(apnDeviceId);
            if (coreFacade.getFacebookService().isLoggedIn() && coreFacade.getService().isLoggedIn()) {
                coreFacade.getService().setDevice(new Service.SimpleServiceListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                    }

                    @Override
                    public void onLoggedOut() {
                    }
                });
            }
        } else {
            gameInitializer.setApnDeviceId(apnDeviceId);
        }
    }

    /**
     * Same flow as setApnDeviceId, but for the GCM device id.
     */
    public void setGcmDeviceId(final String gcmDeviceId) {
        if (coreFacade != null) {
            coreFacade.getService().setGcmDeviceId(gcmDeviceId);
            if (coreFacade.getFacebookService().isLoggedIn() && coreFacade.getService().isLoggedIn()) {
                coreFacade.getService().setDevice(new Service.SimpleServiceListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                    }

                    @Override
                    public void onLoggedOut() {
                    }
                });
            }
        } else {
            gameInitializer.setGcmDeviceId(gcmDeviceId);
        }
    }

    /**
     * Goes to the service when it exists; otherwise it is held in the initializer until loading
     * creates the service.
     */
    public void setNumActiveGamesChangedListener(NumActiveGamesChangedListener numActiveGamesChangedListener) {
        if (coreFacade != null && coreFacade.getService() != null) {
            coreFacade.getService().setNumActiveGamesChangedListener(numActiveGamesChangedListener);
        } else {
            gameInitializer.setNumActiveGamesChangedListener(numActiveGamesChangedListener);
        }
    }

    public void onlineGamesUpdated(final int userId, final int numOpenGames) {
        Gdx.app.log("HangmanGame", "onlineGamesUpdated(), numOpenGames: " + numOpenGames);
        // The update is applied on the render thread. It is dropped while loading, when there is no
        // service yet, and when it targets a user other than the one logged in now.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (coreFacade != null && coreFacade.getService() != null && coreFacade.getService().getUserId() == userId) {
                    // The sound plays only when the count rises: a known 2 followed by 3 plays it,
                    // while 2 followed by 2, 1 or 0 stays silent.
                    if (numOpenGames > 0 && numOpenGames > coreFacade.getService().getNumActiveGames()) {
                        coreFacade.getSoundController().playNotification();
                    }
                    // The stored count and the on-screen count are updated on every matching call,
                    // including decreases.
                    coreFacade.getService().setNumActiveGames(numOpenGames);
                    if (currentScreen != null) {
                        currentScreen.setNumActiveGames(numOpenGames);
                    }
                }
            }
        });
    }

    /**
     * Picks the first real screen after loading; it uses coreFacade, so setComponents must have
     * run before this.
     */
    public void onLoadingComplete(final boolean loggedIn, final String initializeMessageTitle, final String initializeMessage) {
        Gdx.app.log("HangmanGame", "onLoadingComplete(), loggedIn: " + loggedIn);
        Gdx.app.log("HangmanGame", "onLoadingComplete(), startFromOnlineMenuScreen: " + startFromOnlineMenuScreen);
        Gdx.app.log("HangmanGame", "onLoadingComplete(), startFromOnlineGame: " + startFromOnlineGame);
        Gdx.app.log("HangmanGame", "onLoadingComplete(), startingGameId: " + startingGameId);
        externalGameInterface.onGameLoaded();
        // Each completed load adds one launch to the settings, which are saved immediately.
        coreFacade.getLocalStorageFacade().getSettings().addLaunch();
        coreFacade.getLocalStorageFacade().saveSettings();
        // The online menu wins when it was requested explicitly, or when the app was opened from
        // an online game while more than one game is active. For example, 3 active games lead to
        // the menu rather than to the game that was tapped.
        if (loggedIn && (startFromOnlineMenuScreen || (startFromOnlineGame && coreFacade.getService().getNumActiveGames() > 1))) {
            coreFacade.getScreenManager().setOnlineMenuScreen(initializeMessageTitle, initializeMessage);
        } else if (loggedIn && startFromOnlineGame) {
            // Otherwise the single game is fetched, and each callback posts its screen change to
            // the render thread.
            coreFacade.getService().getGame(startingGameId, new GetSingleGameListener() {
                @Override
                public void onSuccess(final OnlineGame onlineGame) {
                    Gdx.app.log("HangmanGame", "onLoadingComplete(), loggedIn: " + loggedIn + ", startFromOnlineGame: " + startFromOnlineGame + ", onlineGame: " + onlineGame);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // An active game opens directly, a game waiting for a phrase opens
                            // category selection for its id, and any other state falls back to the
                            // online menu.
                            if (onlineGame.getState() == OnlineGameState.ACTIVE) {
                                coreFacade.getScreenManager().setOnlineGameScreen(onlineGame);
                            } else if (onlineGame.getState() == OnlineGameState.WAITING_FOR_PHRASE) {
                                coreFacade.getScreenManager().setOnlineCategorySelectionScreen(onlineGame.getId(), null);
                            } else {
                                coreFacade.getScreenManager().setOnlineMenuScreen(initializeMessageTitle, initializeMessage);
                            }
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, final String message) {
                    Gdx.app.log("HangmanGame", "onLoadingComplete().onFail(), loggedIn: " + loggedIn + ", startFromOnlineGame: " + startFromOnlineGame + ", info: " + message);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            coreFacade.getScreenManager().setOnlineMenuScreen(initializeMessageTitle, initializeMessage);
                        }
                    });
                }

                @Override
                public void onLoggedOut() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            coreFacade.getScreenManager().setMainMenuScreen(true, initializeMessageTitle, initializeMessage);
                        }
                    });
                }
            });
        } else {
            // Reached when not logged in, or when no online start was requested.
            coreFacade.getScreenManager().setMainMenuScreen(true, initializeMessageTitle, initializeMessage);
        }
    }

    /**
     * Setting the same screen again does nothing. The old screen is hidden and removed before the
     * new one is added, and onShow runs only after currentScreen points to the new screen.
     */
    private void setScreen(Screen screen) {
        if (currentScreen != screen) {
            if (currentScreen != null) {
                currentScreen.onHide();
                currentScreen.remove();
            }
            stage.addActor(screen);

            currentScreen = screen;
            currentScreen.onShow();
        }
    }

    private void onFacebookButtonClick() {
        Gdx.app.log("HangmanGame.navigateToFacebook()", "");
        externalGameInterface.navigateToFacebook();
    }

    private void onRateButtonClick() {
        Gdx.app.log("HangmanGame.onRateButtonClick()", "");
        externalGameInterface.onRate();
        // The rated flag is set and saved as soon as the rating action is handed to the platform.
        coreFacade.getLocalStorageFacade().getSettings().setRated(true);
        coreFacade.getLocalStorageFacade().saveSettings();
    }

    private void onCrossPromotion() {
        Gdx.app.log("HangmanGame.onRateButtonClick()", "");
        externalGameInterface.onCrossPromotion();
        // The click is recorded in the settings and saved right away.
        coreFacade.getLocalStorageFacade().getSettings().setCrossPromotionClicked(true);
        coreFacade.getLocalStorageFacade().saveSettings();
    }

    private void inviteFacebookFriends() {
        externalGameInterface.inviteFacebookFriend();
    }

    private void quit() {
        Gdx.app.log("hangman coreFacade", "quit");
        Gdx.app.exit();
    }

    /**
     * Only records the request; onLoadingComplete acts on it.
     */
    public void startFromOnlineGame(int gameId) {
        startFromOnlineGame = true;
        startingGameId = gameId;
    }

    /**
     * Counts each ended game and shows an ad when the count reaches the configured interval while
     * the ad cap is not yet reached. With an interval of 3 and a cap of 2, ads appear after the
     * 3rd and 6th games; after that the counter keeps growing but no ad is shown.
     */
    private void onGameEnded() {
        gamesFromInterstitialAd++;
        if (gamesFromInterstitialAd >= configuration.getNumGamesToShowAd() && numInterstitialAdsShowed < configuration.getNumInterstitialAds()) {
            gamesFromInterstitialAd = 0;
            numInterstitialAdsShowed++;
            externalGameInterface.showInterstitialAd();
        }
    }

    private boolean checkInternetConnection() {
        return externalGameInterface.checkInternetConnection();
    }

    public void startFromOnlineMenuScreen() {
        startFromOnlineMenuScreen = true;
    }

    public void setLoadingOnStart(boolean loadingOnStart) {
        this.loadingOnStart = loadingOnStart;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Carries everything the loading process needs and collects values that arrive before the
     * CoreFacade exists. Because it is nested, setComponents writes HangmanGame's private
     * coreFacade field directly.
     */
    public static class GameInitializer {
        private final HangmanGame game;
        private final ExceptionLogger exceptionLogger;
        private final ScreenContainerGateway screenContainerGateway;
        private final GameInterface gameInterface;
        private final Configuration configuration;
        private final DataBaseFacade dataBaseFacade;
        private final FacebookService facebookService;
        private final GooglePlayService googlePlayService;
        private final ScreenSizeHelper screenSizeHelper;
        private String initializeMessageTitle;
        private String initializeMessage;
        private NumActiveGamesChangedListener numActiveGamesChangedListener;
        private String gcmDeviceId;
        private String apnDeviceId;
        private int numBombLetters;
        private int maxErrors;
        private int dataBaseVersion;

        private GameInitializer(HangmanGame game,
                                ExceptionLogger exceptionLogger,
                                ScreenContainerGateway screenContainerGateway,
                                GameInterface gameInterface,
                                Configuration configuration,
                                DataBaseFacade dataBaseFacade,
                                FacebookService facebookService,
                                GooglePlayService googlePlayService,
                                ScreenSizeHelper screenSizeHelper, int numBombLetters, int maxErrors, int dataBaseVersion) {
            this.game = game;
            this.exceptionLogger = exceptionLogger;
            this.screenContainerGateway = screenContainerGateway;
            this.gameInterface = gameInterface;
            this.configuration = configuration;
            this.dataBaseFacade = dataBaseFacade;
            this.facebookService = facebookService;
            this.googlePlayService = googlePlayService;
            this.screenSizeHelper = screenSizeHelper;
            this.numBombLetters = numBombLetters;
            this.maxErrors = maxErrors;
            this.dataBaseVersion = dataBaseVersion;
        }

        /**
         * Must run before onLoadingComplete, since that method and the other actions dereference
         * coreFacade. It also creates the background at this point.
         */
        public void setComponents(CoreFacade coreFacade, ComponentFactory componentFactory) {
            game.coreFacade = coreFacade;
            game.createBackground(componentFactory);
        }

        public void onLoadingComplete(boolean loggedIn) {
            game.onLoadingComplete(loggedIn, initializeMessageTitle, initializeMessage);
        }

        public Configuration getConfiguration() {
            return configuration;
        }

        public GameInterface getGameInterface() {
            return gameInterface;
        }

        public DataBaseFacade getDataBaseFacade() {
            return dataBaseFacade;
        }

        public FacebookService getFacebookService() {
            return facebookService;
        }

        public ScreenContainerGateway getScreenContainerGateway() {
            return screenContainerGateway;
        }

        public void setNumActiveGamesChangedListener(NumActiveGamesChangedListener numActiveGamesChangedListener) {
            this.numActiveGamesChangedListener = numActiveGamesChangedListener;
        }

        public NumActiveGamesChangedListener getNumActiveGamesChangedListener() {
            return numActiveGamesChangedListener;
        }

        public void setGcmDeviceId(String gcmDeviceId) {
            this.gcmDeviceId = gcmDeviceId;
        }

        public String getGcmDeviceId() {
            return gcmDeviceId;
        }

        public void setApnDeviceId(String apnDeviceId) {
            this.apnDeviceId = apnDeviceId;
        }

        public String getApnDeviceId() {
            return apnDeviceId;
        }

        public ScreenSizeHelper getScreenSizeHelper() {
            return screenSizeHelper;
        }

        public ExceptionLogger getExceptionLogger() {
            return exceptionLogger;
        }

        /**
         * The stored title and message are passed to whichever first screen onLoadingComplete
         * selects.
         */
        public void setInitializeMessage(String initializeMessageTitle, String initializeMessage) {
            this.initializeMessageTitle = initializeMessageTitle;
            this.initializeMessage = initializeMessage;
        }

        public int getNumBombLetters() {
            return numBombLetters;
        }

        public int getMaxErrors() {
            return maxErrors;
        }

        public int getDataBaseVersion() {
            return dataBaseVersion;
        }

        public GooglePlayService getGooglePlayService() {
            return googlePlayService;
        }
    }

    @Override
    public void resize(int width, int height) {
        // Width stays fixed at the base width for the screen size, and height follows the window's
        // aspect ratio. For a base width of 640 and a 1080 by 1920 window, the height becomes 1920
        // * 640 / 1080 ≈ 1137.8.
        float initialWidth = ScreenSizeHelper.getScreenWidth(gameInitializer.getScreenSizeHelper().getScreenSize());
        float initialHeight = height * initialWidth / width;
        viewport.setWorldSize(initialWidth, initialHeight);
        // Passing true recentres the camera on the new world size.
        viewport.update(width, height, true);
        if (background != null) {
            background.setSize(initialWidth, initialHeight);
            background.layout();
        }
        if (currentScreen != null) {
            currentScreen.resize();
        }
    }

    @Override
    public void render() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void pause() {
        Gdx.app.log("HangmanGame", "pause()");
    }

    @Override
    public void resume() {
        Gdx.app.log("HangmanGame", "resume()");
        // currentScreen is set in create, before any resume can occur.
        currentScreen.resume();
    }

    @Override
    public void dispose() {
        // The stage is always disposed; the facade is disposed only if loading produced one.
        stage.dispose();
        if (coreFacade != null) {
            coreFacade.dispose();
        }
    }

    @Override
    public void log(String exception) {
        externalGameInterface.logException(exception);
    }

    public CoreFacade getCoreFacade() {
        return coreFacade;
    }
}
