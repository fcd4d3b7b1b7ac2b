/*
 * Shows a preloader (a stretched background, a corner stain, a logo, a label and three animated
 * dots) while a worker thread builds the game's core objects and then signs the player in. Sign-in
 * tries Facebook first, falls back to Google Play, then initializes the remote Service and logs in
 * to the server. Every outcome posts loggingInComplete to the libGDX application thread. That
 * method loads the game atlas and fonts, wires CoreFacade, ComponentFactory and ScreenManager
 * together, and hands them to the game initializer. act then reports completion once, with the
 * login result, after at least two seconds of animation. onShow must run before act, because act
 * touches the dots that createGraphics creates.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import pl.alririx.hangman2.HangmanGame;
import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.controller.ScreenManager;
import pl.alririx.hangman2.controller.SoundController;
import pl.alririx.hangman2.controller.net.FacebookService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenFactory;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.util.GameConfiguration;
import pl.alririx.hangman2.view.component.BackgroundDrawable;

public class LoadingScreen extends Screen {
    private Image background;
    private Image stain2;
    private Image dot1;
    private Image dot2;
    private Image dot3;
    private boolean loadingComplete = false;
    /**
     * Seconds accumulated by act; it drives both the dot cycle and the minimum time the preloader
     * stays on screen.
     */
    private float elapsedTime = 0;
    /**
     * Guards load so repeated calls never start a second worker thread.
     */
    private boolean loadingStarted = false;
    private final HangmanGame.GameInitializer gameInitializer;
    private GameConfiguration gameConfiguration;
    private Dictionary dictionary;
    private LocalStorageFacade localStorageFacade;
    private Service service;
    /**
     * Set when onLoadingComplete has been called, so act reports completion only once.
     */
    private boolean loadingCompleteSend = false;
    /**
     * Result recorded by loggingInComplete and forwarded by act; it is true only after a
     * successful server login.
     */
    private boolean loggedIn;

    public LoadingScreen(HangmanGame.GameInitializer gameInitializer) {
        super(null);
        this.gameInitializer = gameInitializer;
    }

    @Override
    public void onShow() {
        super.onShow();
        Gdx.app.log("LoadingScreen", "onShow()");
        createGraphics();
    }

    /**
     * Starts the worker thread on the first call; later calls do nothing. createComponents runs
     * before login because every login path uses service and localStorageFacade, which it builds.
     */
    public void load() {
        if (!loadingStarted) {
            loadingStarted = true;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    createComponents();
                    login();
                }
            });
            thread.start();
        }
    }

    /**
     * Loads the preloader atlas from the folder the screen size helper picks. The background and
     * stain go into stainContainer; the logo, label and dots go into rootTable. The dots start
     * hidden and act reveals them.
     */
    private void createGraphics() {
        String atlasFolderName = gameInitializer.getScreenSizeHelper().getAtlasFolderName();
        Gdx.app.log("LoadingScreen", "createGraphics(), atlasFolderName: " + atlasFolderName);
        TextureAtlas preloaderAtlas = new TextureAtlas(Gdx.files.internal("data/" + atlasFolderName + "/preloader.atlas"), false);

        // The dots row holds three cells, so the logo and label span all three columns to stay
        // centred above it.
        int numColumns = 3;
        background = new Image(new BackgroundDrawable(preloaderAtlas.findRegion("background")), Scaling.stretch);
        stainContainer.addActor(background);

        stain2 = new Image(preloaderAtlas.findRegion("stain2"));
        stainContainer.addActor(stain2);

        Image logo = new Image(preloaderAtlas.findRegion("alririx_logo"));
        // The gap below the logo is 45% of its preferred height; a 200 px tall logo gets a 90 px
        // gap.
        rootTable.add(logo).colspan(numColumns).padBottom(logo.getPrefHeight() * 0.45f);
        rootTable.row();

        Image label = new Image(preloaderAtlas.findRegion("loading_label"));
        rootTable.add(label).colspan(numColumns).padBottom(label.getPrefHeight());
        rootTable.row();

        TextureRegion dotRegion = preloaderAtlas.findRegion("loading_dot");
        dot1 = new Image(dotRegion);
        dot2 = new Image(dotRegion);
        dot3 = new Image(dotRegion);
        // The alpha rises from left to right: dot1 is 0.2, dot2 is 0.6 and dot3 keeps full
        // opacity.
        dot1.getColor().a = 0.2f;
        dot2.getColor().a = 0.6f;
        dot1.setVisible(false);
        dot2.setVisible(false);
        dot3.setVisible(false);
        // Aligning the outer dots right and left pulls them toward the middle cell, so the three
        // sit together.
        rootTable.add(dot1).right();
        rootTable.add(dot2);
        rootTable.add(dot3).left();

        positionElements();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Waits for loadingComplete and also for more than 2 seconds of elapsed time, so a fast
        // load still shows the preloader briefly. elapsedTime is increased only after this check,
        // so the check sees the total from previous frames.
        if (loadingComplete && elapsedTime > 2.0f && !loadingCompleteSend) {
            loadingCompleteSend = true;
            gameInitializer.onLoadingComplete(loggedIn);
        }
        // Runs a 2-second cycle in four half-second steps showing 0, 1, 2, then 3 dots. For
        // example, elapsedTime 3.3 gives loopTime 1.3, which shows dot1 and dot2.
        float loopTime = elapsedTime % 2.0f;
        if (loopTime < 0.5f) {
            dot1.setVisible(false);
            dot2.setVisible(false);
            dot3.setVisible(false);
        } else if (loopTime < 1.0f) {
            dot1.setVisible(true);
            dot2.setVisible(false);
            dot3.setVisible(false);
        } else if (loopTime < 1.5f) {
            dot1.setVisible(true);
            dot2.setVisible(true);
            dot3.setVisible(false);
        } else {
            dot1.setVisible(true);
            dot2.setVisible(true);
            dot3.setVisible(true);
        }
        elapsedTime += delta;
    }

    /**
     * Stretches the background over the whole stage. stain2's right edge sits 5% of its width
     * inside the right border, and its top 15% hangs above the top border. On an 800x480 stage a
     * 200x100 stain is placed at (590, 395).
     */
    private void positionElements() {
        background.setSize(getStage().getWidth(), getStage().getHeight());
        stain2.setPosition(getStage().getWidth() - stain2.getPrefWidth() * 1.05f,
                getStage().getHeight() - stain2.getPrefHeight() * 0.85f);
    }

    /**
     * Runs on the worker thread. The configuration and dictionary come from bundles, then local
     * storage is created, then the database and local storage are initialized with each other.
     * Finally the Service is built and configured, and both login services receive it.
     */
    private void createComponents() {
        // Set before the bundles below are created, so those bundles use libGDX's simple
        // placeholder formatting instead of java.text.MessageFormat.
        I18NBundle.setSimpleFormatter(true);
        gameConfiguration = new GameConfiguration(
                gameInitializer.getNumBombLetters(),
                gameInitializer.getMaxErrors(),
                gameInitializer.getDataBaseVersion(),
                I18NBundle.createBundle(Gdx.files.internal("data/locales/configuration"))
        );
        dictionary = new Dictionary(
                I18NBundle.createBundle(Gdx.files.internal("data/locales/dictionary"))
        );
        Colors.initialize();
        localStorageFacade = new LocalStorageFacade(gameConfiguration, gameInitializer.getScreenSizeHelper().getScreenSize());
        // The database is initialized with local storage before local storage is initialized with
        // the database; each receives the other.
        gameInitializer.getDataBaseFacade().initialize(localStorageFacade, gameConfiguration);
        localStorageFacade.initialize(gameInitializer.getDataBaseFacade());
        service = new Service(
                gameInitializer.getFacebookService(),
                gameInitializer.getGooglePlayService(),
                localStorageFacade,
                gameInitializer.getGameInterface(),
                gameInitializer.getExceptionLogger(),
                gameInitializer.getConfiguration()
        );
        service.setConfiguration(
                gameInitializer.getConfiguration().getInitialGateway(),
                gameInitializer.getConfiguration().getOS(),
                gameInitializer.getConfiguration().getVersion(),
                gameInitializer.getDataBaseFacade().getVersion()
        );
        service.setGcmDeviceId(gameInitializer.getGcmDeviceId());
        service.setApnDeviceId(gameInitializer.getApnDeviceId());
        service.setNumActiveGamesChangedListener(gameInitializer.getNumActiveGamesChangedListener());
        // Both login services receive the configured Service before login starts.
        gameInitializer.getFacebookService().setService(service);
        gameInitializer.getGooglePlayService().setService(service);
    }

    /**
     * Every call is posted through Gdx.app.postRunnable, so this runs on the application thread,
     * where libGDX requires textures and fonts to be created. loadingComplete is set last, so act
     * cannot hand off before setComponents has run.
     */
    private void loggingInComplete(boolean loggedIn) {
        Gdx.app.log("LoadingScreen", "loggingInComplete(), loggedIn: " + loggedIn);
        this.loggedIn = loggedIn;
        String atlasFolderName = gameInitializer.getScreenSizeHelper().getAtlasFolderName();
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/" + atlasFolderName + "/game.atlas"), false);
        // Each font draws its glyphs from a region inside the game atlas. The small and big fonts
        // share the "ventura" region.
        BitmapFont fontWritten = new BitmapFont(Gdx.files.internal("data/" + atlasFolderName + "/fonts/written.fnt"),
                atlas.findRegion("playtime"), false);
        BitmapFont fontSmall = new BitmapFont(Gdx.files.internal("data/" + atlasFolderName + "/fonts/small.fnt"),
                atlas.findRegion("ventura"), false);
        BitmapFont fontBig = new BitmapFont(Gdx.files.internal("data/" + atlasFolderName + "/fonts/big.fnt"),
                atlas.findRegion("ventura"), false);
        Gdx.app.log("LoadingScreen", "loggingInComplete(), atlas and fonts created");
        CoreFacade coreFacade = new CoreFacade(
                service,
                gameInitializer.getFacebookService(),
                gameInitializer.getGooglePlayService(),
                localStorageFacade,
                gameInitializer.getDataBaseFacade(),
                new ProfileImageLoader(localStorageFacade, gameInitializer.getGooglePlayService()),
                new SoundController(localStorageFacade),
                gameInitializer.getGameInterface(),
                gameInitializer.getConfiguration(),
                gameInitializer.getScreenSizeHelper(),
                gameConfiguration,
                dictionary
        );
        ComponentFactory componentFactory = new ComponentFactory(
                coreFacade,
                atlas,
                fontBig,
                fontSmall,
                fontWritten,
                dictionary
        );
        // The component factory and screen manager are attached after construction because both
        // need the finished coreFacade.
        coreFacade.setComponentFactory(componentFactory);
        coreFacade.setScreenManager(new ScreenManager(
                gameInitializer.getScreenContainerGateway(),
                new ScreenFactory(coreFacade)
        ));
        Gdx.app.log("LoadingScreen", "loggingInComplete(), componentsCreated");
        gameInitializer.setComponents(coreFacade, componentFactory);
        loadingComplete = true;
    }

    @Override
    public void resize() {
        super.resize();
        positionElements();
    }

    private void login() {
        checkFacebookLogin();
    }

    /**
     * After a successful initialize, if notifications are disabled and the server has not yet been
     * told, the device is removed first. Only a successful removal marks the setting updated,
     * saves it and proceeds to the server login. Otherwise the setting is marked, saved and the
     * login proceeds directly. Maintenance, failure and logged-out outcomes each end in
     * loggingInComplete(false).
     */
    private void initializeService() {
        service.initialize(new Service.InitializeServiceListener() {
            @Override
            public void onSuccess(String title, String message) {
                Gdx.app.log("LoadingScreen", "service.initialize(): success");
                gameInitializer.setInitializeMessage(title, message);
                // Removal is needed only when both flags are false; once the update is saved,
                // later launches skip this request.
                if (!localStorageFacade.getSettings().isNotificationServerUpdated() &&
                        !localStorageFacade.getSettings().isNotificationEnabled()) {
                    service.removeDevice(new Service.SimpleServiceListener() {
                        @Override
                        public void onSuccess() {
                            Gdx.app.log("OptionsScreen", "notificationButtonClick(), setDevice(), success");
                            localStorageFacade.getSettings().setNotificationServerUpdated(true);
                            localStorageFacade.saveSettings();
                            loginToServer();
                        }

                        @Override
                        public void onFail(int code, String info) {
                            Gdx.app.log("OptionsScreen", "notificationButtonClick(), setDevice(), fail");
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // Keeps the title and message from the successful initialize
                                    // even though the device removal failed.
                                    gameInitializer.setInitializeMessage(title, message);
                                    loggingInComplete(false);
                                }
                            });
                        }

                        @Override
                        public void onLoggedOut() {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    gameInitializer.setInitializeMessage(title, message);
                                    loggingInComplete(false);
                                }
                            });
                        }
                    });
                } else {
                    localStorageFacade.getSettings().setNotificationServerUpdated(true);
                    localStorageFacade.saveSettings();
                    loginToServer();
                }
            }

            @Override
            public void onMaintenance(final String title, final String message) {
                Gdx.app.log("LoadingScreen", "onMaintenance(), title: " + title + ", message: " + message);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        gameInitializer.setInitializeMessage(title, message);
                        loggingInComplete(false);
                    }
                });
            }

            @Override
            public void onFail(int code, final String info) {
                Gdx.app.log("LoadingScreen", "service connection failed, info: " + info);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loggingInComplete(false);
                    }
                });
            }

            @Override
            public void onLoggedOut() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loggingInComplete(false);
                    }
                });
            }
        });
    }

    @Override
    protected void onBack() {
        gameInitializer.getGameInterface().quit();
    }

    /**
     * Facebook success moves on to initializeService; failure falls back to checkGooglePlayLogin
     * rather than ending.
     */
    private void checkFacebookLogin() {
        gameInitializer.getFacebookService().checkLogin(new FacebookService.LoginListener() {
            @Override
            public void onSuccess(String facebookId, String fullName, String firstName, String facebookToken) {
                Gdx.app.log("LoadingScreen",
                        "facebookService.login(): success, id: " + facebookId
                                + ", name: " + fullName
                );
                initializeService();
            }

            @Override
            public void onFail(final String info) {
                Gdx.app.log("LoadingScreen", "facebookService.login(): fail, info: " + info);
                checkGooglePlayLogin();
            }
        });
    }

    /**
     * The last sign-in option: success moves on to initializeService, and failure finishes loading
     * with loggedIn false.
     */
    private void checkGooglePlayLogin() {
        Gdx.app.log("LoadingScreen", "checkGooglePlayLogin()");
        gameInitializer.getGooglePlayService().checkLogin(new GooglePlayService.LoginListener() {
            @Override
            public void onSuccess(String userId, String fullName, String firstName, String token) {
                Gdx.app.log("LoadingScreen",
                        "checkGooglePlayLogin.login(): success, id: " + userId
                                + ", name: " + fullName
                );
                initializeService();
            }

            @Override
            public void onFail(String info) {
                Gdx.app.log("LoadingScreen", "checkGooglePlayLogin.login(): fail, info: " + info);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loggingInComplete(false);
                    }
                });
            }
        });
    }

    /**
     * The only path that calls loggingInComplete(true), and only when the server accepts the
     * login.
     */
    private void loginToServer() {
        service.login(new Service.LoginListener() {
            @Override
            public void onSuccess(int userId, int numActiveGames) {
                Gdx.app.log("LoadingScreen", "service.login(): success");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loggingInComplete(true);
                    }
                });
            }

            @Override
            public void onFail(int code, String info) {
                Gdx.app.log("LoadingScreen", "service.login(): fail");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loggingInComplete(false);
                    }
                });
            }

            @Override
            public void onLoggedOut() {
                Gdx.app.log("LoadingScreen", "service.login(): logged out");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loggingInComplete(false);
                    }
                });
            }
        });
    }
}
