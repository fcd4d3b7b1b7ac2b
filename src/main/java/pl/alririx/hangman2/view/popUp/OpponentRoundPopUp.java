/*
 * Shows how an opponent's round ended: their name and picture, the hangman at their error count, a
 * status label, and the phrase. The constructor builds the layout once with sample content and no
 * manager. Each display must first call reset, which supplies the round, the manager and an
 * optional close listener, and fills every widget. The picture arrives asynchronously from
 * ProfileImageLoader, and the imageLoads counter lets only the newest request replace the
 * preloader image.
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

import java.util.Arrays;
import java.util.List;

import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.Round;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.view.component.Hangman;
import pl.alririx.hangman2.view.component.PhraseView;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class OpponentRoundPopUp extends PopUp {

    private final CoreFacade coreFacade;

    private final Image facebookImagePreloader;
    private final Stack opponentImageStack;
    private final Label opponentNameLabel;
    private final Hangman hangman;
    private final Label roundStateLabel;
    private final PhraseView revealedPhraseView;
    private final PhraseView phraseView;

    /**
     * When this is null, the close button hides the pop-up through the manager given to reset.
     */
    private OpponentRoundPopUpListener listener;

    /**
     * Set by reset. When true, loadImage shows a fixed icon instead of fetching a profile picture.
     */
    private boolean gameRandom;
    /**
     * Raised by one on every loadImage call. A callback whose captured number no longer matches it
     * is ignored.
     */
    private int imageLoads;

    public interface OpponentRoundPopUpListener {
        void onClose();
    }

    public OpponentRoundPopUp(final CoreFacade coreFacade, PopUpStyle style) {
        // The manager is null until reset stores one. The close button reads the field at click
        // time, so it uses the one from the latest reset.
        super(style, null);
        this.coreFacade = coreFacade;

        ComponentFactory componentFactory = coreFacade.getComponentFactory();
        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();

        float shortPad = screenSizeHelper.getDimension(10);
        float middlePad = screenSizeHelper.getDimension(30);
        float longPad = screenSizeHelper.getDimension(40);
        float veryLongPad = screenSizeHelper.getDimension(70);

        rootTable.pad(middlePad, middlePad, longPad, middlePad);

        // The hangman and the status label share one row. The name, phrase and button rows span
        // both columns.
        final int numColumns = 2;

        //Nazwa - obraz
        facebookImagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");
        // The preloader stays invisible, but its preferred width still sets the size of the square
        // picture cell.
        facebookImagePreloader.setVisible(false);

        opponentImageStack = new Stack();
        opponentImageStack.add(facebookImagePreloader);

        Table opponentNameTable = new Table();
        // The cell's width and height are fixed to the preloader's width, so any image put in the
        // stack later is laid out in the same square.
        opponentNameTable.add(opponentImageStack).size(facebookImagePreloader.getPrefWidth());

        opponentNameLabel = componentFactory.createWrittenLabel("Imie", Colors.black);
        opponentNameLabel.setAlignment(Align.left);
        // The label fills the rest of the row, and ellipsis cuts long names to that width instead
        // of widening the table.
        opponentNameLabel.setEllipsis(true);
        opponentNameTable.add(opponentNameLabel).padLeft(shortPad).expandX().fillX().center().left();
        rootTable.add(opponentNameTable).left().colspan(numColumns);

        //Hangman
        hangman = new Hangman(coreFacade.getGameConfiguration().getMaxErrors(), componentFactory);
        hangman.setScale(0.8f);
        rootTable.row().padTop(longPad + shortPad);
        rootTable.add(hangman).left();

        //Stan rundy
        roundStateLabel = componentFactory.createBigLabel("PRZECIWNIK\nPOWIE\nSZONY", Colors.lightPink);
        roundStateLabel.setAlignment(Align.center);
        rootTable.add(roundStateLabel).expand().center();

        //Fraza
        Stack phraseStack = new Stack();
        // Gives both phrase views content before fitContents measures the table height.
        List<Character> startingPhrase = Arrays.asList('A', 'B', 'C', 'D');
        revealedPhraseView = componentFactory.createPhraseView(Colors.lightGrey);
        revealedPhraseView.setPhrase(startingPhrase);
        // Scene2d groups apply scale only when transform is on, so this is needed for the setScale
        // calls in reset to take effect.
        revealedPhraseView.setTransform(true);
        phraseStack.add(revealedPhraseView);
        phraseView = componentFactory.createPhraseView(Colors.black);
        phraseView.setPhrase(startingPhrase);
        phraseView.setTransform(true);
        phraseStack.add(phraseView);

        rootTable.row().padTop(veryLongPad);
        rootTable.add(phraseStack).colspan(numColumns).expandX();

        //Przycisk zamknij
        ResizeTextButton confirmButton = componentFactory.createConfirmButton();
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                coreFacade.getSoundController().playClick();

                if (listener != null) {
                    listener.onClose();
                } else {
                    popUpManager.hidePopUp();
                }
            }
        });
        rootTable.row().padTop(veryLongPad);
        rootTable.add(confirmButton).colspan(numColumns);

        // Only the height is taken from the table's preferred size; the frame width keeps its
        // current value.
        fitContents(false, true);
    }

    /**
     * Must run before each display. It stores the mode, manager and listener, then sets the
     * hangman, the status, the phrase scale and the picture. LOST shows pink text with the correct
     * phrase underneath, WON shows turquoise text and hides it, and any other state clears the
     * text and shows it.
     */
    public void reset(Round round, String facebookId, String playId, String name, boolean gameRandom, PopUpManager popUpManager, OpponentRoundPopUpListener listener) {
        this.gameRandom = gameRandom;
        this.popUpManager = popUpManager;
        this.listener = listener;

        hangman.setNumErrors(round.getNumErrors());

        if (round.getState() == Round.State.LOST) {
            roundStateLabel.setText(coreFacade.getDictionary().get("popup_opponentRoundLost").toUpperCase());
            roundStateLabel.getStyle().fontColor = Colors.pink;
            revealedPhraseView.setPhrase(round.getCorrectPhrase());
            revealedPhraseView.setVisible(true);
        } else if (round.getState() == Round.State.WON) {
            roundStateLabel.setText(coreFacade.getDictionary().get("popup_opponentRoundWon").toUpperCase());
            roundStateLabel.getStyle().fontColor = Colors.turquoise;
            revealedPhraseView.setVisible(false);
        } else {
            roundStateLabel.setText("");
            revealedPhraseView.setPhrase(round.getCorrectPhrase());
            revealedPhraseView.setVisible(true);
        }

        // Phrases longer than 18 characters are drawn at 0.9 scale. A 19-letter phrase shrinks,
        // while an 18-letter one stays at 1.0. Both views get the same scale so they stay aligned.
        if (round.getCorrectPhrase().length() > 18) {
            phraseView.setScale(0.9f);
            revealedPhraseView.setScale(0.9f);
        } else {
            phraseView.setScale(1.0f);
            revealedPhraseView.setScale(1.0f);
        }
        phraseView.setPhrase(round.getFoundPhrase());

        opponentNameLabel.setText(name);
        // Restoring the preloader right away keeps the previous opponent's picture from showing
        // while the new one loads.
        opponentImageStack.clear();
        opponentImageStack.add(facebookImagePreloader);
        loadImage(facebookId, playId);
    }

    private void loadImage(String facebookId, String playId) {
        // Counts the loads, so a picture that arrives after a later reset is dropped.
        final int imageLoad = ++imageLoads;
        // The counter was still raised above, so a fetch started by an earlier reset is dropped
        // even though this branch loads nothing.
        if (gameRandom) {
            opponentImageStack.clear();
            opponentImageStack.add(coreFacade.getComponentFactory().createFrequentImage("random_icon"));
        } else if (facebookId != null && facebookId.length() > 0 || playId != null && playId.length() > 0) {
            coreFacade.getProfileImageLoader().loadImage(facebookId,
                    playId,
                    coreFacade.getScreenSizeHelper().getScreenSize(),
                    true,
                    new ProfileImageLoader.ImageLoaderListener() {
                        @Override
                        public void onSuccess(Texture texture, byte[] bytes, String facebookId, String playId) {
                            // For example, reset A starts load 1 and reset B starts load 2. When
                            // A's picture arrives, imageLoads is 2, so it returns without touching
                            // the stack.
                            if (imageLoad != imageLoads) {
                                return;
                            }
                            // The downloaded texture is stretched to a square 50 units on each
                            // side, scaled for the screen.
                            float imageSize = coreFacade.getScreenSizeHelper().getDimension(50);

                            Image image = new Image(texture);
                            image.setSize(imageSize, imageSize);

                            opponentImageStack.clear();
                            opponentImageStack.add(image);
                        }

                        @Override
                        public void onFailed(Throwable e) {

                        }
                    });
        } else {
            // With neither id present, a fixed image from the component factory takes the picture
            // slot.
            opponentImageStack.clear();
            opponentImageStack.add(coreFacade.getComponentFactory().createFrequentImage("google_image_removed"));
        }


    }

}
