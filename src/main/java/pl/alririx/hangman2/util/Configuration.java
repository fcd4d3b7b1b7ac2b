/*
 * Mutable settings for the running app. The platform, a version number and an initial gateway
 * string are fixed in the constructor, while setters change the UI visibility flags, the
 * cross-promotion pop-up and the interstitial ad counters. Screenshot mode has no setter of its
 * own and follows from whether a ScreenShotConfiguration is present. By default, notification
 * options, minimum-error statistics and credits are visible, the cross-promotion pop-up is hidden
 * and all ad counters are zero.
 */
package pl.alririx.hangman2.util;

public class Configuration {

    public enum OS {
        Android,
        iOS,
        Desktop
    }

    private boolean notificationSoundOptionsVisible = true;
    private boolean notificationOptionsVisible = true;
    /**
     * One-way flag: setInitializeMessageShowed only sets it to true, and nothing here resets it.
     */
    private boolean initializeMessageShowed = false;
    private boolean showCrossPromotionPopUp = false;
    private boolean screenShotMode = false;
    /**
     * Null exactly when screenshot mode is off, kept in step by setScreenShotConfiguration.
     */
    private ScreenShotConfiguration screenShotConfiguration = null;
    private boolean showMinErrorsInStatistics = true;
    private boolean showCredits = true;
    /**
     * The three ad counters are plain stored ints with no range check, and this class changes them
     * only through their setters.
     */
    private int numInterstitialAds = 0;
    private int numGamesToShowAd = 0;
    private int startingNumGamesToShowAd = 0;
    private final OS os;
    private final int version;
    private final String initialGateway;

    public Configuration(OS os, int version, String initialGateway) {
        this.os = os;
        this.version = version;
        this.initialGateway = initialGateway;
    }

    public void setScreenShotConfiguration(ScreenShotConfiguration screenShotConfiguration) {
        this.screenShotConfiguration = screenShotConfiguration;
        // Passing null clears the configuration and turns screenshot mode off, and any non-null
        // value turns it on, so isScreenShotMode and getScreenShotConfiguration always agree.
        screenShotMode = screenShotConfiguration != null;
    }

    public boolean isNotificationSoundOptionsVisible() {
        return notificationSoundOptionsVisible;
    }

    public void setNotificationSoundOptionsVisible(boolean notificationSoundOptionsVisible) {
        this.notificationSoundOptionsVisible = notificationSoundOptionsVisible;
    }

    public void setNotificationOptionsVisible(boolean notificationOptionsVisible) {
        this.notificationOptionsVisible = notificationOptionsVisible;
    }

    public boolean isNotificationOptionsVisible() {
        return notificationOptionsVisible;
    }

    public OS getOS() {
        return os;
    }

    public int getVersion() {
        return version;
    }

    public String getInitialGateway() {
        return initialGateway;
    }

    public void setInitializeMessageShowed() {
        initializeMessageShowed = true;
    }

    public boolean isInitializeMessageShowed() {
        return initializeMessageShowed;
    }

    public boolean isScreenShotMode() {
        return screenShotMode;
    }

    public ScreenShotConfiguration getScreenShotConfiguration() {
        return screenShotConfiguration;
    }

    public boolean isShowMinErrorsInStatistics() {
        return showMinErrorsInStatistics;
    }

    public void setShowMinErrorsInStatistics(boolean showMinErrorsInStatistics) {
        this.showMinErrorsInStatistics = showMinErrorsInStatistics;
    }

    public boolean isShowCredits() {
        return showCredits;
    }

    public void setShowCredits(boolean showCredits) {
        this.showCredits = showCredits;
    }

    public int getNumInterstitialAds() {
        return numInterstitialAds;
    }

    public void setNumInterstitialAds(int numInterstitialAds) {
        this.numInterstitialAds = numInterstitialAds;
    }

    public int getNumGamesToShowAd() {
        return numGamesToShowAd;
    }

    public void setNumGamesToShowAd(int numGamesToShowAd) {
        this.numGamesToShowAd = numGamesToShowAd;
    }

    public int getStartingNumGamesToShowAd() {
        return startingNumGamesToShowAd;
    }

    public void setStartingNumGamesToShowAd(int startingNumGamesToShowAd) {
        this.startingNumGamesToShowAd = startingNumGamesToShowAd;
    }

    public boolean isShowCrossPromotionPopUp() {
        return showCrossPromotionPopUp;
    }

    public void setShowCrossPromotionPopUp(boolean showCrossPromotionPopUp) {
        this.showCrossPromotionPopUp = showCrossPromotionPopUp;
    }
}
