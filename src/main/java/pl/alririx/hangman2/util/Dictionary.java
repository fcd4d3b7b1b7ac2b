/*
 * Turns fixed lookup keys into text from a libGDX I18NBundle. The nested classes hold only string
 * constants, grouped by where the text appears: game modes, difficulty names, errors, labels,
 * buttons and popups. Each key starts with its group's prefix. A Dictionary instance wraps the one
 * bundle given at construction and keeps no other state. Callers pass a constant to get for plain
 * text, or to format when the text has placeholders to fill. Nothing here checks that a key
 * exists, so each constant must match an entry in the loaded bundle files.
 */
package pl.alririx.hangman2.util;

import com.badlogic.gdx.utils.I18NBundle;

public class Dictionary {
	/**
	 * Keys for the names of the game modes. Each value is the group prefix, an underscore and a
	 * camel-case name, and that exact string is what the bundle is searched for. Renaming a
	 * constant does not affect lookup, but changing its value needs the same change in every
	 * bundle file.
	 */
	public static class Game {
		public final static String ONLINE			= "game_online";
		public final static String SINGLE_PLAYER	= "game_singlePlayer";
		public final static String STATISTICS		= "game_statistics";
		public final static String TWO_PLAYERS		= "game_twoPlayers";
	}

	/**
	 * Keys for difficulty names. They are listed alphabetically, not from easiest to hardest, so
	 * their order here says nothing about the levels.
	 */
	public static class Difficulty {
		public final static String EASY			= "difficulty_easy";
		public final static String HARD			= "difficulty_hard";
		public final static String NIGHTMARE	= "difficulty_nightmare";
		public final static String NORMAL		= "difficulty_normal";
	}

	/**
	 * Keys for error texts. Some form a title and message pair, such as the logged-out and
	 * random-game-exists entries. ERROR_TITLE is a general heading with no matching message key in
	 * this group.
	 */
	public static class Error {
		public final static String DATA_LOADING_FAILED						= "error_dataLoadingFailed";
		public final static String ERROR_TITLE								= "error_errorTitle";
		public final static String GAME_ALREADY_EXISTS						= "error_gameAlreadyExists";
		public final static String GAME_LOADING_FAILED						= "error_gameLoadingFailed";
		public final static String LOGGED_OUT								= "error_loggedOut";
		public final static String LOGGED_OUT_TITLE							= "error_loggedOutTitle";
        public final static String LOGIN_FAILED								= "error_loginFailed";
		public final static String PHRASE_ALREADY_SELECTED					= "error_phraseAlreadySelected";
		public final static String RANDOM_GAME_ALREADY_EXISTS_MESSAGE		= "error_randomGameAlreadyExistsMessage";
		public final static String RANDOM_GAME_ALREADY_EXISTS_TITLE			= "error_randomGameAlreadyExistsTitle";
		public final static String REMOVE_GAME_FAILED						= "error_removeGameFailed";
		public final static String SELECT_PHRASE_FAILED						= "error_selectPhraseFailed";
		public final static String SERVER_CONNECTION_FAILED					= "error_serverConnectionFailed";
	}

	/**
	 * Keys for static labels. NEW_GAME, REMOVED_GAMES and REMOVE_ACCOUNT also appear in Button,
	 * but they map to different keys, so a label and a button with the same constant name can
	 * carry different wording.
	 */
	public static class Label {
		public final static String CATEGORIES							= "label_categories";
		public final static String CHOOSE_CATEGORY						= "label_chooseCategory";
		public final static String CHOOSE_PHRASE						= "label_choosePhrase";
		public final static String CONTINUE_GAME						= "label_continueGame";
		public final static String CREDITS								= "label_credits";
		public final static String DESIGN								= "label_design";
		public final static String ENTER_OR								= "label_enterOr";
		public final static String ENTER_PHRASE_FOR						= "label_enterPhraseFor";
		public final static String ENTER_PHRASE_FOR_OPPONENT			= "label_enterPhraseForOpponent";
		public final static String FACEBOOK								= "label_facebook";
		public final static String FRIENDS_LOGGED						= "label_friendsLogged";
		public final static String FRIENDS_PLAYING						= "label_friendsPlaying";
		public final static String GENERAL								= "label_general";
		public final static String GOOGLE_PLAY                          = "label_googlePlay";
		public final static String GRAPHICS								= "label_graphics";
		public final static String MAX_CHARACTERS						= "label_maxCharacters";
		public final static String NEW_GAME								= "label_newGame";
		public final static String NOTIFICATION							= "label_notification";
		/**
		 * This value has an underscore inside the name part, unlike its neighbours; the bundle
		 * entry must be spelled exactly this way for the lookup to succeed.
		 */
		public final static String NOTIFICATION_SOUND					= "label_notification_sound";
		public final static String NO_ACTIVE_FRIENDS                    = "label_noActiveFriends";
		public final static String NO_CLOSED_GAMES						= "label_noClosedGames";
		public final static String NO_GAMES								= "label_noGames";
		public final static String NO_SEARCH_RESULTS                    = "label_noSearchResults";
		public final static String OPTIONS								= "label_options";
		public final static String PLAYER								= "label_player";
		public final static String PROGRAMMING							= "label_programming";
		public final static String RANDOM_GAME_WAITING_FOR_OPPONENT		= "label_randomGameWaitingForOpponent";
		public final static String REMOVED_GAMES						= "label_removedGames";
		public final static String REMOVE_ACCOUNT						= "label_removeAccount";
		public final static String SEARCH								= "label_search";
		public final static String SELECT_FRIEND						= "label_selectFriend";
		public final static String SOUND								= "label_sound";
		public final static String WAITING_FOR_RESPONSE					= "label_waitingForResponse";
		public final static String WHO_IS_GOING_TO_HANG					= "label_whoIsGoingToHang";
		public final static String YOUR_GAMES							= "label_yourGames";
		public final static String YOUR_TURN							= "label_yourTurn";
	}

	/**
	 * Keys for button captions. The button_ prefix keeps them apart from the same-named Label keys
	 * in the bundle.
	 */
	public static class Button {
		public final static String ALL				= "button_all";
		public final static String DRAW				= "button_draw";
		public final static String INVITE			= "button_invite";
		public final static String LOGIN			= "button_login";
		public final static String LOGOUT			= "button_logout";
		public final static String NEW_GAME			= "button_newGame";
		public final static String REMOVED_GAMES	= "button_removedGames";
		public final static String REMOVE_ACCOUNT	= "button_removeAccount";
		public final static String RESET			= "button_reset";
		public final static String SHOW				= "button_show";
	}

	/**
	 * Keys for popup text. Most popups pair a _TITLE key for the heading with a _MESSAGE or
	 * _DESCRIPTION key for the body. The STATISTICS_ keys name single lines rather than pairs. Any
	 * key whose bundle text has placeholders must be read through format.
	 */
	public static class Popup {
		public final static String CONFIRM_ASK_FOR_PERMISSIONS_MESSAGE		= "popup_confirmAskForPermissionsMessage";
		public final static String CONFIRM_GAME_RESTORE_MESSAGE				= "popup_confirmGameRestoreMessage";
		public final static String CONFIRM_NO_PERMISSIONS_TITLE				= "popup_confirmNoPermissionsTitle";
		public final static String CONFIRM_QUIT_MESSAGE						= "popup_confirmQuitMessage";
		public final static String CONFIRM_REMOVE_ACCOUNT_MESSAGE			= "popup_confirmRemoveAccountMessage";
		public final static String CONFIRM_REMOVE_ACCOUNT_TITLE				= "popup_confirmRemoveAccountTitle";
		public final static String CONFIRM_REMOVE_GAME_MESSAGE				= "popup_confirmRemoveGameMessage";
		public final static String CONFIRM_REMOVE_RANDOM_GAME_MESSAGE		= "popup_confirmRemoveRandomGameMessage";
		public final static String CONFIRM_REMOVE_RANDOM_GAME_TITLE			= "popup_confirmRemoveRandomGameTitle";
		public final static String CONFIRM_STATISTICS_RESET_MESSAGE			= "popup_confirmStatisticsResetMessage";
		public final static String CONFIRM_STATISTICS_RESET_TITLE			= "popup_confirmStatisticsResetTitle";
		/**
		 * The four difficulty description keys match the Difficulty name keys one to one: easy,
		 * hard, nightmare and normal.
		 */
		public final static String DIFFICULTY_EASY_DESCRIPTION				= "popup_difficultyEasyDescription";
		public final static String DIFFICULTY_HARD_DESCRIPTION				= "popup_difficultyHardDescription";
		public final static String DIFFICULTY_NIGHTMARE_DESCRIPTION			= "popup_difficultyNightmareDescription";
		public final static String DIFFICULTY_NORMAL_DESCRIPTION			= "popup_difficultyNormalDescription";
		public final static String DIFFICULTY_TITLE							= "popup_difficultyTitle";
		public final static String GAME_INFO_TITLE							= "popup_gameInfoTitle";
		public final static String INFO_CATEGORY_LOCKED_MESSAGE				= "popup_infoCategoryLockedMessage";
		public final static String INFO_CATEGORY_LOCKED_TITLE				= "popup_infoCategoryLockedTitle";
		public final static String INFO_CATEGORY_UNLOCKED_MESSAGE			= "popup_infoCategoryUnlockedMessage";
		public final static String INFO_GAME_WITH_FRIEND_EXISTS_MESSAGE		= "popup_infoGameWithFriendExistsMessage";
		public final static String INFO_NO_PERMISSIONS_MESSAGE				= "popup_infoNoPermissionsMessage";
		public final static String INFO_UNLOCKING_CATEGORIES_MESSAGE		= "popup_infoUnlockingCategoriesMessage";
		public final static String INFO_UNLOCKING_CATEGORIES_TITLE			= "popup_infoUnlockingCategoriesTitle";
        public final static String LOGIN_CHOOSER_MESSAGE					= "popup_loginChooserMessage";
        public final static String LOGIN_MESSAGE							= "popup_loginMessage";
        public final static String LOGIN_TITLE								= "popup_loginTitle";
		public final static String NEW_GAME_FRIEND							= "popup_newGameFriend";
		public final static String NEW_GAME_FRIEND_DESCRIPTION				= "popup_newGameFriendDescription";
		public final static String NEW_GAME_RANDOM							= "popup_newGameRandom";
		public final static String NEW_GAME_RANDOM_DESCRIPTION				= "popup_newGameRandomDescription";
		public final static String NEW_GAME_TITLE							= "popup_newGameTitle";
		public final static String ONLINE_LOST_DESCRIPTION					= "popup_onlineLostDescription";
		public final static String ONLINE_LOST_TITLE						= "popup_onlineLostTitle";
		public final static String ONLINE_WON_DESCRIPTION					= "popup_onlineWonDescription";
		public final static String ONLINE_WON_TITLE							= "popup_onlineWonTitle";
		public final static String OPPONENT_ROUND_LOST						= "popup_opponentRoundLost";
		public final static String OPPONENT_ROUND_WON						= "popup_opponentRoundWon";
		public final static String PAUSE_TITLE								= "popup_pauseTitle";
		public final static String REMOVE_ACCOUNT_TITLE						= "popup_removeAccountTitle";
		public final static String SINGLE_PLAYER_LOST_DESCRIPTION			= "popup_singlePlayerLostDescription";
		public final static String SINGLE_PLAYER_LOST_TITLE					= "popup_singlePlayerLostTitle";
		public final static String SINGLE_PLAYER_WON_DESCRIPTION			= "popup_singlePlayerWonDescription";
		public final static String SINGLE_PLAYER_WON_TITLE					= "popup_singlePlayerWonTitle";
		public final static String STATISTICS_AVERAGE_ERRORS				= "popup_statisticsAverageErrors";
		public final static String STATISTICS_BEST_WON_IN_ROW				= "popup_statisticsBestWonInRow";
		public final static String STATISTICS_MIN_ERRORS					= "popup_statisticsMinErrors";
		public final static String STATISTICS_MOST_FREQUENT_CATEGORY		= "popup_statisticsMostFrequentCategory";
		public final static String STATISTICS_NUM_GAMES						= "popup_statisticsNumGames";
		public final static String STATISTICS_NUM_WON_GAMES					= "popup_statisticsNumWonGames";
		public final static String STATISTICS_TITLE							= "popup_statisticsTitle";
		public final static String STATISTICS_WON_IN_ROW					= "popup_statisticsWonInRow";
		public final static String STATISTICS_WON_PERCENT					= "popup_statisticsWonPercent";
		public final static String TWO_PLAYERS_LOST_DESCRIPTION				= "popup_twoPlayersLostDescription";
		public final static String TWO_PLAYERS_LOST_TITLE					= "popup_twoPlayersLostTitle";
		public final static String TWO_PLAYERS_WON_DESCRIPTION				= "popup_twoPlayersWonDescription";
		public final static String TWO_PLAYERS_WON_TITLE					= "popup_twoPlayersWonTitle";
	}

	/**
	 * The only source of text. Every lookup goes straight to it, so showing another language means
	 * building a new Dictionary around a bundle loaded for that locale.
	 */
	private final I18NBundle bundle;

	/**
	 * Stores the bundle as given without a null check, so a null bundle only fails later, on the
	 * first get or format call.
	 */
	public Dictionary(I18NBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Returns the bundle text for key with its placeholders replaced by args in order, using
	 * I18NBundle formatting. For example, if the bundle text for a key were "Won {0} of {1}",
	 * format(key, 3, 10) would return "Won 3 of 10".
	 */
	public String format(String key, Object... args) {
		return bundle.format(key, args);
	}

	/**
	 * Returns the bundle text for key as stored, with no placeholder substitution. libGDX throws
	 * MissingResourceException when the key is not in the bundle.
	 */
	public String get(String key) {
		return bundle.get(key);
	}
}
