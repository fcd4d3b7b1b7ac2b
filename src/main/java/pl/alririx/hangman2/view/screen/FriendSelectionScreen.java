/*
 * Shows the player's social friends who are active in the game, split into "logged" and "playing"
 * groups, with a name filter, and lets the player open a game with a logged-in friend. On each
 * show, onShow clears the list and shows the preloader. The base screen then loads social data,
 * which loadFacebookData may gate behind a permission popup. onSocialDataLoaded calls
 * getActiveFriends, which keeps only the friends found in the server's active map and posts
 * createFriendsList to the render thread. search narrows activeFriends into friendsToShow and
 * rebuilds the list only when the result differs. Friend buttons come from componentFactory and
 * are handed back on every rebuild and when the screen hides.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import pl.alririx.hangman2.controller.net.FacebookService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.online.ActiveFriend;
import pl.alririx.hangman2.model.online.SocialFriend;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.CenterGroup;
import pl.alririx.hangman2.view.component.FriendButton;
import pl.alririx.hangman2.view.component.OnlineLoginBar;
import pl.alririx.hangman2.view.component.Preloader;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.UpperCaseTextField;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.InfoPopUp;

public class FriendSelectionScreen extends BaseOnlineScreen {

    /**
     * Last normalized query that search acted on; an empty value means the list is unfiltered, and
     * the onShow reset keeps a stale query from blocking the next search.
     */
    private String searchText = "";

    private final Dictionary dictionary;

    /**
     * Full list from the latest load. friendsToShow is either this same list object or a filtered
     * copy, so sorting friendsToShow while unfiltered also reorders activeFriends.
     */
    private ArrayList<SocialFriend> activeFriends;
    private ArrayList<SocialFriend> friendsToShow;
    /**
     * Buttons currently placed in friendsTable, or null when none are held. returnButtons hands
     * these back to componentFactory.
     */
    private ArrayList<FriendButton> friendButtons;
    /**
     * Set by the friendsTable layout override and used as each button's width; it stays 0 until
     * the table has been laid out once.
     */
    private float friendsTableWidth;

    private final OnlineLoginBar onlineLoginBar;
    private final UpperCaseTextField searchTextField;
    private final ResizeTextButton searchButton;
    private final Label noFriendsLabel;
    private final Preloader preloader;
    private final Table friendsTable;
    private final ResizeTextButton inviteButton;

    public FriendSelectionScreen(final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(componentFactory, coreFacade);

        dictionary = coreFacade.getDictionary();

        float sidePadding = coreFacade.getScreenSizeHelper().getRootSidePadding();
        // The ad height is added so the bottom buttons sit above the ad area.
        float bottomPadding = coreFacade.getScreenSizeHelper().getDimension(30) + coreFacade.getScreenSizeHelper().getAdHeight();
        float titlePadding = coreFacade.getScreenSizeHelper().getDimension(15);
        float buttonsTopPadding = coreFacade.getScreenSizeHelper().getDimension(10);
        // The title row has two cells (title stack and search button); every other row spans both
        // through colspan.
        int numColumns = 2;

        rootTable.padBottom(bottomPadding);

        onlineLoginBar = componentFactory.createOnlineLoginBar();
        rootTable.add(onlineLoginBar).expand(true, false).fill().colspan(numColumns);
        rootTable.row();

        // The search field is stacked over the title and starts hidden, so when the search button
        // shows it, it covers the title.
        WidgetGroup titleStack = new Stack();
        Label titleLabel = componentFactory.createBigLabel(dictionary.get("label_selectFriend").toUpperCase(), Colors.black);
        titleStack.addActor(titleLabel);

        searchTextField = componentFactory.createSmallUpperCaseTextField("", Colors.black);
        searchTextField.setMessageText(dictionary.get("label_search").toUpperCase());
        searchTextField.setVisible(false);
        // Runs search after every typed key; search itself returns early when the normalized text
        // has not changed, so repeated keys cost little.
        searchTextField.addListener(new InputListener() {
            @Override
            public boolean keyTyped(InputEvent event, char character) {
                search(searchTextField.getText());
                return super.keyTyped(event, character);
            }
        });
        titleStack.addActor(searchTextField);

        searchButton = componentFactory.createButton("search_icon");
        searchButton.setVisible(false);
        searchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                coreFacade.getSoundController().playClick();
                // Toggling only hides or shows the field; hiding it keeps the text and the current
                // filter.
                searchTextField.setVisible(!searchTextField.isVisible());
                if (searchTextField.isVisible()) {
                    // Opens the on-screen keyboard and moves stage keyboard focus to the field, so
                    // keys go straight to it without another tap.
                    searchTextField.getOnscreenKeyboard().show(true);
                    getStage().setKeyboardFocus(searchTextField);
                }
            }
        });

        rootTable.add(titleStack).left().padTop(titlePadding).padLeft(sidePadding).expand(true, false).fill(true, false);
        rootTable.add(searchButton).center().padTop(titlePadding).padLeft(titlePadding).padRight(sidePadding);
        rootTable.row();

        Stack scrollStack = new Stack();

        noFriendsLabel = componentFactory.createWrittenLabel(dictionary.get("label_noActiveFriends"), Colors.black);
        noFriendsLabel.setAlignment(Align.topLeft);
        scrollStack.add(noFriendsLabel);

        CenterGroup preloaderGroup = new CenterGroup();
        preloaderGroup.setFillParent(true);
        scrollStack.add(preloaderGroup);

        preloader = componentFactory.createPreloader();
        preloaderGroup.addActor(preloader);

        // Overrides layout only to capture the width the scroll pane gives the table, which
        // createFriendsList then applies to each button.
        friendsTable = new Table() {
            @Override
            public void layout() {
                super.layout();
                friendsTableWidth = friendsTable.getWidth();
            }
        };

        // Top alignment keeps a short list at the top of the scroll area instead of centred.
        friendsTable.top();

        ScrollPane friendsScrollPane = new ScrollPane(friendsTable);

        // Stack children are drawn in order, so the scroll pane lies above the label and
        // preloader; onShow and createFriendsList toggle the other two.
        scrollStack.add(friendsScrollPane);

        rootTable.add(scrollStack).expand().fill().padTop(titlePadding).padLeft(sidePadding).padRight(sidePadding).colspan(numColumns);
        rootTable.row();

        Table bottomButtonsTable = new Table();
        rootTable.add(bottomButtonsTable).padLeft(sidePadding).padRight(sidePadding).padTop(buttonsTopPadding).fill().colspan(numColumns);

        ResizeTextButton backButton = componentFactory.createFrequentButton("small_back_button");
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onBack();
            }
        });
        bottomButtonsTable.add(backButton).expand(true, false).left();

        inviteButton = componentFactory.createButton("invite_button", dictionary.get("button_invite").toUpperCase());
        inviteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                coreFacade.getGameInterface().inviteFacebookFriends();
            }
        });
        bottomButtonsTable.add(inviteButton).right();
        // Stays hidden until onSocialDataLoaded finds a Facebook login.
        inviteButton.setVisible(false);
    }

    private void search(String searchText) {
        // Keeps only letters, decimal digits and spaces, then trims and lowercases. For example, "
        // Ann-Marie! " becomes "annmarie". None of the kept characters are regex metacharacters,
        // so the result can be spliced into the pattern below.
        String trimmedSearchText = searchText.replaceAll("[^\\p{L}\\p{Nd} ]", "").trim().toLowerCase();
        // An unchanged query leaves the list and its buttons untouched.
        if ( ! this.searchText.equals(trimmedSearchText)) {
            this.searchText = trimmedSearchText;
            if (trimmedSearchText.length() == 0) {
                // Clearing the query restores the full list, reusing the same list object.
                friendsToShow = activeFriends;
                createFriendsList();
            } else {

                ArrayList<SocialFriend> searchedFriends = new ArrayList<>();

                // The match must start at a word boundary, and (.*) on both sides lets matches()
                // accept the whole name. For example, "an" matches "john anderson" and "anna" but
                // not "joanna", where "an" follows 'o' inside the word.
                String searchRegex = "(.*)\\b(" + trimmedSearchText + ")(.*)";
                Gdx.app.log("FriendSelectionScreen", "search(), searchRegex: " + searchRegex);

                for (SocialFriend activeFriend : activeFriends) {
                    if (activeFriend.getName().toLowerCase().matches(searchRegex)) {
                        searchedFriends.add(activeFriend);
                    }
                }

                Gdx.app.log("FriendSelectionScreen", "search() searchedFriends.size(): " + searchedFriends.size());

                // When the new result has the same size, it is sorted with the same comparator
                // that createFriendsList applied to friendsToShow, then compared position by
                // position. If every id matches, the rebuild is skipped and the existing buttons
                // stay.
                boolean listsAreTheSame = false;
                if (friendsToShow.size() == searchedFriends.size()) {

                    listsAreTheSame = true;

                    sortFriendsList(searchedFriends);

                    int n = friendsToShow.size();
                    for (int i = 0; i < n; ++i) {
                        SocialFriend socialFriend = friendsToShow.get(i);
                        // The Facebook id is compared first and the Play id only when there is no
                        // Facebook id; if both are null, the pair counts as the same friend.
                        if (socialFriend.getFacebookId() != null) {
                            if ( ! socialFriend.getFacebookId().equals(searchedFriends.get(i).getFacebookId())) {
                                listsAreTheSame = false;
                                break;
                            }
                        } else if (socialFriend.getPlayId() != null) {
                            if ( ! socialFriend.getPlayId().equals(searchedFriends.get(i).getPlayId())) {
                                listsAreTheSame = false;
                                break;
                            }
                        }
                    }
                }

                Gdx.app.log("FriendSelectionScreen", "search() listsAreTheSame: " + listsAreTheSame);

                if ( ! listsAreTheSame) {
                    friendsToShow = searchedFriends;
                    createFriendsList();
                }
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Resets the screen for a fresh load: invite hidden, query emptied, friend data
        // invalidated, list cleared and preloader shown until getActiveFriends finishes.
        inviteButton.setVisible(false);
        // A search from an earlier show does not filter the fresh list.
        searchText = "";
        searchTextField.setText("");

        // Invalidated on every show; isFriendsAllowedFromCache also returns false for this screen.
        coreFacade.getFacebookService().invalidateFriends();

        // clear only removes the buttons from the table; they are handed back to componentFactory
        // in onHide or the next createFriendsList.
        friendsTable.clear();
        noFriendsLabel.setVisible(false);
        preloader.setVisible(true);
    }

    @Override
    public void onHide() {
        super.onHide();

        // Resets the profile image loader before the pooled buttons are handed back.
        coreFacade.getProfileImageLoader().reset();

        returnButtons();
    }

    private void returnButtons() {
        if (friendButtons != null) {
            for (FriendButton friendButton : friendButtons) {
                // Listeners are cleared first so a reused button does not carry this screen's
                // click handler.
                friendButton.clearListeners();
                componentFactory.returnFacebookFriendButton(friendButton);
            }

            // Setting the field to null makes a second call do nothing, so no button is handed
            // back twice.
            friendButtons = null;
        }
    }

    @Override
    protected void onLoggedToFacebook() {
        Gdx.app.log("FriendSelectionScreen", "onLoggedToFacebook(): " +
                "facebookId: " + coreFacade.getFacebookService().getFacebookId() +
                ", name: " + coreFacade.getFacebookService().getFullName());
        // Both login callbacks fill the bar with ids and names from both services, so it reflects
        // whichever service is logged in.
        initializeLoginBar();
    }

    @Override
    protected void onLoggedToGooglePlay() {
        initializeLoginBar();
    }

    private void initializeLoginBar() {
        onlineLoginBar.initialize(coreFacade.getFacebookService().getFacebookId(), coreFacade.getGooglePlayService().getUserId(),
                coreFacade.getFacebookService().getFullName(), coreFacade.getGooglePlayService().getFullName(), new OnlineLoginBar.OnlineLoginBarListener() {
            @Override
            public void onLogout() {
                // popup with preloader while logging out
                showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createPreloaderPopUp());

                // A preloader popup covers the logout. Facebook is logged out if it is logged in,
                // otherwise Google Play, otherwise neither. Every outcome, success or failure,
                // hides the popup and opens the main menu; the service callbacks go through
                // postRunnable so the UI work runs on the render thread.
                if (coreFacade.getFacebookService().isLoggedIn()) {
                    coreFacade.getFacebookService().logout(new FacebookService.LogoutListener() {
                        @Override
                        public void onSuccess() {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    hidePopUp(); // popup finished
                                    coreFacade.getScreenManager().setMainMenuScreen(false);
                                }
                            });
                        }

                        @Override
                        public void onFail(String info) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    hidePopUp(); // popup finished
                                    coreFacade.getScreenManager().setMainMenuScreen(false);
                                }
                            });
                        }
                    });
                } else if (coreFacade.getGooglePlayService().isLoggedIn()) {
                    coreFacade.getGooglePlayService().logout(new GooglePlayService.LogoutListener() {
                        @Override
                        public void onSuccess() {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    hidePopUp(); // popup finished
                                    coreFacade.getScreenManager().setMainMenuScreen(false);
                                }
                            });
                        }

                        @Override
                        public void onFail(String info) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    hidePopUp(); // popup finished
                                    coreFacade.getScreenManager().setMainMenuScreen(false);
                                }
                            });
                        }
                    });
                } else {
                    hidePopUp(); // popup finished
                    coreFacade.getScreenManager().setMainMenuScreen(false);
                }
            }
        });
    }

    @Override
    protected void loadFacebookData() {
        // Without the friends permission, a confirmation popup offers to request it. Confirming
        // asks the service and continues in onAskForPermissionCompleted; cancelling loads data
        // through the base class anyway.
        if (coreFacade.getFacebookService().checkFriendsPermission()) {
            super.loadFacebookData();
        } else { // ask for permission to use friends on Facebook

            showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(
                    dictionary.get("popup_confirmNoPermissionsTitle").toUpperCase(),
                    dictionary.get("popup_confirmAskForPermissionsMessage"),
                    null, this, new ConfirmationPopUp.ConfirmationPopUpListener() {
                @Override
                public void onConfirm() {
                    coreFacade.getFacebookService().askForPermissions(new FacebookService.AskForPermissionsListener() {
                        @Override
                        public void onSuccess() {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    hidePopUp(); // confirm pop up finished
                                    onAskForPermissionCompleted();
                                }
                            });
                        }

                        @Override
                        public void onFail(String info) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    hidePopUp(); // confirm pop up finished
                                    onAskForPermissionCompleted();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onCancel() {
                    hidePopUp(); // confirm pop up finished
                    FriendSelectionScreen.super.loadFacebookData();
                }
            }));

        }
    }

    /**
     * If the permission is now granted, loadFacebookData runs again and passes its check this
     * time. Otherwise an info popup is shown, and closing it loads data through the base class.
     */
    private void onAskForPermissionCompleted() {
        if (coreFacade.getFacebookService().checkFriendsPermission()) {
            loadFacebookData();
        } else {

            showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                    dictionary.get("popup_confirmNoPermissionsTitle").toUpperCase(),
                    dictionary.get("popup_infoNoPermissionsMessage"),
                    null, this, new InfoPopUp.InfoPopUpListener() {
                @Override
                public void onClose() {
                    hidePopUp();
                    FriendSelectionScreen.super.loadFacebookData();
                }
            }));

        }
    }

    @Override
    protected void onSocialDataLoaded() {
        // The invite button is offered only when Facebook is logged in; a Google Play login alone
        // leaves it hidden.
        if (coreFacade.getFacebookService().isLoggedIn()) {
            inviteButton.setVisible(true);
        }
        getActiveFriends();
    }

    private void getActiveFriends() {
        coreFacade.getService().getActiveFriends(new Service.GetActiveFriendsListener() {
            @Override
            public void onSuccess(HashMap<String, ActiveFriend> activeFriends) {
                ArrayList<SocialFriend> friends = new ArrayList<>();
                if (facebookFriends != null) {
                    for (Map.Entry<String, SocialFriend> entry : facebookFriends.entrySet()) {
                        SocialFriend socialFriend = entry.getValue();
                        if (activeFriends.containsKey(entry.getKey())) {
                            ActiveFriend activeFriend = activeFriends.get(entry.getKey());
                            socialFriend.setActiveData(activeFriend);
                            friends.add(socialFriend);
                        }
                    }
                }
                if (googlePlayFriends != null) {
                    for (Map.Entry<String, SocialFriend> entry : googlePlayFriends.entrySet()) {
                        SocialFriend socialFriend = entry.getValue();
                        if (activeFriends.containsKey(entry.getKey())) {
                            ActiveFriend activeFriend = activeFriends.get(entry.getKey());
                            socialFriend.setActiveData(activeFriend);
                            friends.add(socialFriend);
                        }
                    }
                }
                // Both fields point at the same list until a search replaces friendsToShow. The
                // widget changes are posted to the render thread through postRunnable.
                FriendSelectionScreen.this.activeFriends = friends;
                FriendSelectionScreen.this.friendsToShow = friends;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        searchButton.setVisible(true);

                        preloader.setVisible(false);

                        createFriendsList();
                    }
                });
            }

            @Override
            public void onFail(int code, String info) {
                Gdx.app.log("FriendSelectionScreen", "can't load active facebookFriends");

                // A failed load shows the data loading popup; the preloader remains visible behind
                // it.
                showDataLoadingFailedPopUp();
            }

            @Override
            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        });

    }

    /**
     * Orders LOGGED first and PLAYING last, with any other state between them; within a state,
     * names are compared with case-sensitive String.compareTo. For example, Bob (PLAYING), amy
     * (LOGGED) and Al (LOGGED) sort as Al, amy, Bob, because 'A' sorts before 'a'.
     */
    private void sortFriendsList(ArrayList<SocialFriend> list) {
        Collections.sort(list, new Comparator<SocialFriend>() {
            @Override
            public int compare(SocialFriend lhs, SocialFriend rhs) {
                int weight = -1;
                if (lhs.getState() == rhs.getState()) {
                    weight = lhs.getName().compareTo(rhs.getName());
                } else if (lhs.getState() == SocialFriend.State.LOGGED) {
                    weight = -1;
                } else if (lhs.getState() == SocialFriend.State.PLAYING) {
                    weight = 1;
                } else {
                    if (rhs.getState() == SocialFriend.State.LOGGED) {
                        weight = 1;
                    } else {
                        weight = -1;
                    }
                }

                return weight;
            }
        });
    }

    private void createFriendsList() {
        sortFriendsList(friendsToShow);

        // One listener is shared by all buttons and reads the friend from the button it is
        // attached to. PLAYING shows an info popup, LOGGED opens the write-phrase screen with -1
        // and the friend, and any other state does nothing.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                coreFacade.getSoundController().playClick();
                SocialFriend socialFriend = ((FriendButton)event.getListenerActor()).getSocialFriend();
                Gdx.app.log("FriendSelectionScreen", "createFriendsList().clicked(), facebookFriend: " + socialFriend);
                if (socialFriend.getState() == SocialFriend.State.PLAYING) {

                    showPopUp(componentFactory.getPopUpFactory().createInfoPopUp(socialFriend.getName().toUpperCase(),
                            dictionary.get("popup_infoGameWithFriendExistsMessage"), null, FriendSelectionScreen.this,
                            new InfoPopUp.InfoPopUpListener() {
                                @Override
                                public void onClose() {
                                    hidePopUp();
                                }
                            }));

                } else if (socialFriend.getState() == SocialFriend.State.LOGGED) {
                    coreFacade.getScreenManager().setOnlineWritePhraseScreen(-1, socialFriend);
                }
            }
        };

        // The table is cleared and the previous buttons handed back before new ones are taken, so
        // no earlier button stays in the table or in friendButtons.
        friendsTable.clear();
        returnButtons();

        Gdx.app.log("FriendSelectionScreen", "createFriendsList(), friendsToShow: " + friendsToShow.toString());

        // Because the list is sorted, each state forms one block, and a header row is added
        // whenever the state changes. LOGGED gets the green "logged" header; any other state gets
        // the "playing" header.
        SocialFriend.State previousFriendState = null;

        int numFriendsToShow = friendsToShow.size();

        friendButtons = new ArrayList<>(numFriendsToShow);

        if (numFriendsToShow > 0) {
            noFriendsLabel.setVisible(false);

            for (int i = 0; i < numFriendsToShow; ++i) {
                SocialFriend socialFriend = friendsToShow.get(i);

                if (previousFriendState != socialFriend.getState()) {

                    Table subtitleTable = new Table();

                    Label subtitleLabel;
                    if (socialFriend.getState() == SocialFriend.State.LOGGED) {
                        subtitleLabel = componentFactory.createSmallLabel(dictionary.get("label_friendsLogged").toUpperCase(), Colors.green);
                    } else {
                        subtitleLabel = componentFactory.createSmallLabel(dictionary.get("label_friendsPlaying").toUpperCase(), Colors.turquoise);
                    }

                    subtitleTable.add(subtitleLabel).padRight(10);

                    subtitleTable.add(componentFactory.createResizeableDashedLine(Align.right)).expand(true, false).fill(true, false).center();

                    friendsTable.add(subtitleTable).padTop(10).padBottom(20).expand(true, false).fill();
                    friendsTable.row();

                    previousFriendState = socialFriend.getState();

                }

                FriendButton button = componentFactory.createFacebookFriendButton();
                button.initialize(socialFriend);
                button.addListener(clickListener);
                friendButtons.add(button);

                // Uses the width captured in layout, which is 0 if the table has not been laid out
                // yet.
                friendsTable.add(button).width(friendsTableWidth).fill().padBottom(15);
                friendsTable.row();
            }
        } else {
            Gdx.app.log("friend selection screen", "friendsToShow: " + friendsToShow.toString());
            // An empty result shows "no search results" while a query is set and "no active
            // friends" otherwise.
            if (searchText != null && searchText.length() > 0) {
                noFriendsLabel.setText(dictionary.get("label_noSearchResults"));
            } else {
                noFriendsLabel.setText(dictionary.get("label_noActiveFriends"));
            }
            noFriendsLabel.setVisible(true);
        }
    }

    @Override
    protected boolean isFriendsAllowedFromCache() {
        // Returns false for this screen, alongside the invalidation of friend data in onShow.
        return false;
    }

    @Override
    protected void onBack() {
        // Back returns to the online menu screen, both from the back button and from the base
        // screen's back handling.
        coreFacade.getScreenManager().setOnlineMenuScreen();
    }
}
