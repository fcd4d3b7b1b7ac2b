/*
 * Lists the player's open online games in gamesTable, with a colored subtitle inserted whenever
 * the game state changes from the previous row, followed by a link to the closed-games screen. The
 * base class fills onlineGames and calls onGamesLoaded, which rebuilds the whole table; this class
 * also calls it itself after a game is removed locally. Clicking a game routes by its state to the
 * game, category, phrase-selection or phrase-writing screens, or to an info pop-up. Random-game
 * search, removal and closing each show a preloader pop-up and call the Service; most UI work in
 * their callbacks goes through Gdx.app.postRunnable so it runs on the libGDX rendering thread.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Map;

import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.model.online.OnlineGameState;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.OnlineGameButton;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.GameInfoPopUp;
import pl.alririx.hangman2.view.popUp.InfoPopUp;
import pl.alririx.hangman2.view.popUp.NewGamePopUp;

public class OnlineMenuScreen extends BaseOnlineGamesScreen{

    private final Dictionary dictionary;
    private final Label noGamesLabel;
    /**
     * Held as a field so the same actor can be added again to gamesTable after each clear() in
     * onGamesLoaded.
     */
    private final Actor closedGamesButton;

    /**
     * Decoration only: added to stainContainer in the constructor and placed in positionStains.
     */
    private final Image stain4;


    public OnlineMenuScreen(ComponentFactory componentFactory, final  CoreFacade coreFacade){
        super(componentFactory, coreFacade);

        this.dictionary = coreFacade.getDictionary();
        // titleLabel comes from the base class; only its text is set here.
        this.titleLabel.setText(dictionary.get("label_yourGames").toUpperCase());

        // Created once and added again on every rebuild that finds an empty game list.
        noGamesLabel = componentFactory.createWrittenLabel(dictionary.get("label_noGames"), Colors.black);
        noGamesLabel.setAlignment(Align.topLeft);

        ResizeTextButton backButton = componentFactory.createFrequentButton("small_back_button");
        backButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onBack();
            }
        });
        ResizeTextButton newGameButton = componentFactory.createButton("button_green", dictionary.get("button_newGame").toUpperCase());
        newGameButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // No click sound here, because onNewGameClicked plays it itself.
                onNewGameClicked();
            }
        });

        closedGamesButton = componentFactory.createClosedGamesButton();
        closedGamesButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                coreFacade.getSoundController().playClick();
                coreFacade.getScreenManager().setClosedOnlineGamesScreen();
            }
        });

        // The new-game cell expands horizontally, which pushes that button to the right edge while
        // the back button stays left.
        bottomButtonsTable.add(backButton).left();
        bottomButtonsTable.add(newGameButton).expand(true, false).right();


        stain4 = componentFactory.createFrequentImage("background/stain4");
        stainContainer.addActor(stain4);
    }


    @Override
    protected void positionStains() {
        // The base stains are placed first; only stain4 is added on top of them.
        super.positionStains();

        float rootTableSidePadding = coreFacade.getScreenSizeHelper().getRootSidePadding();
        // Example: stage width 1080, side padding 40 and pref width 200 give x = 1080 - 40 - 148 =
        // 892, so the image runs past the padded edge by a quarter of its width. Likewise, its top
        // quarter reaches above the bottom of the login bar.
        stain4.setPosition(getStage().getWidth() - rootTableSidePadding - stain4.getPrefWidth() * 0.74f,
                getStage().getHeight() - onlineLoginBar.getPrefHeight() - stain4.getPrefHeight() * 0.75f);
    }


    private void onNewGameClicked(){
        coreFacade.getSoundController().playClick();
        // The pop-up reports a single choice: true starts a random match, and false opens friend
        // selection.
        showPopUp(componentFactory.getPopUpFactory().createNewGamePopUp(this,new NewGamePopUp.NewGamePopUpListener(){
            public void startNewGame(boolean random) {
                if(random){
                    startRandomGame();
                } else {
                    coreFacade.getScreenManager().setFriendSelectionScreen();
                }
            }

        }));
    }

    private void startRandomGame(){
        // The preloader stays up until a callback replaces it, hides it or leaves the screen.
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());

        // A found game opens directly. "Not found" and onFail both fall through to
        // createNewRandomGame. onGameExists shows an info pop-up instead.
        coreFacade.getService().findRandomGame(new Service.FindGameListener() {
            public void onResult(boolean gameFound, final OnlineGame onlineGame) {
                if (gameFound) {
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            coreFacade.getScreenManager().setOnlineGameScreen(onlineGame);
                        }
                    });
                } else {
                    // Finding no waiting game leads the player to create one by choosing a
                    // category.
                    createNewRandomGame();
                }
            }

            // Raised when the player already has a pending random game; the info pop-up's close
            // handler just calls hidePopUp.
            public void onGameExists() {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        showPopUp(coreFacade.getComponentFactory().getPopUpFactory()
                                .createInfoPopUp(coreFacade.getDictionary().get("error_randomGameAlreadyExistsTitle"),
                                        coreFacade.getDictionary().get("error_randomGameAlreadyExistsMessage"),
                                        coreFacade.getComponentFactory().createFrequentImage("random_pop_up_icon"), OnlineMenuScreen.this,
                                        new InfoPopUp.InfoPopUpListener() {
                                            public void onClose() {
                                                hidePopUp();
                                            }
                                        }));
                    }
                });
            }

            // A failed search is handled the same as finding nothing, so the player still reaches
            // category selection.
            public void onFail(int code, String info) {
                createNewRandomGame();
            }

            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        });
    }

    private void createNewRandomGame(){
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                // The preloader is hidden before the switch. -1 is passed where onGamesLoaded
                // passes an existing game's id.
                hidePopUp();
                coreFacade.getScreenManager().setOnlineCategorySelectionScreen(-1, null);
            }
        });
    }

    @Override
    protected void onGamesLoaded() {

        // Runs before gameButtons is replaced with a new list, so the base class still sees the
        // previous buttons.
        returnButtons();

        float smallPadding = coreFacade.getScreenSizeHelper().getDimension(10);
        float mediumPadding = coreFacade.getScreenSizeHelper().getDimension(15);
        float largePadding = coreFacade.getScreenSizeHelper().getDimension(20);

        gameButtons = new ArrayList<OnlineGameButton>();

        // Without this clear, each rebuild (for example after removing a game) would append a
        // second copy of every row.
        gamesTable.clear();

        if(onlineGames.size() == 0){
            gamesTable.add(noGamesLabel).width(gamesTableWidth).fill().padBottom(mediumPadding);
            gamesTable.row();
        } else {
            OnlineGameButton.OnlineGameButtonListener listener = new OnlineGameButton.OnlineGameButtonListener() {
                // ACTIVE opens the game. WAITING_FOR_PHRASE on a random game resumes at phrase
                // selection if a category id above 0 was saved for this game and round, and
                // otherwise starts at category selection. Non-random games go to phrase writing.
                // Any other state shows a GameInfoPopUp.
                public void onMainButtonClick(OnlineGameButton onlineGameButton) {
                    coreFacade.getSoundController().playClick();
                    OnlineGame onlineGame = onlineGameButton.getOnlineGame();
                    Gdx.app.log("OnlineMenuScreen.gameClicked()", onlineGame.toString());

                    if (onlineGame.getState() == OnlineGameState.ACTIVE) {
                        coreFacade.getScreenManager().setOnlineGameScreen(onlineGame);
                    } else if (onlineGame.getState() == OnlineGameState.WAITING_FOR_PHRASE) {
                        if(onlineGame.isGameRandom()) {
                            // The saved category is keyed by both game id and round id, so a saved
                            // choice applies only to the round it was made in.
                            int savedCategoryId = coreFacade.getLocalStorageFacade().getSelectedOnlineCategory(onlineGame.getId(), onlineGame.getRoundId());
                            if (savedCategoryId > 0) {
                                Map<Integer, CategoryVO> categories = coreFacade.getDataBaseFacade().getCategories();
                                coreFacade.getScreenManager().setOnlinePhraseSelectionScreen(onlineGame.getId(), null, categories.get(savedCategoryId));
                            } else {
                                coreFacade.getScreenManager().setOnlineCategorySelectionScreen(onlineGame.getId(), null);
                            }
                        } else {
                            coreFacade.getScreenManager().setOnlineWritePhraseScreen(onlineGame.getId(), null);
                        }
                    } else {
                        // The pop-up gets both the Facebook and Google Play user ids, and its
                        // width matches gamesTable.
                        final GameInfoPopUp gameInfoPopUp = componentFactory.getPopUpFactory().createGameInfoPopUp();
                        gameInfoPopUp.initialize(coreFacade.getFacebookService().getFacebookId(), coreFacade.getGooglePlayService().getUserId(), onlineGame, new GameInfoPopUp.GameInfoPopUpListener() {
                            public void onClose() {
                                hidePopUp();
                            }
                        });
                        gameInfoPopUp.setPopUpWidth(gamesTable.getWidth());
                        showPopUp(gameInfoPopUp);
                    }
                }

                // The side button starts removal by way of a confirmation pop-up rather than
                // removing at once.
                public void onSideButtonClick(OnlineGameButton onlineGameButton) {
                    coreFacade.getSoundController().playClick();
                    showClosePopUp(onlineGameButton.getOnlineGame());
                }
            };

            // Starting from null guarantees a subtitle above the first game. A new subtitle
            // appears whenever the state differs from the row before. States ACTIVE, ACTIVE,
            // WAITING_FOR_PHRASE give two subtitles; ACTIVE, WAITING_FOR_PHRASE, ACTIVE give
            // three.
            OnlineGameState previousGameState = null;

            for (int i = 0, n = onlineGames.size(); i < n; i++) {
                final OnlineGame onlineGame = onlineGames.get(i);


                if (previousGameState != onlineGame.getState()){
                    Table subtitleTable = new Table();
                    Label subtitleLabel;
                    // WAITING_FOR_PHRASE is turquoise and ACTIVE is green. Every other state falls
                    // into the pink "waiting for response" group.
                    if(onlineGame.getState() == OnlineGameState.WAITING_FOR_PHRASE){
                        subtitleLabel = componentFactory.createSmallLabel(dictionary.get("label_choosePhrase").toUpperCase(), Colors.turquoise);
                    } else if (onlineGame.getState() == OnlineGameState.ACTIVE){
                        subtitleLabel = componentFactory.createSmallLabel(dictionary.get("label_yourTurn").toUpperCase(), Colors.green);
                    } else {
                        subtitleLabel = componentFactory.createSmallLabel(dictionary.get("label_waitingForResponse").toUpperCase(), Colors.pink);
                    }
                    subtitleTable.add(subtitleLabel).padRight(smallPadding);
                    // The dashed line fills the rest of the row to the right of the subtitle text.
                    subtitleTable.add(componentFactory.createResizeableDashedLine(Align.right)).expand(true, false).fill(true, false).center();

                    gamesTable.add(subtitleTable).padTop(smallPadding).padBottom(largePadding).expand(true, false).fill();
                    gamesTable.row();

                    previousGameState = onlineGame.getState();
                }

                OnlineGameButton gameButton = componentFactory.createOnlineGameButton(onlineGame, true, listener);
                // Each button is kept in gameButtons as well as added to the table.
                gameButtons.add(gameButton);
                gamesTable.add(gameButton).width(gamesTableWidth).fill().padBottom(mediumPadding);
                gamesTable.row();
            }
        }
        // The footer is added in both branches: the closed-games button set between two dashed
        // lines.
        gamesTable.add(componentFactory.createResizeableDashedLine(Align.center)).expandX().fillX().padTop(largePadding);
        gamesTable.row();
        gamesTable.add(closedGamesButton).left();
        gamesTable.row();
        gamesTable.add(componentFactory.createResizeableDashedLine(Align.center)).expandX().fillX();
        gamesTable.row();

        // reloadGroup is made visible only once the table has been rebuilt.
        reloadGroup.setVisible(true);
    }

    @Override
    protected boolean isShowingClosedGames() {
        return false;
    }

    private void showClosePopUp(final OnlineGame onlineGame){
        ConfirmationPopUp confirmationPopUp;
        // A random state of 1 uses the random-game wording and removeRandomGame. Any other value
        // titles the pop-up with the opponent's name and uses closeGame.
        if(onlineGame.getRandomState() == 1){
            confirmationPopUp = componentFactory.getPopUpFactory().createConfirmationPopUp(
                    dictionary.get("popup_confirmRemoveRandomGameTitle"),
                    dictionary.get("popup_confirmRemoveRandomGameMessage"),
                    componentFactory.createImage("cancel_game_confirmation"),
                    this,
                    new ConfirmationPopUp.ConfirmationPopUpListener(){
                        public void onConfirm() {
                            removeRandomGame(onlineGame);
                        }

                        public void onCancel() {
                            hidePopUp();
                        }
                    }
            );
        } else {
            confirmationPopUp = componentFactory.getPopUpFactory().createConfirmationPopUp(
                    onlineGame.getOpponentName().toUpperCase(),
                    dictionary.get("popup_confirmRemoveGameMessage"),
                    componentFactory.createImage("cancel_game_confirmation"),
                    this,
                    new ConfirmationPopUp.ConfirmationPopUpListener(){

                        public void onConfirm() {
                            closeGame(onlineGame);
                        }

                        public void onCancel() {
                            hidePopUp();
                        }
                    }
            );
        }


        showPopUp(confirmationPopUp);
    }

    /**
     * On success the game is dropped from onlineGames and the table rebuilt locally, with no
     * reload from the server. On failure an error pop-up appears, and closing it calls onRefresh
     * to reload the list.
     */
    private void removeRandomGame(final OnlineGame onlineGame){
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());


        coreFacade.getService().removeRandomGame(onlineGame.getId(), new Service.CloseGameListener(){
            public void onSuccess(int gameId) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // The removal must come before onGamesLoaded, which rebuilds from
                        // onlineGames.
                        onlineGames.remove(onlineGame);
                        onGamesLoaded();
                        // hidePopUp comes after the rebuild, so the preloader covers the table
                        // while it changes.
                        hidePopUp();
                    }
                });
            }



            @Override
            public void onFail(int code, String info) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        showPopUp(componentFactory.getPopUpFactory().createInfoPopUp(
                                dictionary.get("error_errorTitle"),
                                dictionary.get("error_removeGameFailed"),
                                componentFactory.createFrequentImage("error_icon"),
                                OnlineMenuScreen.this,
                                new InfoPopUp.InfoPopUpListener() {
                                    public void onClose() {
                                        hidePopUp();
                                        // After a failed removal the local list may not match the
                                        // server, so it is reloaded.
                                        onRefresh();
                                    }
                                }

                        ));
                    }
                });
            }


            @Override
            public void onLoggedOut() {
                // Unlike the other callbacks, this one calls showLoggedOutPopUp directly, not
                // through postRunnable.
                showLoggedOutPopUp();
            }
        });
    }

    /**
     * Same flow as removeRandomGame, except that on success the game object is also marked closed
     * before it leaves the open list.
     */
    private void closeGame(final OnlineGame onlineGame){
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());


        coreFacade.getService().closeGame(onlineGame.getId(), new Service.CloseGameListener(){
            public void onSuccess(int gameId) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // The OnlineGame instance itself is updated, not just removed from
                        // onlineGames.
                        onlineGame.closeGame();
                        onlineGames.remove(onlineGame);
                        onGamesLoaded();
                        hidePopUp();
                    }
                });
            }



            @Override
            public void onFail(int code, String info) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        // The error appears as a confirmation pop-up, so confirming retries
                        // closeGame. That shows a fresh preloader and calls the service again,
                        // with no limit on retries.
                        showPopUp(componentFactory.getPopUpFactory().createConfirmationPopUp(
                                dictionary.get("error_errorTitle"),
                                dictionary.get("error_removeGameFailed"),
                                componentFactory.createFrequentImage("error_icon"),
                                OnlineMenuScreen.this,
                                new ConfirmationPopUp.ConfirmationPopUpListener() {
                                    public void onConfirm() {
                                        closeGame(onlineGame);
                                    }
                                    public void onCancel() {
                                        // Cancelling only hides the error; the game stays in the
                                        // list as it was.
                                        hidePopUp();
                                    }
                                }
                        ));
                    }
                });
            }


            @Override
            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        });
    }

    @Override
    protected void onBack() {
        // Back returns to the main menu; this screen passes false for the flag.
        coreFacade.getScreenManager().setMainMenuScreen(false);
    }

}
