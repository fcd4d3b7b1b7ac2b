/*
 * Lists the player's closed online games and lets each one be reopened. onGamesLoaded rebuilds the
 * games table from the inherited onlineGames list. It attaches an opponent from the Facebook or
 * Google Play friend map when one matches. Tapping either part of a game button asks for
 * confirmation, then calls the service's reopenGame behind a preloader popup. On success, the game
 * is removed from the list and the table is rebuilt; on failure, an error popup offers a retry.
 * The success and failure callbacks move their UI work onto the render thread with
 * Gdx.app.postRunnable.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.model.online.SocialFriend;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.view.component.OnlineGameButton;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;

public class ClosedOnlineGamesScreen extends BaseOnlineGamesScreen {

    private final Label noGamesLabel;
    private final Image stain3;

    public ClosedOnlineGamesScreen(ComponentFactory componentFactory, CoreFacade coreFacade) {
        super(componentFactory, coreFacade);

        titleLabel.setText(coreFacade.getDictionary().get("label_removedGames").toUpperCase());

        // no closed games
        noGamesLabel = componentFactory.createWrittenLabel(coreFacade.getDictionary().get("label_noClosedGames"), Colors.black);
        // Top-left alignment keeps the message at the top of its cell when the table is otherwise
        // empty.
        noGamesLabel.setAlignment(Align.topLeft);

        // back button
        ResizeTextButton backButton = componentFactory.createFrequentButton("small_back_button");
        backButton.addListener(new ClickListener() {@Override public void clicked(InputEvent event, float x, float y) {
            coreFacade.getSoundController().playClick();
            onBack();
        }});
        bottomButtonsTable.add(backButton).expand(true, false).left();

        // background
        stain3 = componentFactory.createFrequentImage("background/stain3");
        stainContainer.addActor(stain3);
    }

    @Override
    protected void positionStains() {
        super.positionStains();

        // Pins the stain to the bottom edge, overhanging the right edge. For a 480-wide stage and
        // a 200-wide stain, x = 480 - 170 = 310, so 30 of the stain lies off screen.
        stain3.setPosition(getStage().getWidth() - stain3.getPrefWidth() * 0.850f, 0);
    }

    /**
     * Rebuilds the button list and table from scratch each time it is called, including after a
     * restore shrinks onlineGames.
     */
    @Override
    protected void onGamesLoaded() {
        super.returnButtons();

        float padding = coreFacade.getScreenSizeHelper().getDimension(15);

        gameButtons = new ArrayList<>();
        gamesTable.clear();
        if (onlineGames.size() == 0) {
            gamesTable.add(noGamesLabel).width(gamesTableWidth).fill().padBottom(padding);
        } else {
            // Both the main part and the side part of a game button lead to the same restore
            // prompt.
            OnlineGameButton.OnlineGameButtonListener listener = new OnlineGameButton.OnlineGameButtonListener() {

                @Override
                public void onMainButtonClick(OnlineGameButton onlineGameButton) {
                    coreFacade.getSoundController().playClick();
                    showRestoreGamePopUp(onlineGameButton.getOnlineGame());
                }

                @Override
                public void onSideButtonClick(OnlineGameButton onlineGameButton) {
                    coreFacade.getSoundController().playClick();
                    showRestoreGamePopUp(onlineGameButton.getOnlineGame());
                }
            };

            int n = onlineGames.size();
            for (int i = 0; i < n; i++) {
                final OnlineGame onlineGame = onlineGames.get(i);
                SocialFriend opponent = null;
                // A non-empty Facebook id is looked up only when the Facebook map is loaded;
                // otherwise the Google Play id is looked up when that map is loaded.
                if (onlineGame.getOpponentFacebookId() != null && onlineGame.getOpponentFacebookId().length() > 0 && facebookFriends != null) {
                    opponent = facebookFriends.get(onlineGame.getOpponentFacebookId());
                } else if (googlePlayFriends != null){
                    opponent = googlePlayFriends.get(onlineGame.getOpponentPlayId());
                }

                // With no match, the game keeps whatever opponent it already had.
                if (opponent != null){
                    onlineGame.setOpponent(opponent);
                }

                OnlineGameButton gameButton = componentFactory.createOnlineGameButton(onlineGame, false, listener);
                gameButtons.add(gameButton);

                gamesTable.add(gameButton)
                        .width(gamesTableWidth)
                        .fill()
                        .padBottom(padding);

                gamesTable.row();
            }
        }
    }

    @Override
    protected boolean isShowingClosedGames() {
        return true;
    }

    private void showRestoreGamePopUp(final OnlineGame onlineGame) {
        Gdx.app.log("ClosedOnlineGamesScreen.gameClicked()", onlineGame.toString());

        // The opponent's name, uppercased, serves as the popup title.
        ConfirmationPopUp confirmationPopUp = componentFactory.getPopUpFactory().createConfirmationPopUp(
                onlineGame.getOpponentName().toUpperCase(),
                coreFacade.getDictionary().get("popup_confirmGameRestoreMessage"),
                componentFactory.createImage("on_line_restore_icon"),
                this,
                new ConfirmationPopUp.ConfirmationPopUpListener() {
                    @Override
                    public void onConfirm() {
                        restoreGame(onlineGame);
                    }

                    @Override
                    public void onCancel() {
                        hidePopUp();
                    }
                }
        );

        showPopUp(confirmationPopUp);
    }

    private void restoreGame(final OnlineGame onlineGame) {
        // The preloader stays up until one of the callbacks replaces or hides it.
        showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
        coreFacade.getService().reopenGame(onlineGame.getId(), new Service.ReopenGameListener() {
            @Override
            public void onSuccess(final int gameId) {
                // Service callbacks may arrive off the render thread, so the UI changes are posted
                // to run there.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The game is marked reopened and taken out of the closed list before the
                        // rebuild, so it disappears from the table; the preloader is hidden last.
                        onlineGame.reopenGame();
                        onlineGames.remove(onlineGame);
                        onGamesLoaded();
                        hidePopUp();
                    }
                });
            }

            @Override
            public void onFail(final int code, final String info) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showPopUp(componentFactory.getPopUpFactory().createConfirmationPopUp(
                                coreFacade.getDictionary().get("error_errorTitle"),
                                coreFacade.getDictionary().get("error_removeGameFailed"),
                                componentFactory.createFrequentImage("error_icon"),
                                ClosedOnlineGamesScreen.this,
                                new ConfirmationPopUp.ConfirmationPopUpListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Retrying calls restoreGame again, which shows a fresh
                                        // preloader and repeats the request.
                                        restoreGame(onlineGame);
                                    }

                                    @Override
                                    public void onCancel() {
                                        hidePopUp();
                                    }
                                })
                        );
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
    public void onHide() {
        super.onHide();
        // Clears the profile image loader whenever the screen is hidden.
        coreFacade.getProfileImageLoader().reset();
    }

    @Override
    protected void onBack() {
        coreFacade.getScreenManager().setOnlineMenuScreen();
    }
}
