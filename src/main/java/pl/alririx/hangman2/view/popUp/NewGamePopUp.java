/*
 * Lets the player choose between a game with a friend and a random game, and reports that choice
 * through NewGamePopUpListener. The constructor stacks a title, the two option check boxes with a
 * dashed line between them, and a row with cancel and confirm buttons into rootTable, then sizes
 * the frame from that table. A ButtonGroup keeps one option checked at all times, and onShow
 * checks the friend option again on every display. Cancel hides the pop-up through the manager,
 * while confirm only calls the listener and leaves hiding to it.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.DescriptionHighlightedCheckBox;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class NewGamePopUp extends PopUp {

    private final DescriptionHighlightedCheckBox friendGameButton;
    private final DescriptionHighlightedCheckBox randomGameButton;
    private final Image stain4;

    /**
     * The flag is false when the friend option is checked and true otherwise, so it means the
     * random mode.
     */
    public interface NewGamePopUpListener {
        void startNewGame(boolean random);
    }

    public NewGamePopUp(final CoreFacade coreFacade, PopUpStyle style, final PopUpManager popUpManager, final NewGamePopUpListener listener) {
        super(style, popUpManager);
        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();
        ComponentFactory componentFactory = coreFacade.getComponentFactory();
        Dictionary dictionary = coreFacade.getDictionary();

        // Paddings go through getDimension so they scale with the screen rather than staying fixed
        // pixel values.
        float shortPad = screenSizeHelper.getDimension(10);
        float middlePad = screenSizeHelper.getDimension(30);
        float longPad = screenSizeHelper.getDimension(50);

        // Vertical padding uses the middle size and horizontal padding the long size.
        rootTable.pad(middlePad, longPad, middlePad, longPad);

        Label titleLabel = componentFactory.createBigLabel(dictionary.get("popup_newGameTitle").toUpperCase(), Colors.black);
        rootTable.add(titleLabel).padBottom(shortPad);
        rootTable.row();

        friendGameButton = componentFactory.createDescriptionHighlightedCheckBox(dictionary.get("popup_newGameFriend").toUpperCase(), dictionary.get("popup_newGameFriendDescription"));
        rootTable.add(friendGameButton).fill();
        rootTable.row();

        rootTable.add(componentFactory.createFrequentImage("line_dashed_popup")).padTop(shortPad).padBottom(shortPad);
        rootTable.row();

        // The random option's description is filled with the number of drawn phrases from the game
        // configuration.
        randomGameButton = componentFactory.createDescriptionHighlightedCheckBox(dictionary.get("popup_newGameRandom").toUpperCase(), dictionary.format("popup_newGameRandomDescription", coreFacade.getGameConfiguration().getNumDrawnPhrases()));
        rootTable.add(randomGameButton).fill();
        rootTable.row();

        Table buttonsTable = new Table();
        // The buttons table expands into the leftover space, so its two expanding cells push
        // cancel to the left edge and confirm to the right.
        rootTable.add(buttonsTable).expand().fill();

        //Anuluj
        ResizeTextButton cancelButton = componentFactory.createFrequentButton("small_cancel_button");
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                popUpManager.hidePopUp();
            }
        });
        buttonsTable.add(cancelButton).expand().left();

        //Rozpocznij
        ResizeTextButton confirmButton = componentFactory.createConfirmButton();
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();

                // The button group never allows zero checked options, so "friend not checked" can
                // only mean the random option is checked.
                if (friendGameButton.isChecked()) {
                    listener.startNewGame(false);
                } else {
                    listener.startNewGame(true);
                }
            }
        });
        buttonsTable.add(confirmButton).expand().right().padTop(shortPad);

        // Minimum and maximum check counts of 1 give radio behaviour: clicking the checked option
        // does not uncheck it, and checking the other one unchecks the first.
        ButtonGroup buttonGroup = new ButtonGroup<>(friendGameButton, randomGameButton);
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.setMinCheckCount(1);

        // One listener instance is shared by both options and only adds the click sound. Checking
        // itself is handled by the buttons, and super.clicked keeps ClickListener's own
        // bookkeeping intact.
        ClickListener optionClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                coreFacade.getSoundController().playClick();
            }
        };

        friendGameButton.addListener(optionClickListener);
        randomGameButton.addListener(optionClickListener);

        // This must come after every row is added, because it reads rootTable's preferred size to
        // set the frame's width and height.
        fitContents();

        // The stain goes into stainContainer, which PopUp adds before rootTable, so it is drawn
        // beneath the content.
        stain4 = componentFactory.createFrequentImage("background/stain4");
        stainContainer.addActor(stain4);
    }

    @Override
    public void onShow() {
        super.onShow();

        // Through the group, this unchecks the random option, so each showing starts from the
        // friend choice whatever was picked last time.
        friendGameButton.setChecked(true);
    }

    @Override
    protected void positionStains() {
        super.positionStains();

        // With a 600×400 frame and a 200×100 stain, x = 600 − 186 = 414 and y = 300 − 100 = 200.
        // The stain therefore overhangs the right edge by 7% of its width, and its top sits at
        // three quarters of the frame height.
        stain4.setPosition(getPopUpWidth() - stain4.getPrefWidth() * 0.93f, getPopUpHeight() * 0.75f - stain4.getPrefHeight());
    }

}
