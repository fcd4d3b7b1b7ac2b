/*
 * Holds the shared services, storage, sound, configuration and dictionary objects of the game in
 * one place, so screens and factories can reach them through a single reference. Twelve of them
 * are fixed in the constructor; the ScreenManager and ComponentFactory are attached later through
 * setters and read as null until then. Apart from plain getters it answers whether the rate button
 * shows, and dispose tears down the sound controller, component factory and screen manager in that
 * order.
 */
package pl.alririx.hangman2.facade;

import pl.alririx.hangman2.HangmanGame;
import pl.alririx.hangman2.controller.DataBaseFacade;
import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.controller.ScreenManager;
import pl.alririx.hangman2.controller.SoundController;
import pl.alririx.hangman2.controller.net.FacebookService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.util.Configuration;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.util.GameConfiguration;

public class CoreFacade {

    private final Service service;
    private final FacebookService facebookService;
    private final GooglePlayService googlePlayService;
    private final LocalStorageFacade localStorageFacade;
    private final DataBaseFacade dataBaseFacade;
    private final ProfileImageLoader profileImageLoader;
    private final SoundController soundController;
    private final HangmanGame.GameInterface gameInterface;
    private final Configuration configuration;
    private final ScreenSizeHelper screenSizeHelper;
    private final GameConfiguration gameConfiguration;
    private final Dictionary dictionary;

    /**
     * Left mutable and unset by the constructor; the setters fill them once those objects exist.
     */
    private ScreenManager screenManager;
    private ComponentFactory componentFactory;

    public CoreFacade(Service service, FacebookService facebookService, GooglePlayService googlePlayService,
                      LocalStorageFacade localStorageFacade, DataBaseFacade dataBaseFacade, ProfileImageLoader profileImageLoader,
                      SoundController soundController, HangmanGame.GameInterface gameInterface, Configuration configuration,
                      ScreenSizeHelper screenSizeHelper, GameConfiguration gameConfiguration, Dictionary dictionary) {
        this.service = service;
        this.facebookService = facebookService;
        this.googlePlayService = googlePlayService;
        this.localStorageFacade = localStorageFacade;
        this.dataBaseFacade = dataBaseFacade;
        this.profileImageLoader = profileImageLoader;
        this.soundController = soundController;
        this.gameInterface = gameInterface;
        this.configuration = configuration;
        this.screenSizeHelper = screenSizeHelper;
        this.gameConfiguration = gameConfiguration;
        this.dictionary = dictionary;
    }

    /**
     * Nothing else assigns this field, so getScreenManager returns null until this has been
     * called.
     */
    public void setScreenManager(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    public Service getService() {
        return service;
    }

    public ScreenManager getScreenManager() {
        return screenManager;
    }

    public FacebookService getFacebookService() {
        return facebookService;
    }

    public GooglePlayService getGooglePlayService() {
        return googlePlayService;
    }

    public LocalStorageFacade getLocalStorageFacade() {
        return localStorageFacade;
    }

    public DataBaseFacade getDataBaseFacade() {
        return dataBaseFacade;
    }

    public ProfileImageLoader getProfileImageLoader() {
        return profileImageLoader;
    }

    public SoundController getSoundController() {
        return soundController;
    }

    public HangmanGame.GameInterface getGameInterface() {
        return gameInterface;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * True only when the player has not rated yet and the stored launch count has reached the
     * configured threshold: with a threshold of 3, a count of 3 shows it and a count of 2 does
     * not, and a rated player never sees it whatever the count.
     */
    public boolean isRateButtonVisible() {
        Settings settings = localStorageFacade.getSettings();
        return !settings.isRated() && settings.getLaunchCount() >= gameConfiguration.getShowRateButtonAtLaunchCount();
    }

    public ScreenSizeHelper getScreenSizeHelper() {
        return screenSizeHelper;
    }

    public GameConfiguration getGameConfiguration() {
        return gameConfiguration;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    /**
     * The sound controller is disposed unconditionally, while the two set-later objects are
     * skipped if their setters were never called, so disposing before they are attached does not
     * fail on them.
     */
    public void dispose() {
        soundController.dispose();
        if(componentFactory != null) {
            componentFactory.dispose();
        }

        if(screenManager != null) {
            screenManager.dispose();
        }
    }

    /**
     * Same rule as the screen manager: getComponentFactory returns null until this is called, and
     * dispose only reaches the factory set here.
     */
    public void setComponentFactory(ComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }
}
