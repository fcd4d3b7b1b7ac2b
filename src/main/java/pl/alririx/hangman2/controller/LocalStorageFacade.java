/*
 * Persists the hangman game's state in libGDX Preferences, split across five named stores:
 * single-player progress and statistics, per-round online selections, an expiry table for cached
 * images, a saved two-player match, and app settings. The constructor reads only what needs no
 * database: the cached image list, the won-all-games count and the settings. It also records the
 * screen size. initialize must then be given the DataBaseFacade before statistics or
 * setWonAllGames are used, because they read the category map and id list it loads. Every save
 * method writes its keys and flushes at once. Saving statistics, or changing the won-all-games
 * count once statistics exist, passes that count on to the database facade so it can update the
 * available categories.
 */
package pl.alririx.hangman2.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.Player;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.model.SinglePlayerState;
import pl.alririx.hangman2.model.SinglePlayerStatistics;
import pl.alririx.hangman2.model.TwoPlayersGame;
import pl.alririx.hangman2.util.DifficultyLevel;
import pl.alririx.hangman2.util.GameConfiguration;

public class LocalStorageFacade {

    private static final String TWO_PLAYERS_HISTORY = "twoPlayersHistory";
    private static final String TWO_PLAYERS_PHRASE = "twoPlayersPhrase";

    /**
     * Active and idle player keys together hold one saved two-player match; each player number is
     * stored as 0 or 1 by serializePlayerNumber.
     */
    private static final String ACTIVE_PLAYER_NUM = "activePlayerNum";
    private static final String ACTIVE_PLAYER_NAME = "activePlayerName";
    private static final String ACTIVE_PLAYER_SCORE = "activePlayerScore";
    private static final String ACTIVE_PLAYER_NUM_ROUNDS = "activePlayerNumRounds";

    private static final String IDLE_PLAYER_NUM = "idlePlayerNum";
    private static final String IDLE_PLAYER_NAME = "idlePlayerName";
    private static final String IDLE_PLAYER_SCORE = "idlePlayerScore";
    private static final String IDLE_PLAYER_NUM_ROUNDS = "idlePlayerNumRounds";
    private static final String MIN_ERRORS = "minErrors";

    /**
     * These four keys are public, unlike the rest, so code outside this class can refer to the
     * same preference names.
     */
    public static final String NOTIFICATION_ENABLED = "notificationEnabled";
    public static final String NOTIFICATION_SOUND_ENABLED = "notificationSoundEnabled";
    private static final String NOTIFICATION_SERVER_UPDATED = "notificationServerUpdated";
    private static final String PREFERRED_LOGIN_TYPE = "preferredLoginType";
    public static final String LOGGED_IN_USER_ID = "loggedInUserId";
    public static final String SCREEN_SIZE = "screenSize";


    private static final String LAUNCH_COUNT = "launchCount";
    private static final String RATED = "rated";
    private static final String CROSS_PROMOTION_CLICKED = "missilesClicked";
    private static final String CROSS_PROMOTION_POP_UP_SHOWED = "missilesPopUpShowed";
    private static final String CATEGORIES_TIP_SHOWED = "categoriesTipShowed";

    private static final String BEST_WON_IN_ROW = "bestWonInRow";
    private static final String CURRENT_WON_IN_ROW = "currentWonInRow";

    private static final String CACHED_IMAGES_LIST = "cachedImagesList";

    private static final String NUM_ERRORS_SUMMARY = "numErrorsSummary";
    private static final String SINGLE_PLAYER_HISTORY_CATEGORY_ID = "singlePlayerHistoryCategoryId";
    private static final String SINGLE_PLAYER_HISTORY_PHRASE = "singlePlayerHistoryPhrase";
    private static final String SINGLE_PLAYER_HISTORY = "singlePlayerHistory";
    private static final String SELECTED_CATEGORIES = "selectedCategories";
    private static final String DIFFICULTY_LEVEL = "difficultyLevel";

    private static final String NUM_BOMBS_USED = "numBombsUsed";
    private static final String NUM_LIGHT_BULBS_USED = "numLightBulbsUsed";

    /**
     * Keys ending in an underscore are prefixes that get an id appended; for example, category 7
     * gives "numGamesPerCategory_7" and difficulty level 2 gives "numGamesPerDifficultyLevel_2".
     */
    private static final String NUM_GAMES_PER_CATEGORY = "numGamesPerCategory_";
    private static final String WON_GAMES_PER_CATEGORY = "WonGamesPerCategory_";
    private static final String NUM_GAMES_PER_DIFFICULTY_LEVEL = "numGamesPerDifficultyLevel_";
    private static final String WON_GAMES_PER_DIFFICULTY_LEVEL = "WonGamesPerDifficultyLevel_";
    private static final String WON_ALL_GAMES = "wonAllGames";

    /**
     * Online keys append "gameId_roundId", so game 12 round 3 gives "roundHistory_12_3";
     * LAST_ROUND_PER_GAME plus the game id holds the round most recently saved by any of the three
     * online save methods.
     */
    private static final String SELECTED_ONLINE_CATEGORY = "selectedOnlineCategory_";
    private static final String SELECTED_ONLINE_PHRASES = "selectedOnlinePhrases_";
    private static final String ROUND_HISTORY = "roundHistory_";
    private static final String LAST_ROUND_PER_GAME = "lastRoundPerGame_";

    private static final String SOUND_ENABLED = "soundEnabled";

    private final GameConfiguration gameConfiguration;

    private final Preferences singlePlayerPreferences;
    private final Preferences onlineGamesPreferences;
    private final Preferences imagesCachePreferences;
    private final Preferences twoPlayersPreferences;
    private final Preferences settingsPreferences;

    /**
     * In-memory copy of the comma-joined list stored under CACHED_IMAGES_LIST; it is joined and
     * split on ',', so a cached file name must not contain a comma or it comes back as two
     * entries.
     */
    private final ArrayList<String> cachedImages;

    private DataBaseFacade dataBaseFacade;

    private Settings settings;
    private SinglePlayerStatistics singlePlayerStatistics;
    /**
     * Won-all-games count read at construction, returned by getWonAllGames and updated by
     * setWonAllGames until the statistics object exists.
     */
    private int initWonAllGames;

    /**
     * Both stay null until initialize runs; getSinglePlayerStatistics and setWonAllGames
     * dereference categories, and getSinglePlayerState uses categoriesIds on a first run.
     */
    private Map<Integer, CategoryVO> categories;
    private List<Integer> categoriesIds;

    public LocalStorageFacade(GameConfiguration gameConfiguration, ScreenSizeHelper.ScreenSize screenSize) {
        this.gameConfiguration = gameConfiguration;
        singlePlayerPreferences = Gdx.app.getPreferences("singlePlayer");
        onlineGamesPreferences = Gdx.app.getPreferences("onlineGames");
        imagesCachePreferences = Gdx.app.getPreferences("imagesCache");
        twoPlayersPreferences = Gdx.app.getPreferences("twoPlayers");
        settingsPreferences = Gdx.app.getPreferences("settings");

        // A missing key defaults to "", which deSerializeStringsList turns into an empty list.
        final String cachedImagesString = imagesCachePreferences.getString(CACHED_IMAGES_LIST, "");
        cachedImages = deSerializeStringsList(cachedImagesString);

        initWonAllGames = singlePlayerPreferences.getInteger(WON_ALL_GAMES, 0);

        // The current screen size is written on every construction, replacing any earlier value,
        // and flushed before the settings are loaded.
        settingsPreferences.putString(SCREEN_SIZE, ScreenSizeHelper.serializeScreenSize(screenSize));

        settingsPreferences.flush();

        loadSettings();
    }

    public void loadSoundPreferences(SoundController soundController) {
        soundController.setEnabled(settingsPreferences.getBoolean(SOUND_ENABLED, true));
    }

    public void saveSoundPreferences(SoundController soundController) {
        settingsPreferences.putBoolean(SOUND_ENABLED, soundController.isEnabled());
        settingsPreferences.flush();
    }

    private void loadSettings() {
        // Defaults apply on a first launch: launch count 0, the rating and promotion flags false,
        // and notifications, notification sound and the server-updated flag true.
        settings = new Settings(settingsPreferences.getInteger(LAUNCH_COUNT, 0));
        settings.setRated(settingsPreferences.getBoolean(RATED, false));
        settings.setCrossPromotionClicked(settingsPreferences.getBoolean(CROSS_PROMOTION_CLICKED, false));
        settings.setCrossPromotionShowed(settingsPreferences.getBoolean(CROSS_PROMOTION_POP_UP_SHOWED, false));
        settings.setNotificationEnabled(settingsPreferences.getBoolean(NOTIFICATION_ENABLED, true));
        settings.setNotificationSoundEnabled(settingsPreferences.getBoolean(NOTIFICATION_SOUND_ENABLED, true));
        settings.setNotificationServerUpdated(settingsPreferences.getBoolean(NOTIFICATION_SERVER_UPDATED, true));
        settings.setCategoriesTipShowed(settingsPreferences.getBoolean(CATEGORIES_TIP_SHOWED, false));
        settings.setPreferredLoginType(settingsPreferences.getInteger(PREFERRED_LOGIN_TYPE, Settings.LoginType.FACEBOOK));
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Besides the fields that loadSettings restores, this also writes the user id under
     * LOGGED_IN_USER_ID; loadSettings does not read that key back.
     */
    public void saveSettings() {
        settingsPreferences.putInteger(LAUNCH_COUNT, settings.getLaunchCount());
        settingsPreferences.putBoolean(RATED, settings.isRated());
        settingsPreferences.putBoolean(CROSS_PROMOTION_CLICKED, settings.isCrossPromotionClicked());
        settingsPreferences.putBoolean(CROSS_PROMOTION_POP_UP_SHOWED, settings.isCrossPromotionShowed());
        settingsPreferences.putBoolean(NOTIFICATION_ENABLED, settings.isNotificationEnabled());
        settingsPreferences.putBoolean(NOTIFICATION_SOUND_ENABLED, settings.isNotificationSoundEnabled());
        settingsPreferences.putBoolean(NOTIFICATION_SERVER_UPDATED, settings.isNotificationServerUpdated());
        settingsPreferences.putBoolean(CATEGORIES_TIP_SHOWED, settings.isCategoriesTipShowed());
        settingsPreferences.putInteger(LOGGED_IN_USER_ID, settings.getUserId());
        settingsPreferences.putInteger(PREFERRED_LOGIN_TYPE, settings.getPreferredLoginType());
        settingsPreferences.flush();
    }

    /**
     * Order matters: categories and ids must be loaded before getSinglePlayerStatistics builds the
     * statistics from categories.size(), and updateAvailableCategories needs both dataBaseFacade
     * and the statistics set.
     */
    public void initialize(DataBaseFacade dataBaseFacade) {
        this.dataBaseFacade = dataBaseFacade;

        categories = dataBaseFacade.getCategories();
        categoriesIds = dataBaseFacade.getCategoriesIds();
        getSinglePlayerStatistics();

        updateAvailableCategories();
    }

    // SINGLE PLAYER

    public SinglePlayerState getSinglePlayerState() {

        final SinglePlayerState singlePlayerState = new SinglePlayerState();

        List<Integer> selectedCategories;
        // Tells a missing key, meaning a first run where every category is selected, apart from a
        // stored empty string, meaning the user selected none and deserialization yields an empty
        // list.
        if (singlePlayerPreferences.contains(SELECTED_CATEGORIES)) {
            final String selectedCategoriesString = singlePlayerPreferences.getString(SELECTED_CATEGORIES);
            if (selectedCategoriesString == null) {
                selectedCategories = new ArrayList<Integer>();
            } else {
                selectedCategories = deSerializeIntegersList(selectedCategoriesString);
            }
        } else {
            selectedCategories = new ArrayList<Integer>(categoriesIds);
        }

        // With no stored history, the category id is -1 and both strings are empty; the difficulty
        // level defaults to 2.
        final int historyCategoryId = singlePlayerPreferences.getInteger(SINGLE_PLAYER_HISTORY_CATEGORY_ID, -1);
        final String historyPhrase = singlePlayerPreferences.getString(SINGLE_PLAYER_HISTORY_PHRASE, "");
        final String history = singlePlayerPreferences.getString(SINGLE_PLAYER_HISTORY, "");

        singlePlayerState.setSelectedCategories(selectedCategories);
        singlePlayerState.setDifficultyLevel(singlePlayerPreferences.getInteger(DIFFICULTY_LEVEL, 2));
        singlePlayerState.setHistory(historyCategoryId, historyPhrase, history);

        return singlePlayerState;
    }

    public void saveSinglePlayerState(SinglePlayerState singlePlayerState) {

        final int historyCategoryId = singlePlayerState.getHistoryCategoryId();
        String historyPhrase = singlePlayerState.getHistoryPhrase();
        String history = singlePlayerState.getHistory();

        // Null history parts are stored as "", matching the "" defaults that getSinglePlayerState
        // reads back.
        if (historyPhrase == null) {
            historyPhrase = "";
        }
        if (history == null) {
            history = "";
        }

        // Selected category ids are joined with commas, for example [1,4] becomes "1,4"; an empty
        // selection becomes "", which reads back as an empty list rather than all categories.
        singlePlayerPreferences.putString(SELECTED_CATEGORIES, serialize(singlePlayerState.getSelectedCategories()));
        singlePlayerPreferences.putInteger(DIFFICULTY_LEVEL, singlePlayerState.getDifficultyLevel());
        singlePlayerPreferences.putInteger(SINGLE_PLAYER_HISTORY_CATEGORY_ID, historyCategoryId);
        singlePlayerPreferences.putString(SINGLE_PLAYER_HISTORY_PHRASE, historyPhrase);
        singlePlayerPreferences.putString(SINGLE_PLAYER_HISTORY, history);

        singlePlayerPreferences.flush();
    }

    public SinglePlayerStatistics getSinglePlayerStatistics() {

        // Built once, with the unlock threshold of the last category; with 10 categories that is
        // getCategoriesUnlocks()[9]. This needs a non-empty category map. Later calls reuse this
        // object and reload every counter from preferences, replacing any in-memory values that
        // were not saved.
        if (singlePlayerStatistics == null) {
            singlePlayerStatistics = new SinglePlayerStatistics(categoriesIds, gameConfiguration.getCategoriesUnlocks()[categories.size() - 1]);
        }

        singlePlayerStatistics.setWonAllGames(singlePlayerPreferences.getInteger(WON_ALL_GAMES, 0));

        // Overall totals are summed from the per-category counters only; for example, category 1
        // with 5 played and 3 won plus category 2 with 2 played and 2 won gives 7 played and 5
        // won. Per-difficulty counters are not added to these totals.
        int numGames = 0;
        int wonGames = 0;
        int categoryId;
        int numGamesPerCategory;
        int wonGamesPerCategory;

        for (int i = 0, n = categoriesIds.size(); i < n; i++) {
            categoryId = categoriesIds.get(i);
            numGamesPerCategory = singlePlayerPreferences.getInteger(NUM_GAMES_PER_CATEGORY + categoryId, 0);
            wonGamesPerCategory = singlePlayerPreferences.getInteger(WON_GAMES_PER_CATEGORY + categoryId, 0);
            singlePlayerStatistics.setNumGamesPerCategory(categoryId, numGamesPerCategory);
            singlePlayerStatistics.setWonGamesPerCategory(categoryId, wonGamesPerCategory);
            numGames += numGamesPerCategory;
            wonGames += wonGamesPerCategory;
        }
        singlePlayerStatistics.setNumGames(numGames);
        singlePlayerStatistics.setWonGames(wonGames);

        int difficultyLevel;
        int numGamesPerDifficultyLevel, wonGamesPerDifficultyLevel;
        // Reads one played/won pair for each entry of DifficultyLevel.difficultyLevels, with 0 for
        // levels that have never been stored.
        for (int i = 0, n = DifficultyLevel.difficultyLevels.length; i < n; i++) {
            difficultyLevel = DifficultyLevel.difficultyLevels[i];
            numGamesPerDifficultyLevel = singlePlayerPreferences.getInteger(NUM_GAMES_PER_DIFFICULTY_LEVEL + difficultyLevel, 0);
            wonGamesPerDifficultyLevel = singlePlayerPreferences.getInteger(WON_GAMES_PER_DIFFICULTY_LEVEL + difficultyLevel, 0);
            singlePlayerStatistics.setNumGamesPerDifficultyLevel(difficultyLevel, numGamesPerDifficultyLevel);
            singlePlayerStatistics.setWonGamesPerDifficultyLevel(difficultyLevel, wonGamesPerDifficultyLevel);
        }

        singlePlayerStatistics.setNumErrorsSummary(singlePlayerPreferences.getInteger(NUM_ERRORS_SUMMARY, 0));
        // Unlike the other counters, min errors defaults to -1 when nothing is stored.
        singlePlayerStatistics.setMinErrors(singlePlayerPreferences.getInteger(MIN_ERRORS, -1));
        singlePlayerStatistics.setNumBombsUsed(singlePlayerPreferences.getInteger(NUM_BOMBS_USED, 0));
        singlePlayerStatistics.setNumLightBulbsUsed(singlePlayerPreferences.getInteger(NUM_LIGHT_BULBS_USED, 0));
        singlePlayerStatistics.setBestWonInRow(singlePlayerPreferences.getInteger(BEST_WON_IN_ROW, 0));
        singlePlayerStatistics.setCurrentWonInRow(singlePlayerPreferences.getInteger(CURRENT_WON_IN_ROW, 0));

        return singlePlayerStatistics;
    }

    /**
     * Writes every entry of the four maps, whatever ids they hold, then the scalar counters. It
     * flushes once and then pushes the won-all-games count to the database facade.
     */
    public void saveSinglePlayerStatistics(SinglePlayerStatistics singlePlayerStatistics) {

        Map<Integer, Integer> numGamesPerCategory = singlePlayerStatistics.getNumGamesPerCategory();
        for (Map.Entry<Integer, Integer> numGamesPerCategoryEntry : numGamesPerCategory.entrySet()) {
            singlePlayerPreferences.putInteger(NUM_GAMES_PER_CATEGORY + numGamesPerCategoryEntry.getKey(),
                    numGamesPerCategoryEntry.getValue());
        }

        Map<Integer, Integer> wonGamesPerCategory = singlePlayerStatistics.getWonGamesPerCategory();
        for (Map.Entry<Integer, Integer> wonGamesPerCategoryEntry : wonGamesPerCategory.entrySet()) {
            singlePlayerPreferences.putInteger(WON_GAMES_PER_CATEGORY + wonGamesPerCategoryEntry.getKey(),
                    wonGamesPerCategoryEntry.getValue());
        }

        Map<Integer, Integer> numGamesPerDifficultyLevel = singlePlayerStatistics.getNumGamesPerDifficultyLevel();
        for (Map.Entry<Integer, Integer> numGamesPerDifficultyLevelEntry : numGamesPerDifficultyLevel.entrySet()) {
            singlePlayerPreferences.putInteger(NUM_GAMES_PER_DIFFICULTY_LEVEL + numGamesPerDifficultyLevelEntry.getKey(),
                    numGamesPerDifficultyLevelEntry.getValue());
        }

        Map<Integer, Integer> wonGamesPerDifficultyLevel = singlePlayerStatistics.getWonGamesPerDifficultyLevel();
        for (Map.Entry<Integer, Integer> wonGamesPerDifficultyLevelEntry : wonGamesPerDifficultyLevel.entrySet()) {
            singlePlayerPreferences.putInteger(WON_GAMES_PER_DIFFICULTY_LEVEL + wonGamesPerDifficultyLevelEntry.getKey(),
                    wonGamesPerDifficultyLevelEntry.getValue());
        }

        singlePlayerPreferences.putInteger(WON_ALL_GAMES, singlePlayerStatistics.getWonAllGames());
        singlePlayerPreferences.putInteger(NUM_ERRORS_SUMMARY, singlePlayerStatistics.getNumErrorsSummary());
        singlePlayerPreferences.putInteger(MIN_ERRORS, singlePlayerStatistics.getMinErrors());
        singlePlayerPreferences.putInteger(NUM_BOMBS_USED, singlePlayerStatistics.getNumBombsUsed());
        singlePlayerPreferences.putInteger(NUM_LIGHT_BULBS_USED, singlePlayerStatistics.getNumLightBulbsUsed());
        singlePlayerPreferences.putInteger(BEST_WON_IN_ROW, singlePlayerStatistics.getBestWonInRow());
        singlePlayerPreferences.putInteger(CURRENT_WON_IN_ROW, singlePlayerStatistics.getCurrentWonInRow());

        singlePlayerPreferences.flush();

        updateAvailableCategories();
    }

    /**
     * Requires initialize to have set dataBaseFacade and the statistics; calling it earlier
     * dereferences null.
     */
    private void updateAvailableCategories() {
        dataBaseFacade.updateAvailableCategories(singlePlayerStatistics.getWonAllGames());
    }

    /**
     * Active and idle players are stored under separate key groups, so the saved match keeps whose
     * turn it was.
     */
    public void saveTwoPlayersGameState(TwoPlayersGame twoPlayersGame) {
        Player player = twoPlayersGame.getActivePlayer();

        twoPlayersPreferences.putInteger(ACTIVE_PLAYER_NUM, serializePlayerNumber(player.getPlayerNum()));
        twoPlayersPreferences.putString(ACTIVE_PLAYER_NAME, player.getName());
        twoPlayersPreferences.putInteger(ACTIVE_PLAYER_SCORE, player.getScore());
        twoPlayersPreferences.putInteger(ACTIVE_PLAYER_NUM_ROUNDS, player.getNumRounds());

        player = twoPlayersGame.getIdlePlayer();

        twoPlayersPreferences.putInteger(IDLE_PLAYER_NUM, serializePlayerNumber(player.getPlayerNum()));
        twoPlayersPreferences.putString(IDLE_PLAYER_NAME, player.getName());
        twoPlayersPreferences.putInteger(IDLE_PLAYER_SCORE, player.getScore());
        twoPlayersPreferences.putInteger(IDLE_PLAYER_NUM_ROUNDS, player.getNumRounds());

        twoPlayersPreferences.putString(TWO_PLAYERS_PHRASE, twoPlayersGame.getCurrentPhrase());
        twoPlayersPreferences.flush();
    }

    public TwoPlayersGame getTwoPlayersGameState() {
        // An ACTIVE_PLAYER_NUM of -1 means no match was ever saved, so null is returned; a saved
        // number is always 0 or 1, so any stored match is rebuilt.
        if (twoPlayersPreferences.getInteger(ACTIVE_PLAYER_NUM, -1) != -1) {
            Player activePlayer = new Player(deSerializePlayerNumber(twoPlayersPreferences.getInteger(ACTIVE_PLAYER_NUM)),
                    twoPlayersPreferences.getString(ACTIVE_PLAYER_NAME), twoPlayersPreferences.getInteger(ACTIVE_PLAYER_SCORE),
                    twoPlayersPreferences.getInteger(ACTIVE_PLAYER_NUM_ROUNDS));

            Player idlePlayer = new Player(deSerializePlayerNumber(twoPlayersPreferences.getInteger(IDLE_PLAYER_NUM)),
                    twoPlayersPreferences.getString(IDLE_PLAYER_NAME), twoPlayersPreferences.getInteger(IDLE_PLAYER_SCORE),
                    twoPlayersPreferences.getInteger(IDLE_PLAYER_NUM_ROUNDS));

            TwoPlayersGame twoPlayersGame = new TwoPlayersGame(activePlayer, idlePlayer);
            twoPlayersGame.setCurrentPhrase(twoPlayersPreferences.getString(TWO_PLAYERS_PHRASE));

            return twoPlayersGame;
        } else {
            return null;
        }
    }

    public void saveTwoPlayersGameHistory(String history) {
        twoPlayersPreferences.putString(TWO_PLAYERS_HISTORY, history);
        twoPlayersPreferences.flush();
    }

    public String getTwoPlayersGameHistory() {
        return twoPlayersPreferences.getString(TWO_PLAYERS_HISTORY, "");
    }

    /**
     * Returns "" when no history was saved for that game and round.
     */
    public String getOnlineGameHistory(int onlineGameId, int onlineRoundId) {
        String history = onlineGamesPreferences.getString(ROUND_HISTORY + onlineGameId + "_" + onlineRoundId, "");
        return history;
    }

    /**
     * Keeps history for one round per game. For example, if game 12's last round is 3 and round 4
     * is saved, roundHistory_12_3 is removed, the marker becomes 4 and roundHistory_12_4 is
     * written. Saving the same round again removes and rewrites one key, which acts as an
     * overwrite.
     */
    public void saveOnlineGameHistory(int onlineGameId, int onlineRoundId, String history) {
        int lastRoundPerGame = onlineGamesPreferences.getInteger(LAST_ROUND_PER_GAME + onlineGameId, -1);
        if (lastRoundPerGame >= 0) {
            onlineGamesPreferences.remove(ROUND_HISTORY + onlineGameId + "_" + lastRoundPerGame);
        }
        onlineGamesPreferences.putInteger(LAST_ROUND_PER_GAME + onlineGameId, onlineRoundId);
        onlineGamesPreferences.putString(ROUND_HISTORY + onlineGameId + "_" + onlineRoundId, history);
        onlineGamesPreferences.flush();
    }

    /**
     * Shares the per-game marker with the history and phrase saves, so the category removed is the
     * one for whichever round any of those methods saved last, not necessarily the previous
     * category round.
     */
    public void saveSelectedOnlineCategory(int onlineGameId, int onlineRoundId, int categoryId) {
        int lastRoundPerGame = onlineGamesPreferences.getInteger(LAST_ROUND_PER_GAME + onlineGameId, -1);
        if(lastRoundPerGame>=0){
            onlineGamesPreferences.remove(SELECTED_ONLINE_CATEGORY + onlineGameId + "_" + lastRoundPerGame);
        }
        onlineGamesPreferences.putInteger(LAST_ROUND_PER_GAME + onlineGameId, onlineRoundId);
        onlineGamesPreferences.putInteger(SELECTED_ONLINE_CATEGORY + onlineGameId + "_" + onlineRoundId, categoryId);
        onlineGamesPreferences.flush();
    }

    /**
     * Returns -1 when no category was saved for that game and round.
     */
    public int getSelectedOnlineCategory(int onlineGameId, int onlineRoundId) {
        return onlineGamesPreferences.getInteger(SELECTED_ONLINE_CATEGORY + onlineGameId + "_" + onlineRoundId, -1);
    }

    /**
     * Same single-round bookkeeping as the category save, through the shared marker, applied to
     * the serialized phrase ids string.
     */
    public void saveSelectedOnlinePhrases(int onlineGameId, int onlineRoundId, String phrasesIdsSerialized) {
        int lastRoundPerGame = onlineGamesPreferences.getInteger(LAST_ROUND_PER_GAME + onlineGameId, -1);
        if(lastRoundPerGame>=0){
            onlineGamesPreferences.remove(SELECTED_ONLINE_PHRASES + onlineGameId + "_" + lastRoundPerGame);
        }
        onlineGamesPreferences.putInteger(LAST_ROUND_PER_GAME + onlineGameId, onlineRoundId);
        onlineGamesPreferences.putString(SELECTED_ONLINE_PHRASES + onlineGameId + "_" + onlineRoundId, phrasesIdsSerialized);
        onlineGamesPreferences.flush();
    }

    public String getSelectedOnlinePhrases(int onlineGameId, int onlineRoundId) {
        return onlineGamesPreferences.getString(SELECTED_ONLINE_PHRASES + onlineGameId + "_" + onlineRoundId, "");
    }

    /**
     * Removes only the given round's category and phrase keys; the last-round marker and the round
     * history are left as they are.
     */
    public void removeSavedOnlineCategoryAndPhrases(int onlineGameId, int onlineRoundId) {
        onlineGamesPreferences.remove(SELECTED_ONLINE_CATEGORY + onlineGameId + "_" + onlineRoundId);
        onlineGamesPreferences.remove(SELECTED_ONLINE_PHRASES + onlineGameId + "_" + onlineRoundId);
        onlineGamesPreferences.flush();
    }

    /**
     * Expiry is stored in whole seconds and compared with the current milliseconds times 0.001. An
     * image saved at second 1000 with a max age of 60 stores 1060 and is loadable while now is
     * before second 1060. Null, empty or never-saved names return false.
     */
    public boolean canLoadImageFromCache(String fileNameInCache) {
        return fileNameInCache != null && fileNameInCache.length() > 0 && imagesCachePreferences.contains(fileNameInCache) && imagesCachePreferences.getLong(fileNameInCache) > System.currentTimeMillis() * 0.001;
    }

    public void saveCachedImage(String fileNameInCache, long cacheTimeInSeconds) {
        Gdx.app.log("LocalStorageFacade", "saveCachedImage(), name: " + fileNameInCache + ", maxAge: " + cacheTimeInSeconds);
        Gdx.app.log("LocalStorageFacade", "saveCachedImage(), cachedImages: " + cachedImages);
        // Skips null names, a name equal to the list key (its expiry would overwrite the stored
        // list), and non-positive ages.
        if (fileNameInCache != null && !fileNameInCache.equals(CACHED_IMAGES_LIST) && cacheTimeInSeconds > 0) {
            if (!cachedImages.contains(fileNameInCache)) {
                cachedImages.add(fileNameInCache);
                imagesCachePreferences.putString(CACHED_IMAGES_LIST, serialize(cachedImages));
            }
            // A name that is already listed only has its expiry moved forward; the stored list is
            // rewritten only when a new name is added.
            imagesCachePreferences.putLong(fileNameInCache, System.currentTimeMillis() / 1000 + cacheTimeInSeconds);
            imagesCachePreferences.flush();
        }
    }

    /**
     * Checks every listed image with canLoadImageFromCache. Expired or never-timestamped names are
     * collected, their expiry entries are removed, and they are dropped from the list. The list is
     * rewritten and flushed only if at least one name expired.
     */
    public List<String> getExpiredCachedImagesAndClearCache() {
        Gdx.app.log("LocalStorageFacade", "getExpiredCachedImagesAndClearCache(), cachedImages: " + cachedImages);
        final List<String> expiredCachedImages = new ArrayList<String>();
        for (Iterator<String> iterator = cachedImages.iterator(); iterator.hasNext(); ) {
            String cachedImage = iterator.next();
            if (cachedImage != null && !canLoadImageFromCache(cachedImage)) {
                expiredCachedImages.add(cachedImage);
                imagesCachePreferences.remove(cachedImage);
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking cachedImages.
                iterator.remove();
            }
        }
        if (expiredCachedImages.size() > 0) {
            imagesCachePreferences.putString(CACHED_IMAGES_LIST, serialize(cachedImages));
            imagesCachePreferences.flush();
        }
        return expiredCachedImages;
    }

    /**
     * Joins items with commas and trims the trailing one, so [3,5,8] becomes "3,5,8" and an empty
     * list becomes "".
     */
    private String serialize(List<?> list) {
        final StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0, n = list.size(); i < n; i++) {
            stringBuilder.append(list.get(i));
            stringBuilder.append(",");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * An empty string gives an empty list; any part that is not an integer makes Integer.valueOf
     * throw NumberFormatException.
     */
    private List<Integer> deSerializeIntegersList(String listString) {
        final ArrayList<Integer> result = new ArrayList<Integer>();
        if (listString.length() != 0) {
            String[] integers = listString.split(",");
            for (int i = 0, n = integers.length; i < n; i++) {
                result.add(Integer.valueOf(integers[i]));
            }
        }
        return result;
    }

    /**
     * The empty case is handled separately because "".split(",") yields one empty element; the
     * result is a mutable ArrayList so saveCachedImage can add to it.
     */
    private ArrayList<String> deSerializeStringsList(String listString) {
        return listString.length() > 0 ? new ArrayList<String>(Arrays.asList(listString.split(","))) : new ArrayList<String>();
    }

    /**
     * FIRST is stored as 0 and any other player number as 1.
     */
    private int serializePlayerNumber(Player.PlayerNumber playerNumber) {
        return (playerNumber == Player.PlayerNumber.FIRST) ? 0 : 1;
    }

    /**
     * Only 0 maps back to FIRST; every other value becomes SECOND.
     */
    private Player.PlayerNumber deSerializePlayerNumber(int number) {
        return (number == 0) ? Player.PlayerNumber.FIRST : Player.PlayerNumber.SECOND;
    }

    /**
     * Before initialize creates the statistics, returns the count read at construction or last set
     * by setWonAllGames.
     */
    public int getWonAllGames() {
        return singlePlayerStatistics == null ? initWonAllGames : singlePlayerStatistics.getWonAllGames();
    }

    /**
     * Caps the value at the last category's unlock threshold; for example, with thresholds ending
     * at 50, a request of 70 stores 50. Reading categories requires initialize to have run.
     * Without statistics the count is written directly; otherwise the full statistics are saved,
     * which also updates the available categories.
     */
    public void setWonAllGames(int wonAllGames) {
        wonAllGames = Math.min(wonAllGames, gameConfiguration.getCategoriesUnlocks()[categories.size()-1]);

        if (singlePlayerStatistics == null) {
            singlePlayerPreferences.putInteger(WON_ALL_GAMES, wonAllGames);
            singlePlayerPreferences.flush();
            initWonAllGames = wonAllGames;
        } else {
            singlePlayerStatistics.setWonAllGames(wonAllGames);
            saveSinglePlayerStatistics(singlePlayerStatistics);
        }
    }

    /**
     * A single slot: each call replaces the previously stored exception text.
     */
    public void saveException(String exceptionString) {
        settingsPreferences.putString("exception", exceptionString);
        settingsPreferences.flush();
    }

    public String getException() {
        return settingsPreferences.getString("exception");
    }
}
