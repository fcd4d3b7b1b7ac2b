/*
 * Builds the credits screen as a scene2d layout: a title, a scrollable table of three role
 * sections, and a back button along the bottom. Each section has a colored, dictionary-translated
 * subtitle followed by a stretching dashed line, and then handwritten-style name labels. All
 * spacing comes from ScreenSizeHelper, so the layout scales with the screen. One more stain image
 * is added to the inherited stain container and placed in proportion to the stage size each time
 * positionStains runs. The back button plays a click and then calls onBack, which opens the main
 * menu.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class CreditsScreen extends Screen  {

    /**
     * This stain is kept in a field because positionStains has to reach it after the constructor
     * has finished.
     */
    private final Image stain5;

    public CreditsScreen(ComponentFactory componentFactory, CoreFacade coreFacade) {
        super(coreFacade);

        final Dictionary dictionary = coreFacade.getDictionary();

        final ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();

        // The bottom padding adds the ad height so the last row sits above the ad area; for
        // example, 30 from getDimension plus a 50 ad height gives 80.
        float rootTableBottomPadding = screenSizeHelper.getDimension(30) + screenSizeHelper.getAdHeight();
        float rootTableTopPadding = screenSizeHelper.getDimension(50);
        float rootTableSidePadding = screenSizeHelper.getRootSidePadding();

        float padding = screenSizeHelper.getDimension(30);
        float subtitleLineSpace = screenSizeHelper.getDimension(10);
        float namesPadding = screenSizeHelper.getDimension(15);

        float creditsTableLeftPadding = screenSizeHelper.getDimension(5);
        float creditsTableTopPadding = screenSizeHelper.getDimension(50);

        Label titleLabel = componentFactory.createBigLabel(dictionary.get("label_credits").toUpperCase(), Colors.black);
        rootTable.add(titleLabel).left();
        // row() sets defaults for the cells of the next row, which holds the scrolling credits
        // area.
        rootTable.row().padTop(padding);

        Table creditsTable = new Table();
        // top() keeps a short list pinned to the top of the scroll pane rather than centered in
        // it.
        creditsTable.top();

        Table subtitleTable = new Table();
        subtitleTable.add(componentFactory.createSmallLabel(dictionary.get("label_design").toUpperCase(), Colors.turquoise))
                .padRight(subtitleLineSpace);
        // Expanding and filling only horizontally stretches the dashed line from the subtitle to
        // the right edge without taking vertical space.
        subtitleTable.add(componentFactory.createResizeableDashedLine(Align.right)).expand(true, false).fill(true, false).center();

        // The subtitle table fills the column width so its dashed line can stretch, and padBottom
        // separates the heading from the names.
        creditsTable.add(subtitleTable).padBottom(padding).expand(true, false).fill();
        creditsTable.row();

        // Names inside one section use the smaller namesPadding, and the last name of a section
        // uses the larger padding so the gap before the next heading is wider.
        creditsTable.add(componentFactory.createWrittenLabel("Anna Kowal", Colors.black)).left().padBottom(namesPadding);
        creditsTable.row();
        creditsTable.add(componentFactory.createWrittenLabel("Jan Nowak", Colors.black)).left().padBottom(padding);
        creditsTable.row();

        // Reassigning the variable is harmless because the earlier subtitle table is already held
        // by creditsTable.
        subtitleTable = new Table();
        subtitleTable.add(componentFactory.createSmallLabel(dictionary.get("label_programming").toUpperCase(), Colors.green))
                .padRight(subtitleLineSpace);
        subtitleTable.add(componentFactory.createResizeableDashedLine(Align.right)).expand(true, false).fill(true, false).center();

        creditsTable.add(subtitleTable).padBottom(padding).expand(true, false).fill();
        creditsTable.row();

        creditsTable.add(componentFactory.createWrittenLabel("Jan Nowak", Colors.black)).left().padBottom(namesPadding);
        creditsTable.row();
        creditsTable.add(componentFactory.createWrittenLabel("Piotr Lis", Colors.black)).left().padBottom(padding);
        creditsTable.row();

        subtitleTable = new Table();
        subtitleTable.add(componentFactory.createSmallLabel(dictionary.get("label_graphics").toUpperCase(), Colors.pink))
                .padRight(subtitleLineSpace);
        subtitleTable.add(componentFactory.createResizeableDashedLine(Align.right)).expand(true, false).fill(true, false).center();

        creditsTable.add(subtitleTable).padBottom(padding).expand(true, false).fill();
        creditsTable.row();

        creditsTable.add(componentFactory.createWrittenLabel("Anna Kowal", Colors.black)).left().padBottom(padding);
        creditsTable.row();

        Stack scrollStack = new Stack();
        // The scroll pane lets the credits scroll when they are taller than the space left between
        // the title and the back button.
        ScrollPane scrollPane = new ScrollPane(creditsTable);
        scrollStack.add(scrollPane);

        // expand().fill() gives the scroll area all the remaining space in the root table.
        rootTable.add(scrollStack).expand().fill().padTop(creditsTableTopPadding).padLeft(creditsTableLeftPadding);
        rootTable.row();

        ResizeTextButton backButton = componentFactory.createFrequentButton("small_back_button");
        backButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click sound plays before navigation starts.
                coreFacade.getSoundController().playClick();
                onBack();
            }
        });
        rootTable.add(backButton).left();

        // This padding is set on the root table itself, framing every row at once.
        rootTable.padTop(rootTableTopPadding).padBottom(rootTableBottomPadding).padLeft(rootTableSidePadding).padRight(rootTableSidePadding);

        // The image is only added here; its position is set in positionStains.
        stain5 = componentFactory.createFrequentImage("background/stain5");
        stainContainer.addActor(stain5);
    }

    @Override
    protected void positionStains() {
        super.positionStains();
        // Position is a fraction of the stage size; on an 800x480 stage the stain sits at x 360, y
        // 96.
        stain5.setX(getStage().getWidth() * 0.45f);
        stain5.setY(getStage().getHeight() * 0.2f);
    }

    @Override
    protected void onBack() {
        // The back button and any base-class back handling both end here and show the main menu.
        coreFacade.getScreenManager().setMainMenuScreen(false);
    }
}
