/*
 * Collects the string keys for images and buttons in two nested classes, so callers such as
 * PopUpFactory look up images by a shared constant instead of a literal. All values are
 * compile-time constants, so they are copied into the classes that use them, and those classes
 * must be recompiled after a value changes. Lookup uses the value, which often differs from the
 * constant's name.
 */
package pl.alririx.hangman2.facade;

public class Asset {

    public static class Image {

        /**
         * These keys carry a folder segment, unlike the other Image keys, which are bare names.
         */
        public static final String STAIN_1 = "background/stain1";
        public static final String STAIN_2 = "background/stain2";
        public static final String STAIN_3 = "background/stain3";
        public static final String STAIN_4 = "background/stain4";
        public static final String STAIN_5 = "background/stain5";

        public static final String FACEBOOK_IMAGE_PRELOADER = "facebook_image_preloader";

        public static final String LOADING_SPIN = "loading_spin";
        public static final String LOADING_STAIN = "loading_stain";

        public static final String LOGO = "logo";
        public static final String EMPTY_IMAGE = "empty_image";

        /**
         * PopUpFactory measures this image's preferred width to derive the default width of its
         * info, confirmation, image and opponent-round popups.
         */
        public static final String POP_UP_DASHED_LINE = "line_dashed_popup";
        public static final String FOURS_POPUP = "fours_autoad";
        /**
         * ERROR_ICON heads the connection-error and login-failed popups; CONNECTION_ERROR_ICON
         * heads the logged-out popup.
         */
        public static final String ERROR_ICON = "error_icon";
        public static final String CONNECTION_ERROR_ICON = "error_internet_icon";
        public static final String RANDOM_USER_ICON = "random_icon";
        public static final String USER_IMAGE_REMOVED = "google_image_removed";
        public static final String RANDOM_GAME_POPUP_ICON = "random_pop_up_icon";

        public static final String TRASH_CAN = "cancel_game_confirmation";

        public static final String PADLOCK = "new_category_locked";
        /**
         * Shown in the popup that explains how categories get unlocked.
         */
        public static final String PADLOCK_OPENED = "new_category_unlocked";

        public static final String GAME_LOST = "game_lost";
        public static final String GAME_WON = "game_won";

        public static final String ONLINE_PHRASE_BACKGROUND = "phrase_highlight";
        public static final String ONLINE_PHRASE_BACKGROUND_PRESSED = "phrase_highlight_down";

        public static final String ONLINE_CATEGORY_LOCKED_BACKGROUND = "on_line_locked_category_higlight";
        public static final String ONLINE_CATEGORY_LOCKED_BACKGROUND_PRESSED = "on_line_locked_category_higlight_down";
        public static final String ONLINE_CATEGORY_PADLOCK_ICON = "on_line_category_lock_icon";

        public static final String ONLINE_GAME_BACKGROUND = "on_line_menu_highlight";
        public static final String ONLINE_GAME_BACKGROUND_PRESSED = "on_line_menu_highlight_down";
        public static final String ONLINE_RESTORE_ICON = "on_line_restore_icon";
    }

    /**
     * Each button key is built as PREFIX followed by a fixed name, so changing PREFIX renames
     * every button key at once.
     */
    public static class Button {

        /**
         * Being a constant itself, PREFIX keeps every concatenation below a compile-time constant
         * too.
         */
        private static final String PREFIX = "";

        public static final String PLAY = PREFIX + "small_play_button";
        public static final String CANCEL = PREFIX + "small_cancel_button";
        public static final String NEXT = PREFIX + "small_next_button";
        public static final String PAUSE = PREFIX + "small_pause_button";
        public static final String BACK = PREFIX + "small_back_button";
        public static final String BACK_TO_MENU = PREFIX + "small_menu_button";
        public static final String SOUND_OFF = PREFIX + "sound_off";
        public static final String SOUND_ON = PREFIX + "sound_on";
        public static final String CLOSE_ONLINE_GAME = PREFIX + "on_line_menu_cancel_button";
        public static final String RESTORE_ONLINE_GAME = PREFIX + "on_line_restore_button";

        public static final String CREDITS = PREFIX + "menu_credits_button";
        public static final String OPTIONS = PREFIX + "menu_options_button";
        public static final String CROSS_PROMOTION = PREFIX + "menu_missiles_button";
        public static final String RATE = PREFIX + "menu_rate_button";
        public static final String FACEBOOK = PREFIX + "menu_facebook_button";
        public static final String SEARCH_BUTTON = PREFIX + "search_icon";

        public static final String BLUE = PREFIX + "button_blue";
        public static final String GREEN = PREFIX + "button_green";
        public static final String PINK = PREFIX + "button_pink";
        public static final String PINK_SMALL = PREFIX + "button_pink_small";

        public static final String OFF = PREFIX + "off_button";
        public static final String ON = PREFIX + "on_button";

        public static final String REFRESH = PREFIX + "refresh_button";

        public static final String INVITE = PREFIX + "invite_button";
    }
}
