/*
 * Base screen for online game details. It puts a login bar at the top of the screen. On each
 * onShow it either reports missing input or runs a chain: connect the service, log in to a social
 * account, optionally fetch the game's details, then call the subclass's showElements. reset
 * stores the game id and friend and clears cached details, and onShow decides from those values,
 * so reset is expected before the screen is shown. Listener callbacks pass their UI work to
 * Gdx.app.postRunnable, which runs it on the libGDX render thread. A preloader pop-up covers the
 * waits. Failures end in pop-ups that lead back to the main or online menu, or offer a retry.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

import pl.alririx.hangman2.controller.net.FacebookService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.model.online.OnlineGameDetails;
import pl.alririx.hangman2.model.online.OnlineGameState;
import pl.alririx.hangman2.model.online.SocialFriend;
import pl.alririx.hangman2.view.component.OnlineLoginBar;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.InfoPopUp;

public abstract class BaseOnlineGameDetailsScreen extends Screen {

    /**
     * A value above zero means an existing game whose details are fetched. Zero or below skips the
     * fetch and goes straight to showElements after login, but it still needs a socialFriend to
     * get past onShow.
     */
    protected int gameId;
    protected SocialFriend socialFriend;
    protected final Stack onlineLoginBarStack = new Stack();
    protected final OnlineLoginBar onlineLoginBar;
    /**
     * Null until loadGameDetails succeeds; reset clears it again.
     */
    protected OnlineGameDetails onlineGameDetails;

    public BaseOnlineGameDetailsScreen(CoreFacade coreFacade) {
        // One column is the default, so the login bar spans a single-column root table.
        this(coreFacade, 1);
    }

    public BaseOnlineGameDetailsScreen(CoreFacade coreFacade, int numColumns) {
        super(coreFacade);

        onlineLoginBar = coreFacade.getComponentFactory().createOnlineLoginBar();
        onlineLoginBarStack.add(onlineLoginBar);
        // Spans numColumns and fills horizontally, so the bar stretches across the whole width of
        // the subclass's table.
        rootTable.add(onlineLoginBarStack).expand(true, false).fill().colspan(numColumns);
        rootTable.row();
    }

    public void reset(int gameId, SocialFriend socialFriend) {
        this.gameId = gameId;
        this.socialFriend = socialFriend;
        onlineGameDetails = null;
    }

    @Override
    public void onShow() {
        super.onShow();

        Gdx.app.log("BaseOnlineGameDetailsScreen", "onShow(), gameId: " + gameId + ", facebookFriend: " + socialFriend);

        // Only when both inputs are missing does the screen show the error. For example, gameId 0
        // with a friend set still goes on to loadOnlineData.
        if (gameId <= 0 && socialFriend == null) {
            noDataInitialSpecified();
        } else {
            loadOnlineData();
        }
    }

    protected void noDataInitialSpecified() {
        showWrongDataError();
    }

    protected void loadOnlineData() {
        // Order of checks: is the service connected, then does a Facebook session exist, then a
        // Google Play session. Neither session leads to a fresh login. A service that is not
        // connected is initialized first, and its success goes straight to loginToSocial without
        // checking for existing sessions.
        if (coreFacade.getService().isConnected()) {
            if (coreFacade.getFacebookService().isLoggedIn()) {
                loadFacebookData();
            } else if (coreFacade.getGooglePlayService().isLoggedIn()) {
                loadGooglePlayData();
            } else {
                loginToSocial();
            }
        } else {
            showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createPreloaderPopUp());
            connectService();
        }

    }

    /**
     * The settings choose the login. Any preferred type other than FACEBOOK, including unset
     * values, goes to Google Play. The preloader shown here is hidden by the login success
     * callbacks.
     */
    protected void loginToSocial() {
        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createPreloaderPopUp());
        // login type 0 means Facebook
        if (coreFacade.getLocalStorageFacade().getSettings().getPreferredLoginType() == Settings.LoginType.FACEBOOK) {
            loginToFacebook();
        } else {
            loginToGooglePlay();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Reloads the login bar image whenever the app resumes.
        onlineLoginBar.reloadImage();
    }

    protected void connectService() {
        // Every outcome except onLoggedOut is posted to the render thread here. onLoggedOut relies
        // on showLoggedOutPopUp, which posts itself.
        coreFacade.getService().initialize(new Service.InitializeServiceListener() {
            @Override
            public void onSuccess(String title, String message) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loginToSocial();
                    }
                });
            }

            @Override
            public void onFail(int code, String error) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.log("BaseOnlineGameDetailsScreen", "service can't be initialized");
                        showConnectionErrorPopUp();
                    }
                });
            }

            @Override
            public void onLoggedOut() {
               showLoggedOutPopUp();
            }

            @Override
            public void onMaintenance(final String title, final String message) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Under maintenance the screen goes to the main menu, passing along the
                        // title and message text.
                        coreFacade.getScreenManager().setMainMenuScreen(false, title, message);
                    }
                });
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
                        // Removes the preloader from loginToSocial before the data load starts.
                        hidePopUp();
                        loadGooglePlayData();
                    }
                });
            }

            @Override
            public void onFail(String error) {
                // Calls showConnectionErrorPopUp directly from the listener, since that method
                // posts its work to the render thread itself.
                Gdx.app.log("BaseOnlineGameDetailsScreen", "can't login to google play");
                showConnectionErrorPopUp();
            }
        });
    }

    protected void loginToFacebook() {
        coreFacade.getFacebookService().login(new FacebookService.LoginListener() {
            @Override
            public void onSuccess(String facebookId, String fullName, String firstName, String facebookToken) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hidePopUp();
                        loadFacebookData();
                    }
                });
            }

            @Override
            public void onFail(String error) {
                Gdx.app.log("BaseOnlineGameDetailsScreen", "can't login to facebook");
                showConnectionErrorPopUp();
            }
        });
    }

    protected void loadFacebookData() {
        Gdx.app.log("BaseOnlineGameDetailsScreen", "loadFacebookData(), facebookId" + coreFacade.getFacebookService().getFacebookId());

        // The bar gets the ids and names from both services, whichever one is logged in.
        initializeLoginBar();
        // Only a positive gameId needs a details lookup. Otherwise showElements is posted, so it
        // still runs on the render thread.
        if (gameId > 0) {
            loadGameDetails();
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showElements();
                }
            });
        }
    }

    protected void loadGooglePlayData() {
        Gdx.app.log("BaseOnlineGameDetailsScreen", "loadGooglePlayData(), playId" + coreFacade.getGooglePlayService().getUserId());

        initializeLoginBar();
        if (gameId > 0) {
            loadGameDetails();
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showElements();
                }
            });
        }
    }

    /**
     * Sets up the login bar and its logout handler. The handler shows a preloader, then logs out
     * of Facebook if logged in there, else out of Google Play. A logout success and a logout
     * failure both hide the preloader and open the main menu, so the screen is left either way.
     * With no session at all, it does this at once, without posting.
     */
    private void initializeLoginBar() {
        onlineLoginBar.initialize(coreFacade.getFacebookService().getFacebookId(), coreFacade.getGooglePlayService().getUserId(),
                coreFacade.getFacebookService().getFullName(), coreFacade.getGooglePlayService().getFullName(),
                new OnlineLoginBar.OnlineLoginBarListener() {
                    @Override
                    public void onLogout() {
                        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createPreloaderPopUp());
                        if (coreFacade.getFacebookService().isLoggedIn()) {
                            coreFacade.getFacebookService().logout(new FacebookService.LogoutListener() {
                                @Override
                                public void onSuccess() {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            hidePopUp();
                                            coreFacade.getScreenManager().setMainMenuScreen(false);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(String error) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            hidePopUp();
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
                                            hidePopUp();
                                            coreFacade.getScreenManager().setMainMenuScreen(false);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(String error) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            hidePopUp();
                                            coreFacade.getScreenManager().setMainMenuScreen(false);
                                        }
                                    });
                                }
                            });
                        } else {
                            hidePopUp();
                            coreFacade.getScreenManager().setMainMenuScreen(false);
                        }
                    }
                });
    }

    private void loadGameDetails() {
        coreFacade.getService().getGameDetails(gameId, new Service.GetGameDetailsListener() {
            @Override
            public void onSuccess(final OnlineGameDetails gameDetails) {
                // The details are stored on the listener's thread before the runnable is posted,
                // so onlineGameDetails is already set when showElements runs.
                onlineGameDetails = gameDetails;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // gameId is read again when the runnable runs. If it is not positive then,
                        // the game state is ignored and showElements runs. Otherwise
                        // WAITING_FOR_PHRASE shows the screen, ACTIVE gives the loading error, and
                        // any other state gives the phrase-already-selected error.
                        if (gameId > 0) {
                            if (gameDetails.getState() == OnlineGameState.WAITING_FOR_PHRASE) {
                                showElements();
                            } else if (gameDetails.getState() == OnlineGameState.ACTIVE) {
                                showWrongDataError();
                            } else {
                                showPhraseAlreadySelectedErrorPopUp();
                            }
                        } else {
                            showElements();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String error) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showDataLoadingFailedPopUp();
                    }
                });
            }

            @Override
            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        });
    }

    /**
     * Unlike the connection and logged-out pop-ups, this one is not posted. Its callers must
     * already be on the render thread, as the details runnable is. Closing it leads to the online
     * menu.
     */
    protected void showPhraseAlreadySelectedErrorPopUp() {
        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                coreFacade.getDictionary().get("error_errorTitle").toUpperCase(),
                coreFacade.getDictionary().get("error_phraseAlreadySelected"),
                coreFacade.getComponentFactory().createFrequentImage("error_internet_icon"),
                BaseOnlineGameDetailsScreen.this,
                new InfoPopUp.InfoPopUpListener() {
                    @Override
                    public void onClose() {
                        coreFacade.getScreenManager().setOnlineMenuScreen();
                    }
                }));
    }

    /**
     * Used both when onShow has no game id and no friend, and when a fetched game is already
     * ACTIVE. Closing it leads to the online menu, not the main menu.
     */
    protected void showWrongDataError() {
        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                        coreFacade.getDictionary().get("error_errorTitle").toUpperCase(),
                        coreFacade.getDictionary().get("error_gameLoadingFailed"),
                        coreFacade.getComponentFactory().createFrequentImage("error_icon"),
                        BaseOnlineGameDetailsScreen.this,
                        new InfoPopUp.InfoPopUpListener() {
                            @Override
                            public void onClose() {
                                coreFacade.getScreenManager().setOnlineMenuScreen();
                            }
                        }));
    }

    /**
     * Posts itself, so listener callbacks can call it straight from their own thread. Closing it
     * hides the pop-up and opens the main menu.
     */
    protected void showConnectionErrorPopUp() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Gdx.app.log("BaseOnlineGameDetailsScreen", "showConnectionErrorPopUp()");
                showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createConnectionErrorPopUp(BaseOnlineGameDetailsScreen.this, new InfoPopUp.InfoPopUpListener() {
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
                Gdx.app.log("BaseOnlineGameDetailsScreen", "showLoggedOutPopUp()");
                showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createLoggedOutPopUp(BaseOnlineGameDetailsScreen.this, new InfoPopUp.InfoPopUpListener() {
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
     * Confirm hides the pop-up and reruns loadOnlineData from the top, so the connection and login
     * checks are redone before details are fetched again. Cancel hides it and opens the main menu.
     */
    protected void showDataLoadingFailedPopUp() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(
                        coreFacade.getDictionary().get("error_errorTitle"),
                        coreFacade.getDictionary().get("error_dataLoadingFailed"),
                        coreFacade.getComponentFactory().createFrequentImage("error_internet_icon"),
                        BaseOnlineGameDetailsScreen.this,
                        new ConfirmationPopUp.ConfirmationPopUpListener() {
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
                        }
                ));
            }
        });
    }

    /**
     * Subclasses build their content here once login and any details lookup are done. Each call
     * site reaches it through postRunnable.
     */
    protected abstract void showElements();
}
