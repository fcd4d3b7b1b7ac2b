/*
 * Shows an online game's score summary: one row for the player and one for the opponent, each with
 * a picture slot, a score and a rounds count, plus a confirm button. The constructor builds the
 * layout once, and initialize must then be called with the game data before the numbers and
 * pictures mean anything. initialize fills the labels and starts the picture loads as a chain, so
 * the opponent picture is requested only after the player's load reports success or failure. The
 * confirm button only notifies the listener, which must close the pop-up.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class GameInfoPopUp extends PopUp {

    /**
     * Kept as a field because the asynchronous image callbacks need the loader, sizing helper and
     * component factory long after the constructor returns.
     */
    private final CoreFacade coreFacade;
    private final Stack playerImageStack;
    private final Label playerScoreLabel;
    private final Label playerRoundLabel;
    /**
     * Held so initialize can put this same placeholder back into the opponent stack before each
     * new load.
     */
    private final Image facebookImagePreloader;
    private final Stack opponentImageStack;
    private final Label opponentScoreLabel;
    private final Label opponentRoundLabel;

    private GameInfoPopUpListener listener;
    /**
     * Set by initialize; loadOpponentImage reads it to choose how the opponent's picture is
     * obtained.
     */
    private OnlineGame onlineGame;
    /**
     * Player ids passed to the profile image loader; both are set by initialize before
     * loadPlayerImage runs.
     */
    private String facebookId;
    private String playId;

    public GameInfoPopUp(
            String title,
            CoreFacade coreFacade,
            PopUpStyle popUpStyle
    ) {
        super(popUpStyle, null);
        this.coreFacade = coreFacade;
        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();
        ComponentFactory componentFactory = coreFacade.getComponentFactory();

        float padTiny = screenSizeHelper.getDimension(20f);
        float padSmall = screenSizeHelper.getDimension(30f);
        float padMedium = screenSizeHelper.getDimension(40f);
        float padBig = screenSizeHelper.getDimension(50f);

        // Every row uses one column, and the colspan calls pass this value so the title, separator
        // and button share that column.
        int numberOfColumns = 1;

        rootTable.padTop(padBig).padBottom(padMedium);
        rootTable.center();

        Label titleLabel = componentFactory.createBigLabel(title, Colors.black);
        titleLabel.setAlignment(Align.center);
        rootTable.add(titleLabel).center().colspan(numberOfColumns).padBottom(padBig);

        rootTable.row();

        Table playerInfoTable = new Table();
        Image playerImagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");
        playerImageStack = new Stack();
        playerImageStack.add(playerImagePreloader);
        // Cell.size with a single value sets width and height, so the slot is a square as wide as
        // the placeholder's preferred width.
        playerInfoTable.add(playerImageStack).size(playerImagePreloader.getPrefWidth()).padRight(padSmall);
        playerScoreLabel = componentFactory.createBigLabel("0", Colors.black);
        // Zero right padding keeps score and rounds touching, so a score of 3 next to a rounds
        // label of "/5" reads as "3/5".
        playerInfoTable.add(playerScoreLabel).padRight(0);
        playerRoundLabel = componentFactory.createBigLabel("0", Colors.grey);
        playerInfoTable.add(playerRoundLabel);
        rootTable.add(playerInfoTable).center();

        rootTable.row();

        rootTable.add(componentFactory.createResizeableDashedLine(Align.center))
                .padTop(padTiny).padBottom(padTiny).fillX().colspan(numberOfColumns);

        rootTable.row();

        Table opponentInfoTable = new Table();
        facebookImagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");
        opponentImageStack = new Stack();
        opponentImageStack.add(facebookImagePreloader);
        opponentInfoTable.add(opponentImageStack).size(facebookImagePreloader.getPrefWidth()).padRight(padSmall);
        opponentScoreLabel = componentFactory.createBigLabel("0", Colors.black);
        opponentInfoTable.add(opponentScoreLabel).padRight(0);
        opponentRoundLabel = componentFactory.createBigLabel("0", Colors.grey);
        opponentInfoTable.add(opponentRoundLabel);
        rootTable.add(opponentInfoTable).center();

        rootTable.row();

        // Pressing confirm plays the click, then forwards to onClose; nothing here hides the
        // pop-up.
        ResizeTextButton confirmButton = componentFactory.createConfirmButton();
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                coreFacade.getSoundController().playClick();
                onClose();
            }
        });
        rootTable.add(confirmButton).center().colspan(numberOfColumns).padTop(padBig);

        fitContents(false, true);
    }

    public void initialize(String facebookId, String playId, OnlineGame onlineGame, GameInfoPopUpListener listener) {
        this.facebookId = facebookId;
        this.playId = playId;
        this.onlineGame = onlineGame;
        this.listener = listener;

        playerScoreLabel.setText(String.valueOf(onlineGame.getScore()));
        // The slash lives in the rounds label; for example, 5 player rounds gives "/5", shown
        // right after the score.
        playerRoundLabel.setText("/" + onlineGame.getPlayerRounds());
        opponentScoreLabel.setText(String.valueOf(onlineGame.getOpponentScore()));
        opponentRoundLabel.setText("/" + onlineGame.getOpponentRounds());

        // Clearing and re-adding the placeholder drops any picture from an earlier initialize, so
        // a new game does not show the previous opponent while loading.
        opponentImageStack.clear();
        opponentImageStack.add(facebookImagePreloader);

        // Starts the load chain; loadOpponentImage is reached only through this method's two
        // callbacks.
        loadPlayerImage();
    }

    private void loadPlayerImage() {
        // On either outcome the callback goes on to the opponent picture, so the two loads never
        // run at the same time.
        coreFacade.getProfileImageLoader().loadImage(facebookId, playId, coreFacade.getScreenSizeHelper().getScreenSize(), true, new ProfileImageLoader.ImageLoaderListener() {
            @Override
            public void onSuccess(Texture texture, byte[] bytes, String id, String playId) {

                // Loaded pictures get the scaled 50-unit size, which is separate from the
                // placeholder width that fixed the cell size.
                float imageSize = coreFacade.getScreenSizeHelper().getDimension(50f);

                Image profileImage = new Image(texture);
                profileImage.setSize(imageSize, imageSize);
                // Clearing first replaces the placeholder instead of stacking the picture on top
                // of it.
                playerImageStack.clear();
                playerImageStack.add(profileImage);

                loadOpponentImage();
            }

            @Override
            public void onFailed(Throwable ignored) {
                // A failed player load leaves the placeholder in place and still moves on, so the
                // opponent picture is not skipped.
                loadOpponentImage();
            }
        });
    }

    private void loadOpponentImage() {
        // Three cases, checked in order: a random game shows the random icon with no load;
        // otherwise an opponent id triggers a profile load; with no id a fixed substitute image is
        // shown.
        if (onlineGame.isGameRandom()) {
            opponentImageStack.clear();
            opponentImageStack.add(coreFacade.getComponentFactory().createFrequentImage("random_icon"));

        } else if (onlineGame.hasOpponentId()) {
            coreFacade.getProfileImageLoader().loadImage(onlineGame.getOpponentFacebookId(), onlineGame.getOpponentPlayId(), coreFacade.getScreenSizeHelper().getScreenSize(), true, new ProfileImageLoader.ImageLoaderListener() {
                @Override
                public void onSuccess(Texture texture, byte[] bytes, String id, String playId) {

                    float imageSize = coreFacade.getScreenSizeHelper().getDimension(50f);

                    Image profileImage = new Image(texture);
                    profileImage.setSize(imageSize, imageSize);
                    // Replaces the placeholder that initialize put back into this stack.
                    opponentImageStack.clear();
                    opponentImageStack.add(profileImage);
                }

                @Override
                public void onFailed(Throwable ignored) {
                    // nothing to do
                }
            });
        } else {
            opponentImageStack.clear();
            opponentImageStack.add(coreFacade.getComponentFactory().createFrequentImage("google_image_removed"));
        }
    }

    /**
     * The null check covers a confirm press before initialize has supplied a listener.
     */
    private void onClose() {
        if (listener != null) listener.onClose();
    }

    /**
     * Tells the owner that confirm was pressed; the pop-up relies on the owner to hide it.
     */
    public interface GameInfoPopUpListener {
        void onClose();
    }
}
