/*
 * Lays out a selection screen with a coloured title, a scroll pane over a centred preloader for
 * elementsTable, a back button, and an empty image in the last row, padded at the bottom for an
 * ad. The preloader is shown when the screen shows and whenever loadOnlineData starts, and hidden
 * when showElements runs or the data-loading failure pop-up appears. noDataInitialSpecified starts
 * loading by calling loadOnlineData.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.view.component.CenterGroup;
import pl.alririx.hangman2.view.component.Preloader;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public abstract class BaseOnlineSelectionScreen extends BaseOnlineGameDetailsScreen {
    protected Table elementsTable;
    protected Preloader preloader;
    protected Label titleLabel;
    protected ResizeTextButton backButton;

    private final Color titleColor;
    protected final ComponentFactory componentFactory;

    public BaseOnlineSelectionScreen(final Color titleColor, final ComponentFactory componentFactory, final CoreFacade coreFacade) {
        super(coreFacade);

        this.titleColor = titleColor;
        this.componentFactory = componentFactory;

        // Called from the constructor, so a subclass override of createGraphics runs before that
        // subclass's own field initializers.
        createGraphics();
    }

    protected void createGraphics() {
        final float sidePadding = coreFacade.getScreenSizeHelper().getRootSidePadding();
        final float smallPadding = coreFacade.getScreenSizeHelper().getDimension(20f);
        final float padding = coreFacade.getScreenSizeHelper().getDimension(30f);

        // title label
        titleLabel = componentFactory.createBigLabel("", titleColor);
        rootTable.add(titleLabel).left().padTop(padding).padLeft(sidePadding);
        // The row's cell defaults apply to the next row's cells, giving the scroll stack its top,
        // bottom and side padding.
        rootTable.row().padTop(padding).padBottom(smallPadding).padLeft(sidePadding).padRight(sidePadding);

        // elements ScrollPane
        elementsTable = new Table();
        elementsTable.top();

        Stack scrollStack = new Stack();

        CenterGroup preloaderGroup = new CenterGroup();
        preloaderGroup.setFillParent(true);
        scrollStack.add(preloaderGroup);

        preloader = componentFactory.createPreloader();
        preloaderGroup.addActor(preloader);

        ScrollPane scrollPane = new ScrollPane(elementsTable);
        scrollStack.add(scrollPane);

        // The scroll stack expands and fills, taking the space between the title and the back
        // button.
        rootTable.add(scrollStack).expand().fill();
        rootTable.row();

        // back button
        backButton = componentFactory.createFrequentButton("small_back_button");
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                coreFacade.getSoundController().playClick();
                onBack();
            }
        });
        rootTable.add(backButton).left().padLeft(sidePadding);
        // The ad-height bottom padding goes on the final row, which holds the empty image under
        // the back button.
        rootTable.row().padBottom(coreFacade.getScreenSizeHelper().getAdHeight() + padding);

        // empty image below back button
        rootTable.add(componentFactory.createImage("empty_image")).left();
    }

    @Override
    public void onShow() {
        // These steps run after super.onShow returns, so the table is cleared and the preloader
        // shown whatever super.onShow set.
        super.onShow();

        elementsTable.clear();
        preloader.setVisible(true);
    }

    @Override
    protected void noDataInitialSpecified() {
        loadOnlineData();
    }

    @Override
    protected void loadOnlineData() {
        // The preloader is shown before super.loadOnlineData, since that call may go straight into
        // the hooks or pop-ups.
        preloader.setVisible(true);
        super.loadOnlineData();
    }

    @Override
    protected void showElements() {
        preloader.setVisible(false);
    }

    @Override
    protected void showDataLoadingFailedPopUp() {
        super.showDataLoadingFailedPopUp();
        // The failure pop-up is posted first, then the preloader is hidden at once so it does not
        // stay over the empty list.
        preloader.setVisible(false);
    }
}
