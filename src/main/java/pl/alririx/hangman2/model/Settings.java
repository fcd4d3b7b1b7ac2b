/*
 * Holds one user's app preferences and flags in memory: a launch counter, notification switches,
 * one-time tip and cross-promotion markers, a rating flag, a user id and a preferred login type.
 * The constructor takes the launch count and sets the starting values of the rest.
 */
package pl.alririx.hangman2.model;

/**
 * Class that stores various settings for current user
 */
public class Settings {
    /**
     * Not set in the constructor, so a new Settings starts with rated false by Java's default.
     */
    private boolean rated;
    private boolean notificationEnabled;
    private boolean notificationSoundEnabled;
    private boolean notificationServerUpdated;
    private boolean categoriesTipShowed;
    private boolean crossPromotionClicked;
    private boolean crossPromotionShowed;
    private int launchCount;
    private int userId;
    /**
     * Holds one of the LoginType constants, 0 or 1, though the setter accepts any int.
     */
    private int preferredLoginType;

    /**
     * Constructor for settings
     */
    public Settings(int launchCount) {
        this.launchCount = launchCount;
        // Notifications, their sound and the server-updated flag all start true; the tip and
        // cross-promotion flags start false.
        notificationEnabled = true;
        notificationSoundEnabled = true;
        notificationServerUpdated = true;
        categoriesTipShowed = false;
        crossPromotionClicked = false;
        crossPromotionShowed = false;
        // Stays -1 until setUserId stores another id.
        userId = -1;
        // New settings start with the Facebook login type.
        preferredLoginType = LoginType.FACEBOOK;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    /**
     * Adds another app launch
     */
    public void addLaunch() {
        // Only this method and the constructor change the count, and no upper bound is checked.
        launchCount++;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public boolean isNotificationSoundEnabled() {
        return notificationSoundEnabled;
    }

    public void setNotificationSoundEnabled(boolean notificationSoundEnabled) {
        this.notificationSoundEnabled = notificationSoundEnabled;
    }

    public boolean isNotificationServerUpdated() {
        return notificationServerUpdated;
    }

    public void setNotificationServerUpdated(boolean notificationServerUpdated) {
        this.notificationServerUpdated = notificationServerUpdated;
    }

    public boolean isCategoriesTipShowed() {
        return categoriesTipShowed;
    }

    public void setCategoriesTipShowed(boolean categoriesTipShowed) {
        this.categoriesTipShowed = categoriesTipShowed;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPreferredLoginType() {
        return preferredLoginType;
    }

    public void setPreferredLoginType(int preferredLoginType) {
        this.preferredLoginType = preferredLoginType;
    }

    public boolean isCrossPromotionClicked() {
        return crossPromotionClicked;
    }

    public void setCrossPromotionClicked(boolean crossPromotionClicked) {
        this.crossPromotionClicked = crossPromotionClicked;
    }

    public boolean isCrossPromotionShowed() {
        return crossPromotionShowed;
    }

    public void setCrossPromotionShowed(boolean crossPromotionShowed) {
        this.crossPromotionShowed = crossPromotionShowed;
    }

    /**
     * Login type constants container
     */
    public static class LoginType {
        /**
         * Plain int constants, so the login type is stored and compared as a number rather than as
         * an enum.
         */
        public static final int FACEBOOK = 0, GOOGLE = 1;
    }
}
