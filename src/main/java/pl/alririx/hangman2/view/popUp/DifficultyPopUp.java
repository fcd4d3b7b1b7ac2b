/*
 * Lets the player pick one of four difficulty levels. The constructor stacks a title, four
 * difficulty buttons separated by dashed-line images, and a row with cancel and confirm buttons in
 * a single-column root table. A ButtonGroup makes the difficulty buttons mutually exclusive.
 * Confirm reads which one is checked and passes its level to the listener, while cancel only hides
 * the pop-up through the manager. setDifficulty preselects a level, and positionStains places one
 * extra decorative stain.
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
import pl.alririx.hangman2.util.DifficultyLevel;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.DifficultyButton;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class DifficultyPopUp extends PopUp {
    private final DifficultyButton easyDifficultyButton;
    private final DifficultyButton mediumDifficultyButton;
    private final DifficultyButton hardDifficultyButton;
    private final DifficultyButton nightmareDifficultyButton;
    /**
     * Extra stain beyond those the base class handles, positioned in positionStains.
     */
    private final Image stain4;

    public DifficultyPopUp(final CoreFacade coreFacade, PopUpStyle style, final PopUpManager popUpManager,
                           final DifficultyPopUpListener listener) {
        super(style, popUpManager);

        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();
        ComponentFactory componentFactory = coreFacade.getComponentFactory();
        Dictionary dictionary = coreFacade.getDictionary();

        float smallPadding = screenSizeHelper.getDimension(20f);
        float mediumPadding = screenSizeHelper.getDimension(30f);
        float largePadding = screenSizeHelper.getDimension(50f);

        // Table.pad takes top, left, bottom, right: medium at the top, small at the bottom and
        // large on both sides.
        rootTable.pad(mediumPadding, largePadding, smallPadding, largePadding);

        // title label
        Label titleLabel = componentFactory.createBigLabel(dictionary.get("popup_difficultyTitle").toUpperCase(),
                Colors.black);
        rootTable.add(titleLabel);
        rootTable.row();

        // difficulty buttons
        easyDifficultyButton = componentFactory.createDifficultyButton(DifficultyLevel.EASY,
                dictionary.get("difficulty_easy").toUpperCase(),
                dictionary.get("popup_difficultyEasyDescription"));
        // fill stretches each button to the column width, which the widest row sets, so the four
        // buttons end up equally wide.
        rootTable.add(easyDifficultyButton).fill();
        rootTable.row();
        rootTable.add(componentFactory.createFrequentImage("line_dashed_popup"));
        rootTable.row();

        mediumDifficultyButton = componentFactory.createDifficultyButton(DifficultyLevel.MEDIUM,
                dictionary.get("difficulty_normal").toUpperCase(),
                dictionary.get("popup_difficultyNormalDescription"));
        rootTable.add(mediumDifficultyButton).fill();
        rootTable.row();
        rootTable.add(componentFactory.createFrequentImage("line_dashed_popup"));
        rootTable.row();

        hardDifficultyButton = componentFactory.createDifficultyButton(DifficultyLevel.HARD,
                dictionary.get("difficulty_hard").toUpperCase(),
                dictionary.get("popup_difficultyHardDescription"));
        rootTable.add(hardDifficultyButton).fill();
        rootTable.row();
        rootTable.add(componentFactory.createFrequentImage("line_dashed_popup"));
        rootTable.row();

        nightmareDifficultyButton = componentFactory.createDifficultyButton(DifficultyLevel.NIGHTMARE,
                dictionary.get("difficulty_nightmare").toUpperCase(),
                dictionary.get("popup_difficultyNightmareDescription"));
        rootTable.add(nightmareDifficultyButton).fill();
        rootTable.row();

        Table buttonsTable = new Table();
        rootTable.add(buttonsTable).expand().fill();

        // cancel button
        ResizeTextButton cancelButton = componentFactory.createFrequentButton("small_cancel_button");
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                // Cancel closes the pop-up without notifying the listener, so the listener never
                // hears of a cancel.
                popUpManager.hidePopUp();
            }
        });
        buttonsTable.add(cancelButton).expand().left();

        // confirm button
        ResizeTextButton confirmButton = componentFactory.createConfirmButton();
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();

                // Tests the buttons in order. The final else maps to NIGHTMARE, which also covers
                // the case where no button is checked.
                int selectedDifficulty;
                if (easyDifficultyButton.isChecked())
                    selectedDifficulty = DifficultyLevel.EASY;
                else if (mediumDifficultyButton.isChecked())
                    selectedDifficulty = DifficultyLevel.MEDIUM;
                else if (hardDifficultyButton.isChecked())
                    selectedDifficulty = DifficultyLevel.HARD;
                else
                    selectedDifficulty = DifficultyLevel.NIGHTMARE;

                // The pop-up is not hidden here; that is left to the listener.
                listener.selectDifficulty(selectedDifficulty);
            }
        });
        buttonsTable.add(confirmButton).expand().right();

        // button group
        ButtonGroup buttonGroup = new ButtonGroup(easyDifficultyButton, mediumDifficultyButton,
                hardDifficultyButton, nightmareDifficultyButton);
        // Max 1 unchecks the previous button when another is checked. Min 1 stops a click on the
        // checked button from leaving none selected, so the group acts like radio buttons.
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.setMinCheckCount(1);

        // click listener
        ClickListener difficultyButtonClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                coreFacade.getSoundController().playClick();
            }
        };
        easyDifficultyButton.addListener(difficultyButtonClickListener);
        mediumDifficultyButton.addListener(difficultyButtonClickListener);
        hardDifficultyButton.addListener(difficultyButtonClickListener);
        nightmareDifficultyButton.addListener(difficultyButtonClickListener);

        // Run after every row is added so the fit covers the full content.
        fitContents();

        // Created after fitContents and added to stainContainer instead of rootTable, so it plays
        // no part in the table layout or the fitted size.
        stain4 = componentFactory.createFrequentImage("background/stain4");
        stainContainer.addActor(stain4);
    }

    @Override
    protected void positionStains() {
        super.positionStains();

        // The stain hangs 7% of its width past the right edge, and its top sits at 75% of the
        // pop-up height. For example, width 600 and stain width 200 give x = 600 - 186 = 414;
        // height 800 and stain height 100 give y = 600 - 100 = 500.
        stain4.setPosition(getPopUpWidth() - stain4.getPrefWidth() * 0.93f,
                getPopUpHeight() * 0.75f - stain4.getPrefHeight());
    }

    /**
     * Checks the button for the given level, and through the group this unchecks the previous one.
     * Unknown values leave the selection as it was, and fitContents runs in every case.
     */
    public void setDifficulty(int difficulty) {
        switch (difficulty) {
            case DifficultyLevel.EASY:
                easyDifficultyButton.setChecked(true);
                break;
            case DifficultyLevel.MEDIUM:
                mediumDifficultyButton.setChecked(true);
                break;
            case DifficultyLevel.HARD:
                hardDifficultyButton.setChecked(true);
                break;
            case DifficultyLevel.NIGHTMARE:
                nightmareDifficultyButton.setChecked(true);
                break;
            default:
                break;
        }

        fitContents();
    }

    /**
     * Receives one of the DifficultyLevel constants chosen on confirm.
     */
    public interface DifficultyPopUpListener {
        void selectDifficulty(int difficulty);
    }
}
