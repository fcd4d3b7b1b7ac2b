/*
 * Runs the online start-up sequence shared by online screens. It connects the service if needed
 * and makes sure a Facebook or Google Play session exists, preferring an already active one and
 * otherwise logging in with the preferred type from settings. It then fetches that network's
 * friends and hands control to the subclass through three hooks. Service, login and friend
 * callbacks switch to the render thread with Gdx.app.postRunnable before touching the UI. Error
 * pop-ups lead to the main menu, except the data-loading failure pop-up, whose confirm button
 * restarts the whole sequence.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;

import pl.alririx.hangman2.controller.net.FacebookService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.model.online.SocialFriend;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.InfoPopUp;

public abstract class BaseOnlineScreen extends Screen {
    /**
     * Replaced by the map from each successful loadFacebookData call and null until then;
     * googlePlayFriends is filled the same way by loadGooglePlayData.
     */
    protected HashMap<String, SocialFriend> facebookFriends;
    protected HashMap<String, SocialFriend> googlePlayFriends;

    protected final ComponentFactory componentFactory;

    public BaseOnlineScreen(final ComponentFactory componentFactory, CoreFacade coreFacade) {
        super(coreFacade);
        this.componentFactory = componentFactory;
    }

    @Override
    public void onShow() {
        super.onShow();
        loadOnlineData();
    }

    /**
     * Facebook is checked first, so if both sessions are active only Facebook friends are loaded.
     * Re-running this method starts the sequence over from the connection check.
     */
    protected void loadOnlineData() {
        if(coreFacade.getService().isConnected()) {
            if (coreFacade.getFacebookService().isLoggedIn()) {
                onLoggedToFacebook();
                loadFacebookData();
            } else if(coreFacade.getGooglePlayService().isLoggedIn()) {
                onLoggedToGooglePlay();
                loadGooglePlayData();
            } else {
                // This preloader pop-up stays up through the login attempt and is hidden by the
                // login success handlers.
                showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
                // preferred login type 0 means Facebook
                if(coreFacade.getLocalStorageFacade().getSettings().getPreferredLoginType() == Settings.LoginType.FACEBOOK) {
                    loginToFacebook();
                } else {
                    loginToGooglePlay();
                }
            }
        } else {
            // Not yet connected: connectService repeats the session checks once initialization
            // succeeds.
            showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
            connectService();
        }
    }

    /**
     * On success the same decision as in loadOnlineData is made again, on the render thread. The
     * preloader pop-up shown by the caller is hidden once an existing session is found, or left up
     * while a new login runs.
     */
    protected void connectService() {
        coreFacade.getService().initialize(new Service.InitializeServiceListener() {
            @Override
            public void onSuccess(String shortMessage, String fullMessage) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (coreFacade.getFacebookService().isLoggedIn()) {
                            // The hook runs before hidePopUp and before friends are requested, so
                            // the subclass can set its loading state first.
                            onLoggedToFacebook();
                            hidePopUp();
                            loadFacebookData();
                        } else if(coreFacade.getGooglePlayService().isLoggedIn()) {
                            onLoggedToGooglePlay();
                            hidePopUp();
                            loadGooglePlayData();
                        } else{
                            if(coreFacade.getLocalStorageFacade().getSettings().getPreferredLoginType() == Settings.LoginType.FACEBOOK) {
                                loginToFacebook();
                            } else {
                                loginToGooglePlay();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {
                // showConnectionErrorPopUp posts to the render thread itself, so this needs no
                // runnable.
                showConnectionErrorPopUp();
            }

            @Override
            public void onMaintenance(final String shortMessage, final String fullMessage) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The maintenance messages are handed to the main menu screen along with
                        // the switch.
                        coreFacade.getScreenManager().setMainMenuScreen(false, shortMessage, fullMessage);
                    }
                });
            }

            @Override
            public void onLoggedOut() {
            }
        });
    }


    /**
     * The id, name and token passed to onSuccess are not used here. Subclasses read user data from
     * the services in their hooks.
     */
    protected void loginToFacebook() {
        coreFacade.getFacebookService().login(new FacebookService.LoginListener() {
            @Override
            public void onSuccess(String facebookId, String fullName, String firstName, String token) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onLoggedToFacebook();
                        hidePopUp();
                        loadFacebookData();
                    }
                });
            }

            @Override
            public void onFail(String errorInfo) {
                Gdx.app.log("BaseOnlineScreen", "can't login to facebook");
                // A failed login shows the connection error pop-up, whose close leads to the main
                // menu.
                showConnectionErrorPopUp();
            }
        });
    }

    protected void loginToGooglePlay() {
        coreFacade.getGooglePlayService().login(new GooglePlayService.LoginListener() {
            @Override
            public void onSuccess(String userId, String fullName, String firstName, String token) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onLoggedToGooglePlay();
                        hidePopUp();
                        loadGooglePlayData();
                    }
                });
            }

            @Override
            public void onFail(String info) {
                Gdx.app.log("BaseOnlineScreen", "can't login to google play");
                showConnectionErrorPopUp();
            }
        });
    }

    /**
     * Posts its own runnable, so service callbacks on any thread can call it directly.
     */
    protected void showConnectionErrorPopUp() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Gdx.app.log("BaseOnlineScreen", "showConnectionErrorPopUp()");

                showPopUp(componentFactory.getPopUpFactory().createConnectionErrorPopUp(BaseOnlineScreen.this, new InfoPopUp.InfoPopUpListener() {
                    @Override
                    public void onClose() {
                        hidePopUp();
                        coreFacade.getScreenManager().setMainMenuScreen(false);
                    }
                }));
            }
        });
    }

    protected void showLoggedOutPopUp() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Gdx.app.log("BaseOnlineScreen", "showLoggedOutPopUp()");

                showPopUp(componentFactory.getPopUpFactory().createLoggedOutPopUp(BaseOnlineScreen.this, new InfoPopUp.InfoPopUpListener() {
                    @Override
                    public void onClose() {
                        hidePopUp();
                        coreFacade.getScreenManager().setMainMenuScreen(false);
                    }
                }));
            }
        });
    }

    /**
     * Confirm hides the pop-up and re-runs loadOnlineData from the connection check; cancel goes
     * to the main menu.
     */
    protected void showDataLoadingFailedPopUp() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                showPopUp(componentFactory.getPopUpFactory().createConfirmationPopUp(coreFacade.getDictionary().get("error_errorTitle"),
                        coreFacade.getDictionary().get("error_dataLoadingFailed"), componentFactory.createFrequentImage("error_internet_icon"), BaseOnlineScreen.this, new ConfirmationPopUp.ConfirmationPopUpListener() {
                    @Override
                    public void onConfirm() {
                        hidePopUp();

                        loadOnlineData();
                    }

                    @Override
                    public void onCancel() {
                        hidePopUp();
                        coreFacade.getScreenManager().setMainMenuScreen(false);
                    }
                }));
            }
        });
    }

    protected void loadFacebookData() {
        coreFacade.getFacebookService().getFriends(new FacebookService.GetFriendsListener() {
            @Override
            public void onSuccess(HashMap<String, SocialFriend> friends) {
                // The map is stored in the callback before onSocialDataLoaded is posted, so the
                // hook sees it already set.
                facebookFriends = friends;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onSocialDataLoaded();
                    }
                });
            }

            @Override
            public void onFail(String errorInfo) {
                showConnectionErrorPopUp();
            }
        }, isFriendsAllowedFromCache());
    }

    protected void loadGooglePlayData() {
        coreFacade.getGooglePlayService().getFriends(new GooglePlayService.GetFriendsListener() {
            @Override
            public void onSuccess(HashMap<String, SocialFriend> friends) {
                googlePlayFriends = friends;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onSocialDataLoaded();
                    }
                });
            }

            @Override
            public void onFail(String errorInfo) {
                showConnectionErrorPopUp();
            }
        }, isFriendsAllowedFromCache());
    }

    /**
     * Defaults to true; a subclass can override it to pass false to both getFriends calls.
     */
    protected boolean isFriendsAllowedFromCache() {
        return true;
    }

    protected abstract void onLoggedToFacebook();
    protected abstract void onLoggedToGooglePlay();
    /**
     * Runs on the render thread after the friends map for the active network has been stored.
     */
    protected abstract void onSocialDataLoaded();
}
