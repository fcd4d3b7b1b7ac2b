/*
 * Builds and runs a scrollable options screen on a libGDX scene2d UI. It has a sound toggle, a
 * button that opens single-player statistics, and an online section whose rows change with the
 * login state. One shared click listener routes each click by actor identity. The handlers write
 * settings to local storage, open pop-ups, or start asynchronous login, logout and notification
 * requests. The login chain can initialize the service, log in to Facebook or Google Play, then
 * log in to the game server, and most callbacks return to the render thread through
 * Gdx.app.postRunnable. Successful server logins and every logout path call onLoginChanged, which
 * refills the placeholder stacks from the current service state; onShow calls configureOptions and
 * onLoginChanged so each display starts from stored state.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.controller.net.FacebookService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.model.SinglePlayerStatistics;
import pl.alririx.hangman2.model.online.ActiveFriend;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.StatisticsPopUp;

/**
 * Inherits rootTable, stainContainer, coreFacade, showPopUp, hidePopUp and the stain positioning
 * hook from Screen, and fills them in the constructor and overrides.
 */
public class OptionsScreen extends Screen {

    /**
     * Written by login before any asynchronous work starts. It is read later inside
     * initializeService's success callback, which has no other record of which provider the user
     * tapped, to pick between loginToFacebook and loginToGooglePlay.
     */
    private boolean loginByFacebook;

    /**
     * Stays null until the statistics button is first clicked; after that the same pop-up instance
     * is reused and only its data is refreshed.
     */
    private StatisticsPopUp statisticsPopUp;

    private final ComponentFactory componentFactory;
    private final Dictionary dictionary;
    private final LocalStorageFacade localStorageFacade;
    /**
     * Kept as a field, unlike most labels, because configureOptions sets its checked state again
     * on every onShow.
     */
    private final ResizeTextButton soundButton;

    /**
     * These four stacks are fixed slots inside optionsTable. onLoginChanged clears and refills
     * them, so online rows can appear and disappear without rebuilding the table. An emptied stack
     * simply shows nothing in its row.
     */
    private final Stack loginStack;
    private final Stack removeAccountStack;
    private final Stack notificationStack;
    private final Stack notificationSoundStack;
    /**
     * Built once in the constructor; onLoginChanged puts exactly one of loggedOutTable or
     * loggedInTable into loginStack at a time.
     */
    private final Table loggedOutTable;
    private final Actor facebookLoginButton;
    private final Label googlePlayLoginButton;
    private final Table loggedInTable;
    /**
     * The placeholder avatar. onLoginChanged adds it back into loginImageStack each time, so an
     * earlier profile picture does not stay after a logout or account change. A successful
     * loadImage replaces it.
     */
    private final Image facebookImagePreloader;
    private final Stack loginImageStack;
    private final Label nameLabel;
    private final Label logoutButton;
    private final Table notificationTable;
    private final Label notificationLabel;
    private final ResizeTextButton notificationButton;
    private final Table notificationSoundTable;
    private final Label notificationSoundLabel;
    private final ResizeTextButton notificationSoundButton;
    private final Table removeAccountTable;
    private final Image stain2;

    public OptionsScreen(final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(coreFacade);

        this.componentFactory = componentFactory;
        dictionary = coreFacade.getDictionary();
        localStorageFacade = coreFacade.getLocalStorageFacade();
        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();
        // The bottom inset adds the ad height to the base 30-unit dimension, so the back button
        // row sits above the space the helper reports for ads.
        float rootTableBottomPadding = screenSizeHelper.getDimension(30) + screenSizeHelper.getAdHeight();
        float rootTableTopPadding = screenSizeHelper.getDimension(50);
        float rootTableSidePadding = screenSizeHelper.getRootSidePadding();
        float padding = screenSizeHelper.getDimension(30);
        float namesPadding = screenSizeHelper.getDimension(15);
        float optionsTableLeftPadding = screenSizeHelper.getDimension(5);
        float optionsTableTopPadding = screenSizeHelper.getDimension(50);
        float loginPadding = screenSizeHelper.getDimension(5);
        float subtitleLineSpace = screenSizeHelper.getDimension(10);

        // Option rows use two columns, with the name on the left and the control on the right;
        // titles, subtitles and the online stacks span both columns through colspan.
        int numColumns = 2;

        // Each visible text comes from the dictionary by key; titles and subtitles are upper-cased
        // after lookup.
        Label titleLabel = componentFactory.createBigLabel(dictionary.get("label_options").toUpperCase(), Colors.black);

        rootTable.add(titleLabel).left().colspan(numColumns);
        rootTable.row();

        Table optionsTable = new Table();
        optionsTable.padTop(optionsTableTopPadding);
        optionsTable.top();

        // Each section subtitle is a small coloured label followed by a dashed line whose cell
        // expands and fills horizontally, so the line stretches across the rest of the row width.
        Table subtitleTable = new Table();
        subtitleTable.add(componentFactory.createSmallLabel(dictionary.get("label_general").toUpperCase(), Colors.turquoise)).padRight(subtitleLineSpace);
        subtitleTable.add(componentFactory.createResizeableDashedLine(Align.right)).expand(true, false).fill(true, false).center();
        optionsTable.add(subtitleTable).expand(true, false).fill().colspan(numColumns);
        optionsTable.row();

        soundButton = componentFactory.createToggleButton("sound_on", "sound_off");
        optionsTable.add(componentFactory.createWrittenLabel(dictionary.get("label_sound"), Colors.black)).left().padBottom(namesPadding);
        optionsTable.add(soundButton).right().padRight(namesPadding);
        optionsTable.row();

        Table singlePlayerSubtitleTable = new Table();
        singlePlayerSubtitleTable.add(componentFactory.createSmallLabel(dictionary.get("game_singlePlayer").toUpperCase(), Colors.green)).padRight(subtitleLineSpace);
        singlePlayerSubtitleTable.add(componentFactory.createResizeableDashedLine(Align.right)).expand(true, false).fill(true, false).center();
        optionsTable.add(singlePlayerSubtitleTable).padBottom(padding).expand(true, false).fill().colspan(numColumns);
        optionsTable.row();

        // This label acts as the statistics button; the shared click listener matches it by
        // identity and calls showStatisticsPopUp.
        Label statisticsLabel = componentFactory.createWrittenLabel(dictionary.get("button_show"), Colors.black);
        optionsTable.add(componentFactory.createWrittenLabel(dictionary.get("game_statistics"), Colors.black)).left().padBottom(padding);
        optionsTable.add(statisticsLabel).right().padBottom(padding).padRight(namesPadding);
        optionsTable.row();

        Table onlineSubtitleTable = new Table();
        onlineSubtitleTable.add(componentFactory.createSmallLabel(dictionary.get("game_online").toUpperCase(), Colors.pink)).padRight(subtitleLineSpace);
        onlineSubtitleTable.add(componentFactory.createResizeableDashedLine(Align.right)).expand(true, false).fill(true, false).center();
        optionsTable.add(onlineSubtitleTable).expand(true, false).fill().colspan(numColumns);
        optionsTable.row();

        loginStack = new Stack();
        removeAccountStack = new Stack();
        notificationStack = new Stack();
        notificationSoundStack = new Stack();

        // Logged-out layout: a Facebook row with a login label-button, and a Google Play row under
        // the availability check below.
        loggedOutTable = new Table();
        facebookLoginButton = componentFactory.createWrittenLabel(dictionary.get("button_login"), Colors.black);
        googlePlayLoginButton = componentFactory.createWrittenLabel(dictionary.get("button_login"), Colors.black);
        loggedOutTable.add(componentFactory.createWrittenLabel(dictionary.get("label_facebook"), Colors.black)).left().pad(loginPadding).expand(true, false);
        loggedOutTable.add(facebookLoginButton).right().padTop(loginPadding).padBottom(loginPadding).padRight(namesPadding);

        // The Google Play row is only added when the service reports itself available.
        // googlePlayLoginButton is still created and gets the listener further down, but if it is
        // never added to the table it is not on the stage and cannot be clicked.
        if (coreFacade.getGooglePlayService().isAvailable()) {
            loggedOutTable.row().padTop(loginPadding);
            loggedOutTable.add(componentFactory.createWrittenLabel(dictionary.get("label_googlePlay"), Colors.black)).left().pad(loginPadding).expand(true, false);
            loggedOutTable.add(googlePlayLoginButton).right().padTop(loginPadding).padBottom(loginPadding).padRight(namesPadding);
        }

        loggedInTable = new Table();
        loggedInTable.setBackground(componentFactory.createFrequentTextureDrawable("on_line_menu_highlight"));

        facebookImagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");
        loginImageStack = new Stack();
        loginImageStack.add(facebookImagePreloader);
        // The initial text is replaced through setText in onLoginChanged before loggedInTable is
        // put into loginStack. Ellipsis truncates long account names instead of widening the row.
        nameLabel = componentFactory.createWrittenLabel("PRZYKŁADOWE IMIE", Colors.black);
        nameLabel.setEllipsis(true);
        logoutButton = componentFactory.createWrittenLabel(dictionary.get("button_logout"), Colors.black);

        // The avatar cell is a square whose side is the preloader image's preferred width, padded
        // on all sides by twice loginPadding. The loaded profile image later goes into the same
        // stack, so it occupies this cell.
        loggedInTable.add(loginImageStack).size(facebookImagePreloader.getPrefWidth()).pad(2 * loginPadding);
        loggedInTable.add(nameLabel).left().pad(loginPadding).expand(true, false);
        loggedInTable.add(logoutButton).right().padTop(loginPadding).padBottom(loginPadding).padRight(namesPadding);

        // loginStack sits directly under the online subtitle and above the notification rows, so
        // both login layouts appear in the same place.
        optionsTable.add(loginStack).padTop(padding).padBottom(padding).expand(true, false).fill().colspan(numColumns);
        optionsTable.row();

        // The notification rows are built here but only inserted into their stacks by
        // onLoginChanged, for a logged-in user and when the configuration makes them visible.
        notificationTable = new Table();
        notificationLabel = componentFactory.createWrittenLabel(dictionary.get("label_notification"), Colors.black);
        notificationButton = componentFactory.createToggleButton("on_button", "off_button");
        notificationTable.add(notificationLabel).left().padBottom(padding).expand(true, false);
        notificationTable.add(notificationButton).right().padRight(namesPadding);
        notificationTable.row();

        notificationSoundTable = new Table();
        notificationSoundLabel = componentFactory.createWrittenLabel(dictionary.get("label_notification_sound"), Colors.black);
        notificationSoundButton = componentFactory.createToggleButton("on_button", "off_button");
        notificationSoundTable.add(notificationSoundLabel).left().padBottom(padding).expand(true, false);
        notificationSoundTable.add(notificationSoundButton).right().padRight(namesPadding);
        notificationSoundTable.row();

        optionsTable.add(notificationStack).expand(true, false).fill().colspan(numColumns);
        optionsTable.row();
        optionsTable.add(notificationSoundStack).expand(true, false).fill().colspan(numColumns);
        optionsTable.row();

        // The remove-account row is added to removeAccountStack only in the Google Play branch of
        // onLoginChanged.
        removeAccountTable = new Table();
        removeAccountTable.padBottom(padding);
        Label removeAccountButton = componentFactory.createWrittenLabel(dictionary.get("button_removeAccount"), Colors.black);
        removeAccountTable.add(componentFactory.createWrittenLabel(dictionary.get("label_removeAccount"), Colors.black)).left().pad(loginPadding).expand(true, false);
        removeAccountTable.add(removeAccountButton).right().padTop(loginPadding).padBottom(loginPadding).padRight(namesPadding);

        optionsTable.add(removeAccountStack).expand(true, false).fill().colspan(numColumns);
        optionsTable.row();

        Stack scrollStack = new Stack();
        // optionsTable is wrapped in a ScrollPane, so the rows scroll when they are taller than
        // the space left. The root cell expands and fills between the title and the back button.
        final ScrollPane scrollPane = new ScrollPane(optionsTable);
        scrollStack.add(scrollPane);
        rootTable.add(scrollStack).expand().fill().padLeft(optionsTableLeftPadding);
        rootTable.row();

        ResizeTextButton backButton = componentFactory.createFrequentButton("small_back_button");
        rootTable.add(backButton).left();

        // The right inset subtracts namesPadding because every right-aligned control cell already
        // adds padRight(namesPadding). With a side padding of 40 and namesPadding of 15, for
        // example, the root gets 25 and each control ends 25 + 15 = 40 from the edge, matching the
        // left side.
        rootTable.padLeft(rootTableSidePadding).padRight(rootTableSidePadding - namesPadding).padTop(rootTableTopPadding).padBottom(rootTableBottomPadding);

        // One listener instance is shared by every interactive actor. getListenerActor returns the
        // actor the listener is attached to, not the child that was hit, so comparing it by
        // reference picks the branch even when the touch lands on a button's inner label.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Actor actor = event.getListenerActor();
                if (actor == soundButton) {
                    // The sound controller's enabled flag mirrors the toggle's checked state at
                    // the moment of the click.
                    coreFacade.getSoundController().setEnabled(soundButton.isChecked());
                } else if (actor == statisticsLabel) {
                    showStatisticsPopUp();
                } else if (actor == notificationButton) {
                    // This toggle goes through notificationChanged because, unlike the sound
                    // toggles, it also registers or removes the device on the server.
                    notificationChanged();
                } else if (actor == notificationSoundButton) {
                    // The notification sound choice is only stored locally and saved at once; no
                    // server request follows.
                    localStorageFacade.getSettings().setNotificationSoundEnabled(notificationSoundButton.isChecked());
                    localStorageFacade.saveSettings();
                } else if (actor == facebookLoginButton) {
                    login(true);
                } else if (actor == googlePlayLoginButton) {
                    login(false);
                } else if (actor == logoutButton) {
                    // If both providers report being logged in, Facebook is logged out first and
                    // Google Play is left as it is.
                    if (coreFacade.getFacebookService().isLoggedIn()) {
                        logoutFromFacebook();
                    } else if (coreFacade.getGooglePlayService().isLoggedIn()) {
                        logoutFromGooglePlay();
                    }
                } else if (actor == removeAccountButton) {
                    removeAccount();
                } else if (actor == backButton) {
                    onBack();
                }
                // This runs after whichever branch matched, so every listened actor plays the
                // click sound, including the back button.
                coreFacade.getSoundController().playClick();
            }
        };
        soundButton.addListener(clickListener);
        statisticsLabel.addListener(clickListener);
        notificationButton.addListener(clickListener);
        notificationSoundButton.addListener(clickListener);
        facebookLoginButton.addListener(clickListener);
        googlePlayLoginButton.addListener(clickListener);
        logoutButton.addListener(clickListener);
        backButton.addListener(clickListener);
        removeAccountButton.addListener(clickListener);

        // The decorative stain is added to the inherited stainContainer here; its position is set
        // in positionStains once the stage size is known.
        stain2 = componentFactory.createFrequentImage("background/stain2");
        stainContainer.addActor(stain2);
    }

    /**
     * Copies the stored state into the three toggles. Calling setChecked in code produces no touch
     * input, so the ClickListener does not fire and no setting is saved again and no server
     * request is sent.
     */
    private void configureOptions() {
        soundButton.setChecked(coreFacade.getSoundController().isEnabled());
        notificationButton.setChecked(localStorageFacade.getSettings().isNotificationEnabled());
        notificationSoundButton.setChecked(localStorageFacade.getSettings().isNotificationSoundEnabled());
    }

    /**
     * Rebuilds the online section from the current service state. It first empties every
     * conditional slot and resets the avatar to the preloader, then fills the slots for either the
     * logged-in or the logged-out layout.
     */
    private void onLoginChanged() {
        notificationStack.clear();
        notificationSoundStack.clear();
        removeAccountStack.clear();
        loginImageStack.clear();
        loginImageStack.add(facebookImagePreloader);
        // Logged in means the game server session is active and at least one provider is logged in
        // as well. A server session with no provider, or a provider with no server session, both
        // show the logged-out layout.
        if (coreFacade.getService().isLoggedIn() && (coreFacade.getFacebookService().isLoggedIn() || coreFacade.getGooglePlayService().isLoggedIn())) {
            loginStack.clear();
            loginStack.add(loggedInTable);
            String name = "";
            // Facebook takes precedence when both are logged in. Because of this, the
            // remove-account row is added only when the user is on Google Play and not on
            // Facebook.
            if (coreFacade.getFacebookService().isLoggedIn()) {
                name = coreFacade.getFacebookService().getFullName();
            } else if (coreFacade.getGooglePlayService().isLoggedIn()) {
                name = coreFacade.getGooglePlayService().getFullName();
                removeAccountStack.add(removeAccountTable);
            }
            nameLabel.setText(name);
            loadImage();
            // The notification sound row depends on both configuration flags, because it is nested
            // inside the check for the notification row. If notification options are hidden, the
            // sound row stays hidden even when its own flag is set.
            if (coreFacade.getConfiguration().isNotificationOptionsVisible()) {
                notificationStack.add(notificationTable);
                if (coreFacade.getConfiguration().isNotificationSoundOptionsVisible()) {
                    notificationSoundStack.add(notificationSoundTable);
                }
            }
        } else {
            loginStack.clear();
            loginStack.add(loggedOutTable);
        }
    }

    /**
     * Starts an asynchronous profile picture load for whichever provider ids are present. Both ids
     * are passed to the loader together; if neither is a non-empty string, no request is made and
     * the preloader image stays in place.
     */
    private void loadImage() {
        final String facebookId = coreFacade.getFacebookService().getFacebookId();
        String playId = coreFacade.getGooglePlayService().getUserId();
        // For example, a null Facebook id and an empty Google Play id fail both checks, so nothing
        // is requested. A non-empty id from either provider is enough to make the call.
        if ((facebookId != null && facebookId.length() > 0) || (playId != null && playId.length() > 0)) {
            Gdx.app.log("OptionsScreen", "loadImage().onSuccess(), facebookId: " + facebookId);

            coreFacade.getProfileImageLoader().loadImage(facebookId, playId, coreFacade.getScreenSizeHelper().getScreenSize(), true, new ProfileImageLoader.ImageLoaderListener() {
                @Override
                public void onSuccess(Texture texture, byte[] bytes, String facebookId, String playId) {
                    Gdx.app.log("OptionsScreen", "loadImage().onSuccess(), texture: " + texture + ", facebookId: " + facebookId + ", playId: " + playId + ", bytes.length: " + bytes.length);
                    float imageSize = coreFacade.getScreenSizeHelper().getDimension(50);
                    Image image = new Image(texture);
                    image.setSize(imageSize, imageSize);
                    Gdx.app.log("OptionsScreen", "loadImage().onSuccess(), image.getWidth(): " + image.getWidth() + ", image.getHeight(): " + image.getHeight());
                    // On success the preloader is removed and the new image takes its place in the
                    // same stack, so the avatar cell keeps its size. On failure the cause is only
                    // logged and the preloader stays.
                    loginImageStack.clear();
                    loginImageStack.add(image);
                }

                @Override
                public void onFailed(Throwable cause) {
                    Gdx.app.log("OptionsScreen", "loadImage.onFailed(), message: " + cause.getMessage());
                }
            });
        }
    }

    /**
     * Creates the statistics pop-up on first use and keeps it in the field. Its listener saves
     * statistics to local storage whenever the pop-up reports a change.
     */
    private void showStatisticsPopUp() {
        if (statisticsPopUp == null) {
            statisticsPopUp = componentFactory.getPopUpFactory().createStatisticsPopUp(this, new StatisticsPopUp.StatisticsPopUpListener() {
                @Override
                public void statisticsChanged(SinglePlayerStatistics statistics) {
                    localStorageFacade.saveSinglePlayerStatistics(statistics);
                }
            });
        }

        // Fresh statistics and the category list are loaded on every call, so a reused pop-up
        // never shows data from an earlier opening.
        statisticsPopUp.setStatistics(localStorageFacade.getSinglePlayerStatistics(), coreFacade.getDataBaseFacade().getCategories());
        showPopUp(statisticsPopUp);
    }

    /**
     * Saves the new notification preference, then asks the server to register the device (toggle
     * on) or remove it (toggle off).
     */
    private void notificationChanged() {
        localStorageFacade.getSettings().setNotificationEnabled(notificationButton.isChecked());
        // The server-updated flag is cleared and saved before the request starts. If the request
        // fails or never returns, the stored settings still show that the server does not yet
        // match the local preference; only a success sets it back to true.
        localStorageFacade.getSettings().setNotificationServerUpdated(false);
        localStorageFacade.saveSettings();
        if (notificationButton.isChecked()) {
            coreFacade.getService().setDevice(new Service.SimpleServiceListener() {
                @Override
                public void onSuccess() {
                    Gdx.app.log("OptionsScreen", "notificationButtonClick(), setDevice(), success");
                    onNotificationRequestComplete(true);
                }

                @Override
                public void onFail(int errorCode, String info) {
                    Gdx.app.log("OptionsScreen", "notificationButtonClick(), setDevice(), fail");
                    onNotificationRequestComplete(false);
                }

                // If the server reports the session as logged out, the screen switches to the
                // logged-out layout and shows a logged-out pop-up, on the render thread.
                @Override
                public void onLoggedOut() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onLoginChanged();
                            showPopUp(componentFactory.getPopUpFactory().createLoggedOutPopUp(OptionsScreen.this, null));
                        }
                    });
                }
            });
        } else {
            coreFacade.getService().removeDevice(new Service.SimpleServiceListener() {
                @Override
                public void onSuccess() {
                    Gdx.app.log("OptionsScreen", "notificationButtonClick(), removeDevice(), success");
                    onNotificationRequestComplete(true);
                }

                @Override
                public void onFail(int errorCode, String info) {
                    Gdx.app.log("OptionsScreen", "notificationButtonClick(), removeDevice(), fail");
                    onNotificationRequestComplete(false);
                }

                @Override
                public void onLoggedOut() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            onLoginChanged();
                            showPopUp(componentFactory.getPopUpFactory().createLoggedOutPopUp(OptionsScreen.this, null));
                        }
                    });
                }
            });
        }
        onNotificationRequestComplete(false);
    }

    /**
     * Moves the result onto the render thread before touching settings. Only a success changes
     * anything: it marks the server as updated and saves. With false the posted runnable does
     * nothing, so the flag keeps the false value written in notificationChanged.
     */
    private void onNotificationRequestComplete(final boolean success) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    localStorageFacade.getSettings().setNotificationServerUpdated(true);
                    localStorageFacade.saveSettings();
                }
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        configureOptions();
        onLoginChanged();
    }

    @Override
    protected void positionStains() {
        super.positionStains();
        // The stain is anchored to the top-right corner and partly pushed off-screen. With a 1080
        // by 1920 stage and a 400 by 300 stain, x = 1080 - 360 = 720 and y = 1920 - 195 = 1725, so
        // 10% of its width goes past the right edge and 35% of its height past the top.
        stain2.setPosition(getStage().getWidth() - stain2.getPrefWidth() * 0.9f, getStage().getHeight() - stain2.getPrefHeight() * 0.65f);
    }

    /**
     * Shows a preloader, then logs out of Facebook. Success and failure do the same thing on the
     * render thread: hide the pop-up and rebuild the online section from whatever state the
     * services report.
     */
    private void logoutFromFacebook() {
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
        coreFacade.getFacebookService().logout(new FacebookService.LogoutListener() {
            @Override
            public void onSuccess() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hidePopUp();
                        onLoginChanged();
                    }
                });
            }

            @Override
            public void onFail(String info) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hidePopUp();
                        onLoginChanged();
                    }
                });
            }
        });
    }

    /**
     * Chooses the next step of the login chain. If the service is connected and the chosen
     * provider is already logged in, only the server login is left. If it is connected but the
     * provider is not logged in, the provider login runs first. If it is not connected, the
     * service is initialized and its callback continues the chain, using loginByFacebook.
     */
    private void login(boolean facebookLogin) {
        loginByFacebook = facebookLogin;
        if (coreFacade.getService().isConnected()) {
            if ((facebookLogin && coreFacade.getFacebookService().isLoggedIn())
                    || (!facebookLogin && coreFacade.getGooglePlayService().isLoggedIn())) {
                // loginToServer opens its own preloader too, so a second preloader pop-up is
                // requested here.
                showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
                loginToServer();
            } else {
                if (facebookLogin) {
                    loginToFacebook();
                } else {
                    loginToGooglePlay();
                }
            }
        } else {
            initializeService();
        }
    }

    /**
     * Initializes the online service behind a preloader, then continues on the render thread
     * according to the result: the login chain on success, a connection error pop-up on failure,
     * or a maintenance message.
     */
    private void initializeService() {
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
        coreFacade.getService().initialize(new Service.InitializeServiceListener() {

            @Override
            public void onSuccess(String title, String message) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Only the Facebook state is checked here. A logged-in Facebook user with
                        // a server user id other than -1 is treated as fully logged in, so only
                        // the UI is refreshed; with -1 the server login still has to run.
                        // Otherwise the provider stored in loginByFacebook is logged in.
                        if (coreFacade.getFacebookService().isLoggedIn()) {
                            if (coreFacade.getService().getUserId() != -1) {
                                hidePopUp();
                                onLoginChanged();
                            } else {
                                loginToServer();
                            }
                        } else {
                            if (loginByFacebook) {
                                loginToFacebook();
                            } else {
                                loginToGooglePlay();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String info) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // A failed initialization shows a connection error pop-up and does not
                        // start any provider login.
                        showPopUp(componentFactory.getPopUpFactory().createConnectionErrorPopUp(OptionsScreen.this, null));
                    }
                });
            }

            @Override
            public void onMaintenance(final String title, final String msg) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The maintenance case passes the title and message straight to the
                        // inherited showInitializeMessage.
                        showInitializeMessage(title, msg, null, true);
                    }
                });
            }

            @Override
            public void onLoggedOut() {

            }
        });
    }

    private void showLoginToOnlinePopUp() {
        Gdx.app.log("OptionsScreen", "showLoginToOnlinePopUp()");
        ConfirmationPopUp confirmationPopUp = componentFactory.getPopUpFactory().createConfirmationPopUp(dictionary.get("popup_loginTitle").toUpperCase(), dictionary.get("popup_loginMessage"), null, this, new ConfirmationPopUp.ConfirmationPopUpListener() {
            @Override
            public void onConfirm() {
                loginToGooglePlay();
            }

            @Override
            public void onCancel() {
                logoutFromGooglePlay();
            }
        });
        showPopUp(confirmationPopUp);
    }

    private void logoutFromGooglePlay() {
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
        coreFacade.getGooglePlayService().logout(new GooglePlayService.LogoutListener() {
            @Override
            public void onSuccess() {
                Gdx.app.log("OptionsScreen", "logoutFromGooglePlay().onSuccess()");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hidePopUp();
                        onLoginChanged();
                    }
                });
            }

            @Override
            public void onFail(final String info) {
                Gdx.app.log("OptionsScreen", "logoutFromGooglePlay().onFail(), info: " + info);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hidePopUp();
                        onLoginChanged();
                    }
                });
            }
        });
    }

    /**
     * Only acts while Google Play is logged in, and asks for confirmation first. Confirming starts
     * the deletion; cancelling just hides the confirmation pop-up.
     */
    private void removeAccount() {
        if (coreFacade.getGooglePlayService().isLoggedIn()) {
            showPopUp(componentFactory.getPopUpFactory().createConfirmationPopUp(dictionary.get("popup_confirmRemoveAccountTitle"),
                    dictionary.get("popup_confirmRemoveAccountMessage"), null, OptionsScreen.this, new ConfirmationPopUp.ConfirmationPopUpListener() {
                        @Override
                        public void onConfirm() {
                            deleteGooglePlayAccount();
                        }

                        @Override
                        public void onCancel() {
                            hidePopUp();
                        }
                    }));

        }
    }

    /**
     * Deletes the Google Play account behind a preloader. Success and failure both hide the pop-up
     * and rebuild the online section, so the screen shows whatever login state the services report
     * afterwards.
     */
    private void deleteGooglePlayAccount() {
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
        coreFacade.getGooglePlayService().deleteAccount(new GooglePlayService.LogoutListener() {
            @Override
            public void onSuccess() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hidePopUp();
                        onLoginChanged();

                        Gdx.app.log("OptionsScreen", "deleteGooglePlayAccount().onSuccess()");
                    }
                });
            }

            @Override
            public void onFail(final String info) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hidePopUp();
                        onLoginChanged();
                        Gdx.app.log("OptionsScreen", "deleteGooglePlayAccount().onFail(), info: " + info);
                    }
                });
            }
        });
    }

    /**
     * Logs in to Google Play behind a preloader. On success it continues to the server login on
     * the render thread; on failure it shows the login-failed pop-up.
     */
    private void loginToGooglePlay() {
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());

        // Google is stored as the preferred login type and saved before the login attempt, so the
        // preference stays even if the login then fails.
        coreFacade.getLocalStorageFacade().getSettings().setPreferredLoginType(Settings.LoginType.GOOGLE);
        coreFacade.getLocalStorageFacade().saveSettings();

        coreFacade.getGooglePlayService().login(new GooglePlayService.LoginListener() {
            @Override
            public void onSuccess(final String googlePlayId, String googlePlayName, String nick, String googlePlayToken) {
                // On success this goes on the render thread to loginToServer, which opens its own
                // preloader.
                Gdx.app.log("OptionsScreen", "google play login success, id: " + googlePlayId + ", name: " + googlePlayName);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loginToServer();
                    }
                });
            }

            @Override
            public void onFail(String info) {
                Gdx.app.log("OptionsScreen", "loginToGooglePlay().onFail(), info: " + info);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showPopUp(componentFactory.getPopUpFactory().createLoginFailedPopUp(OptionsScreen.this, null));
                    }
                });
            }
        });
    }

    /**
     * Same flow as loginToGooglePlay but for Facebook: Facebook is saved as the preferred login
     * type first, then success continues to loginToServer and failure shows the login-failed
     * pop-up.
     */
    private void loginToFacebook() {
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());

        coreFacade.getLocalStorageFacade().getSettings().setPreferredLoginType(Settings.LoginType.FACEBOOK);
        coreFacade.getLocalStorageFacade().saveSettings();

        coreFacade.getFacebookService().login(new FacebookService.LoginListener() {

            // This per-request flag lets only the first callback take effect. A later onSuccess or
            // onFail from the same login request is ignored, so loginToServer or the failure
            // pop-up runs at most once.
            private boolean executed = false;

            @Override
            public void onSuccess(String facebookId, String fullName, String firstName, String facebookToken) {
                if (!executed) {
                    executed = true;
                    Gdx.app.log("OptionsScreen", "facebook login success, id: " + facebookId + ", name: " + fullName);
                    loginToServer();
                }
            }

            @Override
            public void onFail(String info) {
                if (!executed) {
                    executed = true;
                    Gdx.app.log("OptionsScreen", "facebook login failed, info: " + info);
                    showPopUp(componentFactory.getPopUpFactory().createLoginFailedPopUp(OptionsScreen.this, null));
                }
            }
        });
    }

    /**
     * Last step of the login chain: logs in to the game server behind a preloader. Success
     * refreshes the online section; failure or a logged-out reply shows the login-failed pop-up on
     * the render thread.
     */
    private void loginToServer() {
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());

        coreFacade.getService().login(new Service.LoginListener() {
            @Override
            public void onSuccess(int userId, int activeGames) {
                Gdx.app.postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        hidePopUp();
                        onLoginChanged();

                        // After a successful login the active friends list is requested, but the
                        // map it returns is only logged; nothing on this screen uses it.
                        coreFacade.getService().getActiveFriends(new Service.GetActiveFriendsListener() {
                            @Override
                            public void onSuccess(HashMap<String, ActiveFriend> friendsMap) {
                                Gdx.app.log("OptionsScreen", "loginToServer.getActiveFriends(), activeFriends: " + friendsMap);
                            }

                            @Override
                            public void onFail(int errorCode, String info) {
                                // An invalid access token reported while Google Play is logged in
                                // makes the Google Play service invalidate its token; other errors
                                // are only logged.
                                if (errorCode == Service.Error.ACCESS_TOKEN_INVALID && coreFacade.getGooglePlayService().isLoggedIn()) {
                                    coreFacade.getGooglePlayService().invalidateToken();
                                }
                                Gdx.app.log("OptionsScreen", "loginToServer.getActiveFriends().onFail(), info: " + info);
                            }

                            @Override
                            public void onLoggedOut() {
                                Gdx.app.log("OptionsScreen", "loginToServer.getActiveFriends().onFail(), logged out ");
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String info) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showPopUp(componentFactory.getPopUpFactory().createLoginFailedPopUp(OptionsScreen.this, null));
                    }
                });
            }

            @Override
            public void onLoggedOut() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showPopUp(componentFactory.getPopUpFactory().createLoginFailedPopUp(OptionsScreen.this, null));
                    }
                });
            }
        });
    }

    @Override
    protected void onBack() {
        coreFacade.getScreenManager().setMainMenuScreen(false);
    }
}
