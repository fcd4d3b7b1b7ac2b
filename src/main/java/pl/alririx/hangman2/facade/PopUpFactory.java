/*
 * Builds the game's popups, drawing textures from one atlas, images from the component factory and
 * text from the dictionary held by CoreFacade. Most popups share one style object, made lazily on
 * first need and holding a nine-patch background, a mask and a pop sound; each method that reads
 * that field calls createPopUpStyle first. The category-unlocked variants copy that shared style
 * and swap in an unlock sound, leaving the shared one untouched. Pause, game-ended, preloader,
 * game-info, login and opponent-round popups are created once and cached, while the rest are built
 * anew on every call.
 */
package pl.alririx.hangman2.facade;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import pl.alririx.hangman2.controller.SoundController;
import pl.alririx.hangman2.model.Round;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.BackgroundDrawable;
import pl.alririx.hangman2.view.component.EmptyDrawable;
import pl.alririx.hangman2.view.popUp.CategoryUnlockedPopUp;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.DifficultyPopUp;
import pl.alririx.hangman2.view.popUp.GameEndedPopUp;
import pl.alririx.hangman2.view.popUp.GameInfoPopUp;
import pl.alririx.hangman2.view.popUp.GamePausePopUp;
import pl.alririx.hangman2.view.popUp.ImagePopUp;
import pl.alririx.hangman2.view.popUp.InfoPopUp;
import pl.alririx.hangman2.view.popUp.LoginPopUp;
import pl.alririx.hangman2.view.popUp.NewGamePopUp;
import pl.alririx.hangman2.view.popUp.OpponentRoundPopUp;
import pl.alririx.hangman2.view.popUp.PopUp;
import pl.alririx.hangman2.view.popUp.PopUpBackgroundDrawable;
import pl.alririx.hangman2.view.popUp.PopUpManager;
import pl.alririx.hangman2.view.popUp.PreloaderPopUp;
import pl.alririx.hangman2.view.popUp.StatisticsPopUp;

public class PopUpFactory {

    private final TextureAtlas atlas;
    private final ComponentFactory componentFactory;
    private final CoreFacade coreFacade;
    private final ScreenSizeHelper screenSizeHelper;
    /**
     * Shared width applied to the popups whose builders call setPopUpWidth.
     */
    private final float defaultPopUpWidth;
    private final Dictionary dictionary;

    /**
     * Created lazily by createPopUpStyle and then shared by every popup built from it, so mutating
     * it would affect all of them; the unlocked variants copy it instead.
     */
    private PopUp.PopUpStyle popUpStyle;
    private Runnable showSoundRunnable;
    /**
     * Cached popups: each is built on first request and the same instance is returned afterwards.
     */
    private GamePausePopUp gamePausePopUp;
    private GameEndedPopUp gameEndedPopUp;
    private LoginPopUp loginPopUp;
    private OpponentRoundPopUp opponentRoundPopUp;
    private PreloaderPopUp preloaderPopUp;
    private GameInfoPopUp gameInfoPopUp;

    public PopUpFactory(TextureAtlas atlas, ComponentFactory componentFactory, CoreFacade coreFacade) {
        this.atlas = atlas;
        this.componentFactory = componentFactory;
        this.coreFacade = coreFacade;
        screenSizeHelper = coreFacade.getScreenSizeHelper();
        dictionary = coreFacade.getDictionary();

        // Computed once: preferred width of the dashed-line image plus getDimension(100f); with a
        // 400-wide line and a scaled value of 150 the width is 550.
        defaultPopUpWidth = componentFactory.createFrequentImage(Asset.Image.POP_UP_DASHED_LINE).getPrefWidth()
                + coreFacade.getScreenSizeHelper().getDimension(100f);
    }

    public DifficultyPopUp createDifficultyPopUp(PopUpManager popUpManager,
                                                 DifficultyPopUp.DifficultyPopUpListener difficultyPopUpListener) {
        // No width is set on the difficulty, new-game and statistics popups, unlike the info and
        // confirmation ones.
        createPopUpStyle();
        return new DifficultyPopUp(coreFacade, popUpStyle, popUpManager, difficultyPopUpListener);
    }

    public NewGamePopUp createNewGamePopUp(PopUpManager popUpManager, NewGamePopUp.NewGamePopUpListener newGamePopUpListener) {
        createPopUpStyle();
        return new NewGamePopUp(coreFacade, popUpStyle, popUpManager, newGamePopUpListener);
    }

    public StatisticsPopUp createStatisticsPopUp(PopUpManager popUpManager,
                                                 StatisticsPopUp.StatisticsPopUpListener statisticsPopUpListener) {
        createPopUpStyle();
        return new StatisticsPopUp(coreFacade, popUpStyle, popUpManager, statisticsPopUpListener);
    }

    public InfoPopUp createInfoPopUp(String title, String message, Image headerImage,
                                     PopUpManager popUpManager, InfoPopUp.InfoPopUpListener infoPopUpListener) {
        createPopUpStyle();
        InfoPopUp infoPopUp = new InfoPopUp(title, message, headerImage,
                coreFacade, popUpStyle, popUpManager, infoPopUpListener);
        // A new InfoPopUp is built on every call, each sized to the shared default width.
        infoPopUp.setPopUpWidth(defaultPopUpWidth);
        return infoPopUp;
    }

    public ConfirmationPopUp createConfirmationPopUp(String title, String message, Image headerImage,
                                                     PopUpManager popUpManager, ConfirmationPopUp.ConfirmationPopUpListener confirmationPopUpListener) {
        createPopUpStyle();
        ConfirmationPopUp confirmationPopUp = new ConfirmationPopUp(title, message, headerImage,
                coreFacade, popUpStyle, popUpManager, confirmationPopUpListener);
        confirmationPopUp.setPopUpWidth(defaultPopUpWidth);
        return confirmationPopUp;
    }

    public CategoryUnlockedPopUp createCategoryUnlockedPopUp(String title, String message, Image headerImage,
                                                             PopUpManager popUpManager, ConfirmationPopUp.ConfirmationPopUpListener confirmationPopUpListener) {
        createPopUpStyle();
        // Copies the shared style so replacing the sound below affects only this popup; assigning
        // on this.popUpStyle would change the sound for every later popup.
        PopUp.PopUpStyle popUpStyle = new PopUp.PopUpStyle(this.popUpStyle);

        popUpStyle.soundRunnable = new Runnable() {
            // The sound controller is read when the runnable is constructed, not on each run.
            public SoundController soundController = coreFacade.getSoundController();

            @Override
            public void run() {
                soundController.playUnlock();
            }
        };

        CategoryUnlockedPopUp categoryUnlockedPopUp = new CategoryUnlockedPopUp(title, message, headerImage, coreFacade, popUpStyle, popUpManager, confirmationPopUpListener);
        categoryUnlockedPopUp.setPopUpWidth(defaultPopUpWidth);
        return categoryUnlockedPopUp;
    }

    public InfoPopUp createCategoryUnlockedInfoPopUp(String title, String message, Image headerImage,
                                                     PopUpManager popUpManager, InfoPopUp.InfoPopUpListener infoPopUpListener) {
        createPopUpStyle();
        // Same copy-and-swap as the confirmation variant, giving an info popup that plays the
        // unlock sound instead of the pop.
        PopUp.PopUpStyle popUpStyle = new PopUp.PopUpStyle(this.popUpStyle);

        popUpStyle.soundRunnable = new Runnable() {
            public SoundController soundController = coreFacade.getSoundController();

            @Override
            public void run() {
                soundController.playUnlock();
            }
        };

        InfoPopUp categoryUnlockedPopUp = new InfoPopUp(title, message, headerImage, coreFacade, popUpStyle, popUpManager, infoPopUpListener);
        categoryUnlockedPopUp.setPopUpWidth(defaultPopUpWidth);
        return categoryUnlockedPopUp;
    }

    public GameInfoPopUp createGameInfoPopUp() {
         // Built once; the uppercased title is read from the dictionary at that moment and kept
         // for later calls.
         if(gameInfoPopUp == null) {
             createPopUpStyle();
             gameInfoPopUp = new GameInfoPopUp(coreFacade.getDictionary().get("popup_gameInfoTitle").toUpperCase(),
                     coreFacade, popUpStyle);
         }
        return gameInfoPopUp;
    }

    private void createPopUpStyle() {
        if(popUpStyle == null) {
            // Runs only on the first call. The nine-patch takes whole pixels, so the patch width
            // is truncated while the stroke keeps the fraction: a scaled value of 9.6 gives
            // patches of 9 and a stroke of 9.6.
            int patchWidth = (int) screenSizeHelper.getDimension(6f);
            float strokewidth = screenSizeHelper.getDimension(6f);
            PopUpBackgroundDrawable background =
                    new PopUpBackgroundDrawable(new NinePatchDrawable(new NinePatch(atlas.findRegion("pop_up_background"), patchWidth, patchWidth, patchWidth, patchWidth)),
                            new BackgroundDrawable(atlas.findRegion("background")), strokewidth);

            popUpStyle = new PopUp.PopUpStyle(background, new TextureRegionDrawable(atlas.findRegion("pop_up_mask")));
            // The pop sound runnable is itself cached, so every popup using the shared style plays
            // the same runnable instance.
            popUpStyle.soundRunnable = createSoundRunnable();
        }
    }

    private Runnable createSoundRunnable() {
        // Built on first call and returned unchanged afterwards.
        if(showSoundRunnable == null) {
            showSoundRunnable = new Runnable() {
                public SoundController soundController = coreFacade.getSoundController();
                @Override
                public void run() {
                    soundController.playPop();
                }
            };
        }
        return showSoundRunnable;
    }

    public GamePausePopUp createPausePopUp() {
        if(gamePausePopUp == null) {
            // Pause and game-ended popups use the game style rather than the shared one, and since
            // both are cached, that style is built at most once for each.
            gamePausePopUp = new GamePausePopUp(coreFacade.getDictionary().get("popup_pauseTitle").toUpperCase(),
                    coreFacade, createGamePopUpStyle());
        }
        return gamePausePopUp;
    }

    public GameEndedPopUp createGameEndedPopUp() {
        if(gameEndedPopUp == null) {
            gameEndedPopUp = new GameEndedPopUp(coreFacade, createGamePopUpStyle());
        }
        return gameEndedPopUp;
    }

    /**
     * Builds a fresh style on each call, with the same background recipe as createPopUpStyle but
     * the light mask, plus separate lost and won sound runnables; the pause popup receives them
     * too.
     */
    private GameEndedPopUp.GameEndedPopUpStyle createGamePopUpStyle() {
        int patchWidth = (int) screenSizeHelper.getDimension(6f);
        float strokewidth = screenSizeHelper.getDimension(6f);

        PopUpBackgroundDrawable background =
                new PopUpBackgroundDrawable(new NinePatchDrawable(new NinePatch(atlas.findRegion("pop_up_background"), patchWidth, patchWidth, patchWidth, patchWidth)),
                        new BackgroundDrawable(atlas.findRegion("background")), strokewidth);

        GameEndedPopUp.GameEndedPopUpStyle popUpStyle = new GameEndedPopUp.GameEndedPopUpStyle(background, new TextureRegionDrawable(atlas.findRegion("pop_up_mask_light")));

        popUpStyle.lostSoundRunnable = new Runnable() {
            public SoundController soundController = coreFacade.getSoundController();

            @Override
            public void run() {
                soundController.playLost();
            }
        };

        popUpStyle.wonSoundRunnable = new Runnable() {
            public SoundController soundController = coreFacade.getSoundController();

            @Override
            public void run() {
                soundController.playWon();
            }
        };

        return popUpStyle;
    }

    public PreloaderPopUp createPreloaderPopUp() {
        if(preloaderPopUp == null) {
            // Uses its own style with an empty background and the regular mask, sets no sound
            // runnable here, and passes null for the last constructor argument.
            PopUp.PopUpStyle popUpStyle = new PopUp.PopUpStyle(new EmptyDrawable(), new TextureRegionDrawable(atlas.findRegion("pop_up_mask")));
            preloaderPopUp = new PreloaderPopUp(coreFacade, popUpStyle, null);
        }
        return preloaderPopUp;
    }

    public InfoPopUp createLoggedOutPopUp(PopUpManager popUpManager, InfoPopUp.InfoPopUpListener listener) {
        // Title is uppercased, message is not; each call builds a new InfoPopUp through
        // createInfoPopUp.
        return createInfoPopUp(dictionary.get("error_loggedOutTitle").toUpperCase(),
                dictionary.get("error_loggedOut"),
                componentFactory.createFrequentImage(Asset.Image.CONNECTION_ERROR_ICON),
                popUpManager, listener);
    }

    public InfoPopUp createConnectionErrorPopUp(PopUpManager popUpManager, InfoPopUp.InfoPopUpListener listener) {
        // The connection-error and login-failed popups share the error title and icon and differ
        // only in their message key.
        return createInfoPopUp(dictionary.get("error_errorTitle").toUpperCase(),
                dictionary.get("error_serverConnectionFailed"),
                componentFactory.createFrequentImage(Asset.Image.ERROR_ICON),
                popUpManager, listener
        );
    }

    public InfoPopUp createLoginFailedPopUp(PopUpManager popUpManager, InfoPopUp.InfoPopUpListener listener) {
        return createInfoPopUp(dictionary.get("error_errorTitle").toUpperCase(),
                dictionary.get("error_loginFailed"),
                componentFactory.createFrequentImage(Asset.Image.ERROR_ICON),
                popUpManager, listener
        );
    }

    public InfoPopUp createUnlockingCategoriesTipPopUp(PopUpManager popUpManager, InfoPopUp.InfoPopUpListener listener) {
        // Unlike the error popups, this title is used as stored, without uppercasing.
        return createInfoPopUp(dictionary.get("popup_infoUnlockingCategoriesTitle"),
                dictionary.get("popup_infoUnlockingCategoriesMessage"),
                componentFactory.createFrequentImage(Asset.Image.PADLOCK_OPENED),
                popUpManager, listener
        );
    }

    public PopUp createOpponentRoundPopUp(Round round, String facebookId, String playId, String name,
                                          boolean gameRandom, PopUpManager popUpManager,
                                          OpponentRoundPopUp.OpponentRoundPopUpListener listener) {
        // Built once; later calls reuse the instance and reset it with the current round, ids,
        // name, flag, manager and listener, so every argument takes effect on each call.
        if(opponentRoundPopUp == null) {
            createPopUpStyle();
            opponentRoundPopUp = new OpponentRoundPopUp(coreFacade, popUpStyle);
            opponentRoundPopUp.setPopUpWidth(defaultPopUpWidth);
        }
        opponentRoundPopUp.reset(round, facebookId, playId, name, gameRandom, popUpManager, listener);
        return opponentRoundPopUp;
    }

    public LoginPopUp createLoginPopUp(final int preferredLoginType,
                                       PopUpManager popUpManager, LoginPopUp.LoginPopUpListener loginPopUpListener) {
        // Only the first call's popUpManager reaches the constructor and later managers are
        // ignored, while the login type and listener are passed to initialize on every call.
        if(loginPopUp == null) {
            createPopUpStyle();
            loginPopUp = new LoginPopUp(coreFacade, popUpStyle, popUpManager);
        }
        loginPopUp.initialize(preferredLoginType, loginPopUpListener);
        return loginPopUp;
    }

    public PopUp createImagePopUp(Image headerImage, PopUpManager popUpManager, ImagePopUp.ImagePopUpListener listener) {
        // A new ImagePopUp on each call, sized to the default width.
        createPopUpStyle();
        ImagePopUp popUp = new ImagePopUp(headerImage, coreFacade, popUpStyle, popUpManager, listener);
        popUp.setPopUpWidth(defaultPopUpWidth);
        return popUp;
    }
}
