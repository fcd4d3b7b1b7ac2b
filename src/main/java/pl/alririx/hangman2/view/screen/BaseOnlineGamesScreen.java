/*
 * Builds a screen that lists online games. Its rows are a login bar, a title with a reload button,
 * a scroll pane stacked over a preloader, and a bottom buttons table, all laid out in the
 * inherited root table across two columns. Four methods here call loadGames: setNumActiveGames,
 * onRefresh, resume and onSocialDataLoaded. Each asks the service for games, sorts them and stores
 * them in onlineGames. Then, on the render thread, it hides the preloader, stops and re-enables
 * the reload spinner, and calls the subclass's onGamesLoaded. Subclasses decide whether closed
 * games are requested and how the list is drawn, and any buttons held in gameButtons are returned
 * to the component factory on hide.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.alririx.hangman2.controller.net.FacebookService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.view.component.CenterGroup;
import pl.alririx.hangman2.view.component.OnlineGameButton;
import pl.alririx.hangman2.view.component.OnlineLoginBar;
import pl.alririx.hangman2.view.component.Preloader;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.SpinningGroup;

public abstract class BaseOnlineGamesScreen extends BaseOnlineScreen {
    protected final OnlineLoginBar onlineLoginBar;
    protected final Label titleLabel;
    protected final SpinningGroup reloadGroup;
    protected final Table gamesTable;
    protected final Stack scrollStack;
    protected final Preloader preloader;
    protected final Table bottomButtonsTable;

    /**
     * Cleared to null only in returnButtons, and both resume and returnButtons skip it while it is
     * null.
     */
    protected List<OnlineGameButton> gameButtons;
    /**
     * Refreshed on every layout pass of gamesTable, so it holds the latest laid-out width. It is 0
     * until the first layout.
     */
    protected float gamesTableWidth;
    /**
     * Replaced by the sorted list from each successful load. The assignment happens in the service
     * callback before the posted runnable calls onGamesLoaded.
     */
    protected ArrayList<OnlineGame> onlineGames;

    public BaseOnlineGamesScreen(final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(componentFactory, coreFacade);

        final float rootTableSidePadding = coreFacade.getScreenSizeHelper().getRootSidePadding();
        final float padding = coreFacade.getScreenSizeHelper().getDimension(30f);
        final float gamesTablePaddingBottom = coreFacade.getScreenSizeHelper().getDimension(10f);
        // The login bar, scroll stack and bottom table span both columns. The title and the reload
        // group share one row, one column each.
        final int numColumns = 2;

        // bottom ads padding
        rootTable.padBottom(coreFacade.getScreenSizeHelper().getAdHeight() + padding);

        // online login bar
        onlineLoginBar = componentFactory.createOnlineLoginBar();
        rootTable.add(onlineLoginBar).expand(true, false).fill().colspan(numColumns);
        rootTable.row();

        // title label
        titleLabel = componentFactory.createBigLabel("", Colors.black);
        // The title expands horizontally, which pushes the reload group in the second column to
        // the right edge of the row.
        rootTable.add(titleLabel).left().expand(true, false).padTop(padding).padLeft(rootTableSidePadding);

        // reload button
        reloadGroup = new SpinningGroup(false, 720f);
        reloadGroup.setVisible(false);
        final ResizeTextButton reloadButton = componentFactory.createButton("refresh_button");
        reloadButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                coreFacade.getSoundController().playClick();
                // Goes through onRefresh so a subclass override of the refresh behaviour also
                // applies to the button.
                onRefresh();
            }
        });
        reloadGroup.addActor(reloadButton);
        rootTable.add(reloadGroup).padRight(rootTableSidePadding).padTop(padding * 0.5f);
        rootTable.row();

        // games ScrollPane
        gamesTable = new Table() {
            @Override
            public void layout() {
                super.layout();
                // Read after super.layout has sized the table; reading it before would give the
                // width from the previous pass.
                gamesTableWidth = gamesTable.getWidth();
            }
        };
        gamesTable.top();

        scrollStack = new Stack();

        CenterGroup preloaderGroup = new CenterGroup();
        preloaderGroup.setFillParent(true);
        // Stack draws its children in the order added, so the preloader group sits beneath the
        // scroll pane and shows through wherever gamesTable has no content.
        scrollStack.add(preloaderGroup);

        preloader = componentFactory.createPreloader();
        preloaderGroup.addActor(preloader);

        ScrollPane scrollPane = new ScrollPane(gamesTable);
        scrollStack.add(scrollPane);

        // expand().fill() gives the scroll stack all remaining vertical space between the title
        // row and the bottom buttons.
        rootTable.add(scrollStack).padRight(rootTableSidePadding).padLeft(rootTableSidePadding).padTop(padding).
                padBottom(gamesTablePaddingBottom).expand().fill().colspan(numColumns);
        rootTable.row();

        // bottom buttons table
        bottomButtonsTable = new Table();
        rootTable.add(bottomButtonsTable).padLeft(rootTableSidePadding).padRight(rootTableSidePadding).expand(true, false).fill().colspan(numColumns);
    }

    /**
     * Besides passing the count up, this starts a full reload with the spinner running, so the
     * list follows changes in active games.
     */
    @Override
    public void setNumActiveGames(int numActiveGames) {
        super.setNumActiveGames(numActiveGames);

        reloadGroup.setSpinning(true);
        reloadGroup.setDisabled(true);
        // hidePreloader, run after the load succeeds or fails, stops the spinner and enables the
        // button again.
        loadGames();
    }

    protected void onRefresh() {
        reloadGroup.setSpinning(true);
        reloadGroup.setDisabled(true);
        loadGames();
    }

    /**
     * The preloader is hidden and the table cleared before super.onShow, because that call runs
     * loadOnlineData. That can call onLoggedToFacebook at once, which sets the preloader visible.
     * Reversing the order would hide it again.
     */
    @Override
    public void onShow() {
        preloader.setVisible(false);
        gamesTable.clear();

        super.onShow();
    }

    @Override
    public void resume() {
        super.resume();

        // Images are reloaded on resume for the login bar and every held game button, then the
        // game list is fetched again.
        onlineLoginBar.reloadImage();

        if(gameButtons != null) {
            for (OnlineGameButton b : gameButtons) {
                b.reloadImage();
            }
        }

        reloadGroup.setSpinning(true);
        reloadGroup.setDisabled(true);
        loadGames();
    }

    /**
     * Only the Facebook path shows the preloader here; onLoggedToGooglePlay just fills the login
     * bar.
     */
    @Override
    protected void onLoggedToFacebook() {
        preloader.setVisible(true);
        Gdx.app.log("BaseOnlineGamesScreen", "onLoggedToFacebook(): facebookId: " + coreFacade.getFacebookService().getFacebookId() + ", name: " +
                coreFacade.getFacebookService().getFullName());

        initializeLoginBar();
    }

    @Override
    protected void onLoggedToGooglePlay() {
        initializeLoginBar();
    }

    /**
     * Both networks' ids and names are passed whichever one is logged in; the listener only
     * handles logout.
     */
    private void initializeLoginBar() {
        onlineLoginBar.initialize(coreFacade.getFacebookService().getFacebookId(), coreFacade.getGooglePlayService().getUserId(),
                coreFacade.getFacebookService().getFullName(), coreFacade.getGooglePlayService().getFullName(),
                new OnlineLoginBar.OnlineLoginBarListener() {

                    @Override
                    public void onLogout() {
                        // The preloader pop-up covers the screen until the logout callback runs.
                        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createPreloaderPopUp());

                        // Facebook is checked first. Its success and failure both end the same
                        // way: the pop-up is hidden and the main menu is shown, posted to the
                        // render thread because the callback may come from another thread.
                        if(coreFacade.getFacebookService().isLoggedIn()) {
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
                                public void onFail(String info) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            hidePopUp();
                                            coreFacade.getScreenManager().setMainMenuScreen(false);
                                        }
                                    });
                                }
                            });
                        } else if(coreFacade.getGooglePlayService().isLoggedIn()) {
                            // Same handling for Google Play: either outcome leaves the screen for
                            // the main menu.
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
                                public void onFail(String info) {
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
                            // With no active session there is nothing to wait for, so the pop-up
                            // closes and the main menu opens right away.
                            hidePopUp();
                            coreFacade.getScreenManager().setMainMenuScreen(false);
                        }
                    }

                });
    }

    @Override
    protected void onSocialDataLoaded() {
        // The spinner is not started on this path, but hidePreloader still stops and enables it
        // afterwards.
        preloader.setVisible(true);
        loadGames();
    }

    protected void loadGames() {
        // The subclass's isShowingClosedGames choice is sent with the request.
        coreFacade.getService().getGames(isShowingClosedGames(), new Service.GetGamesListener() {
            @Override
            public void onSuccess(ArrayList<OnlineGame> onlineGames) {
                // Sorts the received list in place by OnlineGame's natural ordering before
                // anything reads it.
                Collections.sort(onlineGames);
                BaseOnlineGamesScreen.this.onlineGames = onlineGames;

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The preloader and spinner are cleared before onGamesLoaded, so the
                        // subclass builds the list with the loading state already off.
                        hidePreloader();

                        onGamesLoaded();
                        onlineLoginBar.reloadImage();
                    }
                });
            }

            @Override
            public void onFail(int code, String info) {
                Gdx.app.log("BaseOnlineGamesScreen", "can't load games");
                // showDataLoadingFailedPopUp posts its own runnable, so it can be called straight
                // from this callback.
                showDataLoadingFailedPopUp();

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hidePreloader();
                    }
                });
            }

            @Override
            public void onLoggedOut() {
                // On logout the preloader and spinner are left as they are; the pop-up's close
                // leads to the main menu.
                showLoggedOutPopUp();
            }
        });
    }

    protected void hidePreloader() {
        preloader.setVisible(false);
        reloadGroup.setSpinning(false);
        reloadGroup.setDisabled(false);
    }

    /**
     * Listeners are removed before each button goes back to the factory, so a reused button does
     * not call into this screen. Setting the list to null makes a second call do nothing.
     */
    protected void returnButtons() {
        if(gameButtons != null) {
            for (OnlineGameButton b : gameButtons) {
                b.clearListeners();
                componentFactory.returnOnlineGameButton(b);
            }
            gameButtons = null;
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        returnButtons();
        // Buttons are released and the profile image loader is reset each time the screen hides.
        coreFacade.getProfileImageLoader().reset();
    }

    protected abstract boolean isShowingClosedGames();
    /**
     * Called on the render thread after onlineGames holds the new sorted list and the preloader is
     * hidden.
     */
    protected abstract void onGamesLoaded();

}
