/*
 * Builds the screen where the player picks categories and a difficulty before a single-player
 * game. The constructor lays out the fixed widgets once. Each onShow reloads the stored
 * single-player state and the category map, and rebuilds one CategoryButton per category. It
 * re-checks previously chosen categories that are still available. onCategoryClick derives the
 * select-all checkbox and the Play button's enabled state from the checked buttons. startNewGame
 * saves the checked ids and starts the game. singlePlayerState and categoryButtons are assigned
 * only in onShow, so every click handler depends on onShow having run first.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Map;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.model.SinglePlayerState;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.util.DifficultyLevel;
import pl.alririx.hangman2.view.component.CategoryButton;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton;
import pl.alririx.hangman2.view.popUp.DifficultyPopUp;

/**
 * Screen for setting one or more categories for next game.
 */
public class CategorySelectionScreen extends Screen implements DifficultyPopUp.DifficultyPopUpListener {

    /**
     * Created on the first click of the difficulty button and reused for every later click.
     */
    private DifficultyPopUp difficultyPopUp;

    private final ComponentFactory componentFactory;
    private final Dictionary dictionary;

    private final ResizeTextButton difficultyButton;
    private final CategoryButton selectAllCheckBox;
    private final Table categoriesTable;
    private final ResizeWithNumberButton backButton;
    private ResizeTextButton playButton;
    private final Image stain3;

    /** Currently active category buttons. */
    private ArrayList<CategoryButton> categoryButtons;
    /**
     * The same object is changed by setDifficulty and startNewGame, and startNewGame writes it
     * back to local storage.
     */
    private SinglePlayerState singlePlayerState;

    public CategorySelectionScreen(final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(coreFacade);

        this.componentFactory = componentFactory;
        dictionary = coreFacade.getDictionary();

        // The label and difficulty button share one row of two cells; every full-width row spans
        // both columns.
        int numColumns = 2;
        Label categoriesLabel = componentFactory.createBigLabel(dictionary.get("label_categories").toUpperCase(), Colors.black);
        rootTable.add(categoriesLabel).align(Align.left);

        // difficulty
        difficultyButton = componentFactory.createPlankButton(dictionary.get("difficulty_easy").toUpperCase());
        difficultyButton.addListener(new ClickListener() {@Override public void clicked(InputEvent event, float x, float y) {
            coreFacade.getSoundController().playClick();
            showDifficultyPopUp();
        }});
        rootTable.add(difficultyButton).align(Align.right);
        rootTable.row();

        // select all checkbox
        selectAllCheckBox = componentFactory.createAllCategoryButton(dictionary.get("button_all").toUpperCase());
        selectAllCheckBox.addListener(new ClickListener() {@Override public void clicked(InputEvent event, float x, float y) {
            coreFacade.getSoundController().playClick();
            selectAllCategories();
        }});
        rootTable.add(selectAllCheckBox).expandX().fillX().colspan(numColumns);
        rootTable.row();

        rootTable.add(componentFactory.createSolidLine())
                .height(coreFacade.getScreenSizeHelper().getLineSize().y)
                .fillX().colspan(numColumns);
        rootTable.row();

        // categories table
        categoriesTable = new Table();
        categoriesTable.top();
        // The scroll pane expands only vertically, so the category list takes the leftover height
        // and scrolls when there are more categories than fit.
        rootTable.add(new ScrollPane(categoriesTable)).colspan(numColumns).expand(false, true).fill();
        rootTable.row();

        // bottom buttons
        rootTable.row();
        // The number on this button is the count of active online games, kept current through
        // setNumActiveGames.
        backButton = componentFactory.createButtonWithNumber("small_back_button", "", Colors.black);
        backButton.addListener(new ClickListener() {@Override public void clicked(InputEvent event, float x, float y) {
            coreFacade.getSoundController().playClick();
            onBack();
        }});
        rootTable.add(backButton).left().colspan(1).padTop(coreFacade.getScreenSizeHelper().getDimension(10));

        playButton = componentFactory.createConfirmButton();
        playButton.addListener(new ClickListener() {@Override public void clicked(InputEvent event, float x, float y) {
            coreFacade.getSoundController().playClick();
            // The listener still runs when Play is disabled, so this check keeps a click with no
            // category checked from starting a game.
            if (!playButton.isDisabled()) {
                startNewGame();
            }
        }});
        rootTable.add(playButton).right();

        // The bottom padding adds the ad height to a fixed gap, so the bottom buttons sit above
        // that reserved strip.
        float rootTableBottomPadding = coreFacade.getScreenSizeHelper().getDimension(30) + coreFacade.getScreenSizeHelper().getAdHeight();
        float rootTableSidePadding = coreFacade.getScreenSizeHelper().getRootSidePadding();
        rootTable.padBottom(rootTableBottomPadding)
                .padLeft(rootTableSidePadding)
                .padRight(rootTableSidePadding);

        // background
        stain3 = componentFactory.createFrequentImage("background/stain3");
        stainContainer.addActor(stain3);
    }

    @Override
    protected void positionStains() {
        super.positionStains();

        // Anchors the stain near the top-right corner. For a 480x800 stage and a 200x100 stain, x
        // = 480 - 190 = 290, so the stain overhangs the right edge by 10. y = 800 - 113 = 687, so
        // its top sits 13 below the stage top.
        stain3.setPosition(getStage().getWidth() - stain3.getPrefWidth() * 0.950f,
                getStage().getHeight() -  stain3.getPrefHeight() * 1.130f);
    }

    private void showDifficultyPopUp() {
        if (difficultyPopUp == null) {
            difficultyPopUp = componentFactory.getPopUpFactory().createDifficultyPopUp(this, this);
        }
        // Resyncs the popup with the stored level on every show, because the popup instance is
        // reused.
        difficultyPopUp.setDifficulty(singlePlayerState.getDifficultyLevel());
        showPopUp(difficultyPopUp);
    }

    /**
     * Popup callback: applies the picked level, then closes the popup.
     */
    @Override
    public void selectDifficulty(int difficultyLevel) {
        setDifficulty(difficultyLevel);
        hidePopUp();
    }

    /**
     * Stores the level and relabels the button; MEDIUM uses the "difficulty_normal" text, and any
     * value other than EASY, MEDIUM or HARD gets the nightmare text. Until onShow calls this, the
     * button shows the easy text from the constructor without the " »" suffix.
     */
    private void setDifficulty(int difficulty) {
        singlePlayerState.setDifficultyLevel(difficulty);
        String difficultyString;
        if (difficulty == DifficultyLevel.EASY) {
            difficultyString = dictionary.get("difficulty_easy").toUpperCase();
        } else if (difficulty == DifficultyLevel.MEDIUM) {
            difficultyString = dictionary.get("difficulty_normal").toUpperCase();
        } else if (difficulty == DifficultyLevel.HARD) {
            difficultyString = dictionary.get("difficulty_hard").toUpperCase();
        } else {
            difficultyString = dictionary.get("difficulty_nightmare").toUpperCase();
        }

        difficultyButton.setText(difficultyString + " »");
    }

    @Override
    public void onShow() {
        super.onShow();

        // Reloaded on every show, so changes saved elsewhere are picked up before the buttons are
        // rebuilt.
        singlePlayerState = coreFacade.getLocalStorageFacade().getSinglePlayerState();
        Map<Integer, CategoryVO> categories = coreFacade.getDataBaseFacade().getCategories();

        // One listener is shared by all category buttons; the clicked button is recovered through
        // getListenerActor.
        final ClickListener categoryClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                CategoryButton categoryButton = (CategoryButton) event.getListenerActor();
                // A locked category only adds an info popup; onCategoryClick still runs afterwards
                // for every click, locked or not.
                if (!categoryButton.getCategoryVO().isAvailable()) {
                    showPopUp(componentFactory.getPopUpFactory().createInfoPopUp(
                            coreFacade.getDictionary().get("popup_infoCategoryLockedTitle"),
                            dictionary.get("popup_infoCategoryLockedMessage"),
                            componentFactory.createFrequentImage("new_category_locked"),
                            CategorySelectionScreen.this, null
                    ));
                }
                onCategoryClick();
            }
        };

        // The table and the button list are both replaced, so buttons from an earlier show no
        // longer count in any selection check.
        categoriesTable.clear();
        categoryButtons = new ArrayList<>();
        int numCategories = categories.size();
        int categoryIndex = 0;
        for (Map.Entry<Integer, CategoryVO> integerCategoryEntry : categories.entrySet()) {
            CategoryVO categoryVO = integerCategoryEntry.getValue();
            CategoryButton categoryButton = componentFactory.createCategoryButton(categoryVO);
            categoryButton.addListener(categoryClickListener);

            // select categories previously selected
            if (singlePlayerState.getSelectedCategories().contains(categoryVO.getId()) && (categoryVO.isAvailable())) {
                categoryButton.setChecked(true);
            }
            categoriesTable.add(categoryButton).expand(true, false).fill(true, false);
            categoriesTable.row();

            // add line below button if this is not the last category button
            if (categoryIndex < numCategories - 1) {
                categoriesTable.add(componentFactory.createResizeableDashedLine(Align.center)).fillX();
                categoriesTable.row();
            }

            categoryButtons.add(categoryButton);

            categoryIndex++;
        }

        setDifficulty(singlePlayerState.getDifficultyLevel());

        selectAllCheckBox.setChecked(areAllCategoriesSelected());

        // Play is enabled only when a stored category got its button checked, as onCategoryClick
        // derives it from the checked buttons.
        onCategoryClick();

        setNumActiveGames(coreFacade.getService().getNumActiveGames());

        Settings settings = coreFacade.getLocalStorageFacade().getSettings();
        // Shown the first time, or whenever screenshot mode asks for it; the flag is saved at
        // once, so the tip never shows again outside that mode.
        if (!settings.isCategoriesTipShowed()
                || (coreFacade.getConfiguration().isScreenShotMode() && coreFacade.getConfiguration().getScreenShotConfiguration().isShowCategoriesTip())) {
            showPopUp(componentFactory.getPopUpFactory().createUnlockingCategoriesTipPopUp(this, null));
            settings.setCategoriesTipShowed(true);
            coreFacade.getLocalStorageFacade().saveSettings();
        }
    }

    /**
     * Ids are gathered in button order, which is the iteration order of the category map used in
     * onShow.
     */
    private void startNewGame() {
        ArrayList<Integer> selectedCategoriesIds = new ArrayList<>();

        int n = categoryButtons.size();
        for (int i = 0; i < n; i++) {
            CategoryButton categoryButton = categoryButtons.get(i);
            if (categoryButton.isChecked()) {
                CategoryVO categoryVO = categoryButton.getCategoryVO();
                selectedCategoriesIds.add(categoryVO.getId());
            }
        }

        // Saving before the screen switch means the same checks are restored the next time this
        // screen is shown.
        singlePlayerState.setSelectedCategories(selectedCategoriesIds);
        coreFacade.getLocalStorageFacade().saveSinglePlayerState(singlePlayerState);

        coreFacade.getScreenManager().startSinglePlayerGame(singlePlayerState);
    }

    /**
     * Toggles the available categories as a group and leaves locked ones untouched. With 3
     * available and 2 checked, all 3 become checked; with all 3 checked, all become unchecked.
     */
    private void selectAllCategories() {
        boolean allCategoriesSelected = areAllCategoriesSelected();
        boolean turnCategoriesCheckedTo;
        if (!allCategoriesSelected) {
            turnCategoriesCheckedTo = true;
        } else {
            turnCategoriesCheckedTo = false;
        }

        int n = categoryButtons.size();
        for (int i = 0; i < n; i++) {
            CategoryButton categoryButton = categoryButtons.get(i);
            if (categoryButton.getCategoryVO().isAvailable()) {
                categoryButton.setChecked(turnCategoriesCheckedTo);
            }
        }

        onCategoryClick();
    }

    private boolean areAllCategoriesSelected() {
        // Locked buttons are skipped, so with no available categories, or an empty list, this
        // returns true.
        boolean allCategoriesSelected = true;
        int n = categoryButtons.size();
        for (int i = 0; i < n; i++) {
            CategoryButton categoryButton = categoryButtons.get(i);
            if (!categoryButton.isChecked() && categoryButton.getCategoryVO().isAvailable()) {
                allCategoriesSelected = false;
                break;
            }
        }
        return allCategoriesSelected;
    }

    /**
     * When some of categories were clicked
     */
    private void onCategoryClick() {
        // Unlike areAllCategoriesSelected, a checked locked button still counts toward
        // anyCategorySelected. With an empty list, select-all ends up checked and Play disabled.
        boolean allCategoriesSelected = true;
        boolean anyCategorySelected = false;

        int n = categoryButtons.size();
        for (int i = 0; i < n; i++) {
            CategoryButton categoryButton = categoryButtons.get(i);
            if (categoryButton.isChecked()) {
                anyCategorySelected = true;
            } else if (categoryButton.getCategoryVO().isAvailable()) {
                // if this is locked category button it is neither selected nor unselected as it cannot be selected
                // so is has no impact on allCategoriesSelected flag
                allCategoriesSelected = false;
            }
        }
        selectAllCheckBox.setChecked(allCategoriesSelected);
        playButton.setDisabled(!anyCategorySelected);
    }

    @Override
    public void setNumActiveGames(int numActiveGames) {
        super.setNumActiveGames(numActiveGames);
        // Mirrors the count onto the back button's badge after the base screen has handled it.
        backButton.setNumber(numActiveGames);
    }

    @Override
    protected void onBack() {
        coreFacade.getScreenManager().setMainMenuScreen(false);
    }

}
