/*
 * Screen where the player types a phrase, or draws a random one from the local database, for an
 * online opponent and then submits it. Each keystroke and each draw calls updatePlayButton, so the
 * play button is enabled only while GameHelper accepts the current text. Play shows a preloader
 * popup and then either calls selectPhrase when gameId is positive or createGame when a
 * socialFriend is set. The opponent's name and picture come from onlineGameDetails when it is
 * present, otherwise from socialFriend; reset clears both, onShow raises a preloader, and
 * showElements fills them in and hides that popup. Service callbacks hand their UI work to
 * Gdx.app.postRunnable, except onLoggedOut, which calls showLoggedOutPopUp directly.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.online.SocialFriend;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.util.GameHelper;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton;
import pl.alririx.hangman2.view.component.UpperCaseTextField;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.InfoPopUp;

public class OnlineWritePhraseScreen extends BaseOnlineGameDetailsScreen {

    private final GameHelper gameHelper;
    /**
     * Phrase input. Its text is what createGame and selectPhrase send, and what updatePlayButton
     * checks.
     */
    private final UpperCaseTextField currentPhraseTextField;
    /**
     * Placeholder that sits in opponentImageStack until a profile image loads. It stays hidden
     * until showElements runs, and its preferred width sets the size of the picture cell.
     */
    private final Image facebookImagePreloader;
    /**
     * Holds exactly one child at a time: the preloader, the loaded profile image, or the fallback
     * image.
     */
    private final Stack opponentImageStack;
    private final Label opponentNameLabel;
    private final ResizeTextButton playButton;
    private final ResizeWithNumberButton backButton;
    private final Image stain3;

    public OnlineWritePhraseScreen(final CoreFacade coreFacade) {
        super(coreFacade, 2);

        gameHelper = new GameHelper(coreFacade.getGameConfiguration());
        Dictionary gameDictionary = coreFacade.getDictionary();
        ComponentFactory componentFactory = coreFacade.getComponentFactory();
        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();

        float rootTableSidePadding = screenSizeHelper.getRootSidePadding();
        float smallPadding = screenSizeHelper.getDimension(10);
        float mediumPadding = screenSizeHelper.getDimension(30);
        float largePadding = screenSizeHelper.getDimension(35);
        float hugePadding = screenSizeHelper.getDimension(50);

        // The root table has two columns. Full-width rows span both of them, while the draw row
        // and the back/play row put one widget in each column.
        int numColumns = 2;
        // The same limit caps the text field and is shown in the hint label, so the two always
        // agree.
        int maxChars = 20;
        Label mainScreenLabel = componentFactory.createBigLabel(gameDictionary.get("label_enterPhraseFor").toUpperCase(), Colors.black);
        Label infoLabel = componentFactory.createWrittenLabel(gameDictionary.format("label_maxCharacters", maxChars), Colors.black);
        currentPhraseTextField = componentFactory.createUpperCaseTextField("", Colors.black);
        currentPhraseTextField.setMaxLength(maxChars);
        // Any typed key re-checks the phrase. Enter also closes the on-screen keyboard.
        currentPhraseTextField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                updatePlayButton();
                if (key == '\n')
                    Gdx.input.setOnscreenKeyboardVisible(false);
            }
        });

        Label helperLabel = componentFactory.createBigLabel(gameDictionary.get("label_enterOr").toUpperCase(), Colors.black);

        facebookImagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");
        facebookImagePreloader.setVisible(false);

        opponentImageStack = new Stack();
        opponentImageStack.add(facebookImagePreloader);

        Table opponentNameTable = new Table();
        // The cell is square, with each side equal to the preloader's preferred width. A loaded
        // image later replaces the preloader inside this same cell.
        opponentNameTable.add(opponentImageStack).size(facebookImagePreloader.getPrefWidth());

        // This placeholder text is overwritten by reset and by showElements before the opponent is
        // known.
        opponentNameLabel = componentFactory.createWrittenLabel("Imie", Colors.black);
        opponentNameLabel.setAlignment(Align.left);
        opponentNameLabel.setEllipsis(true);
        opponentNameTable.add(opponentNameLabel).padLeft(smallPadding).expandX().fillX().center().left();

        ResizeTextButton drawPhrase = componentFactory.createButton("button_blue", gameDictionary.get("button_draw").toUpperCase(), Colors.black);
        drawPhrase.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();

                // Picks a random category id first, then a random phrase from that category. The
                // phrase is upper-cased to match what the field shows.
                String drawnPhrase = coreFacade.getDataBaseFacade().getRandomPhrase(coreFacade.getDataBaseFacade().getRandomCategory().getId());
                currentPhraseTextField.setText(drawnPhrase.toUpperCase());
                // setText does not fire the TextFieldListener, so the play button state has to be
                // refreshed here by hand.
                updatePlayButton();
            }
        });

        playButton = componentFactory.createConfirmButton();
        playButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A listener added with addListener still receives clicks while the button is
                // disabled, so this check stops an unaccepted phrase from being sent.
                if (!playButton.isDisabled()) {
                    coreFacade.getSoundController().playClick();

                    showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createPreloaderPopUp());
                    // A positive gameId means the phrase is for an existing game. Otherwise a new
                    // game is created with socialFriend. When neither holds, nothing is sent.
                    if (gameId > 0)
                        selectPhrase();
                    else if (socialFriend != null)
                        createGame();
                }
            }
        });

        backButton = componentFactory.createButtonWithNumber("small_back_button", "", Colors.black);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onBack();
            }
        });

        // The rows are, in order: title, opponent picture and name, max-characters hint, phrase
        // field, helper label beside the draw button, a stretching spacer, and finally back and
        // play.
        rootTable.add(mainScreenLabel).left().colspan(numColumns).padTop(mediumPadding).padLeft(rootTableSidePadding).padRight(rootTableSidePadding);
        rootTable.row().padRight(rootTableSidePadding).padLeft(rootTableSidePadding).padTop(smallPadding);
        rootTable.add(opponentNameTable).left().colspan(numColumns);
        rootTable.row().padRight(rootTableSidePadding).padLeft(rootTableSidePadding).padTop(hugePadding);
        rootTable.add(infoLabel).left().colspan(numColumns);
        rootTable.row().padRight(rootTableSidePadding).padLeft(rootTableSidePadding);
        rootTable.add(currentPhraseTextField).fillX().colspan(numColumns).padBottom(largePadding);
        rootTable.row();
        rootTable.add(helperLabel).center().expandX();
        rootTable.add(drawPhrase).right().padRight(rootTableSidePadding);
        rootTable.row();
        // This empty cell takes up all spare height, which pushes the back and play buttons to the
        // bottom.
        rootTable.add().expandY().colspan(numColumns);
        rootTable.row().padRight(rootTableSidePadding).padLeft(rootTableSidePadding);
        rootTable.add(backButton).left().expandX();
        rootTable.add(playButton).right().expandX();

        // The padding keeps the bottom row above the ad area, plus a margin.
        rootTable.padBottom(screenSizeHelper.getAdHeight() + mediumPadding);

        // Sets the play button state for the initial empty text.
        updatePlayButton();

        stain3 = componentFactory.createFrequentImage("background/stain3");
        stainContainer.addActor(stain3);
    }

    @Override
    protected void positionStains() {
        super.positionStains();
        // The stain is placed near the bottom-left corner, above the ad. For example, a 480x800
        // stage with a 50-pixel ad gives the position (24, 58).
        stain3.setPosition(getStage().getWidth() * 0.05f, getStage().getHeight() * 0.01f + coreFacade.getScreenSizeHelper().getAdHeight());
    }

    @Override
    protected void showElements() {
        // Uses the same precedence as loadOpponentImage: game details first, then the friend. If
        // neither is set, the name stays empty.
        String opponentName = "";
        if (onlineGameDetails != null)
            opponentName = onlineGameDetails.getOpponentFacebookName();
        else if (socialFriend != null)
            opponentName = socialFriend.getName();

        opponentNameLabel.setText(opponentName);
        // The placeholder becomes visible while the real picture may still be loading.
        facebookImagePreloader.setVisible(true);

        loadOpponentImage();
        hidePopUp();
    }

    @Override
    public void reset(int gameId, SocialFriend socialFriend) {
        // Returns the opponent area to its unknown state. The stack is rebuilt with the preloader
        // because a previous successful load replaced it.
        super.reset(gameId, socialFriend);

        facebookImagePreloader.setVisible(false);
        opponentNameLabel.setText("");

        opponentImageStack.clear();
        opponentImageStack.add(facebookImagePreloader);
    }

    @Override
    public void onShow() {
        super.onShow();
        // A preloader is shown every time the screen is displayed. showPopUp first removes any
        // popup that is already up.
        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createPreloaderPopUp());
    }

    /**
     * Collects both the Facebook id and the Play id, with game details taking precedence over the
     * friend. A load is requested if either id is non-empty; otherwise a fixed fallback image is
     * shown.
     */
    private void loadOpponentImage() {
        String opponentFacebookId = "";
        if (onlineGameDetails != null)
            opponentFacebookId = onlineGameDetails.getOpponentFacebookId();
        else if (socialFriend != null)
            opponentFacebookId = socialFriend.getFacebookId();

        String opponentPlayId = "";
        if (onlineGameDetails != null)
            opponentPlayId = onlineGameDetails.getOpponentPlayId();
        else if (socialFriend != null)
            opponentPlayId = socialFriend.getPlayId();

        if ((opponentFacebookId != null && opponentFacebookId.length() > 0) ||
                (opponentPlayId != null && opponentPlayId.length() > 0)) {
            coreFacade.getProfileImageLoader().loadImage(
                    opponentFacebookId, opponentPlayId,
                    coreFacade.getScreenSizeHelper().getScreenSize(),
                    true,
                    new ProfileImageLoader.ImageLoaderListener() {
                        @Override
                        public void onSuccess(Texture texture, byte[] bytes, String facebookId, String playId) {
                            // The loaded image is forced to a square of the scaled dimension 50
                            // and replaces the preloader. onFailed does nothing, so the preloader
                            // stays where it is.
                            float imageSize = coreFacade.getScreenSizeHelper().getDimension(50f);

                            Image image = new Image(texture);
                            image.setSize(imageSize, imageSize);

                            opponentImageStack.clear();
                            opponentImageStack.add(image);
                        }

                        @Override
                        public void onFailed(Throwable t) {
                        }
                    }
            );
        } else {
            opponentImageStack.clear();
            opponentImageStack.add(coreFacade.getComponentFactory().createFrequentImage("google_image_removed"));
        }
    }

    private void updatePlayButton() {
        // The button is disabled exactly when checkPhrase rejects the current text.
        playButton.setDisabled(!gameHelper.checkPhrase(currentPhraseTextField.getText()));
    }

    private void createGame() {
        // Sends the friend's user id and the phrase. The success and error paths all change the
        // UI, so they run through postRunnable on the render thread.
        coreFacade.getService().createGame(socialFriend.getUserId(), currentPhraseTextField.getText(), new Service.CreateGameListener() {
            @Override
            public void onSuccess(int gameId) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        hidePopUp();
                        // On success the preloader is removed and the player goes back to the
                        // online menu.
                        coreFacade.getScreenManager().setOnlineMenuScreen();
                    }
                });
            }

            @Override
            public void onGameExists() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // If a game with this friend already exists, an error info popup is shown,
                        // and closing it returns to the online menu.
                        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(coreFacade.getDictionary().get("error_errorTitle"),
                                coreFacade.getDictionary().get("error_gameAlreadyExists"),
                                coreFacade.getComponentFactory().createFrequentImage("error_icon"), OnlineWritePhraseScreen.this, new InfoPopUp.InfoPopUpListener() {
                                    @Override
                                    public void onClose() {
                                        hidePopUp();
                                        coreFacade.getScreenManager().setOnlineMenuScreen();
                                    }
                                }));
                    }
                });
            }

            @Override
            public void onFail(int code, String info) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, confirming shows a new preloader and calls createGame again
                        // with the same phrase. Cancelling goes to the main menu instead.
                        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(coreFacade.getDictionary().get("error_errorTitle"),
                                coreFacade.getDictionary().get("error_selectPhraseFailed"),
                                coreFacade.getComponentFactory().createFrequentImage("error_icon"), OnlineWritePhraseScreen.this, new ConfirmationPopUp.ConfirmationPopUpListener() {
                                    @Override
                                    public void onConfirm() {
                                        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createPreloaderPopUp());
                                        createGame();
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

            @Override
            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        });
    }

    private void selectPhrase() {
        // Submits the phrase for the existing gameId together with the local database version. The
        // literal zero arguments are sent as they are.
        coreFacade.getService().selectPhrase(gameId, 0, 0, currentPhraseTextField.getText(), coreFacade.getDataBaseFacade().getVersion(), new Service.SimpleServiceListener() {

            @Override
            public void onSuccess() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The game interface is notified before the popup is removed and the
                        // screen switches to the online menu.
                        coreFacade.getGameInterface().onGameEnded();
                        hidePopUp();
                        coreFacade.getScreenManager().setOnlineMenuScreen();
                    }
                });
            }

            @Override
            public void onFail(int code, String info) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, confirming shows a new preloader and retries selectPhrase.
                        // Cancelling goes to the main menu.
                        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(coreFacade.getDictionary().get("error_errorTitle"),
                                coreFacade.getDictionary().get("error_selectPhraseFailed"),
                                coreFacade.getComponentFactory().createFrequentImage("error_icon"), OnlineWritePhraseScreen.this, new ConfirmationPopUp.ConfirmationPopUpListener() {
                                    @Override
                                    public void onConfirm() {
                                        showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createPreloaderPopUp());
                                        selectPhrase();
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

            @Override
            public void onLoggedOut() {
                showLoggedOutPopUp();
            }
        });
    }

    @Override
    protected void onBack() {
        // Going back discards the typed phrase without sending anything.
        coreFacade.getScreenManager().setOnlineMenuScreen();
    }
}
