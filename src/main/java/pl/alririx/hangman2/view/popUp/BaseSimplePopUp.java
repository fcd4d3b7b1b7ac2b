/*
 * Lays out a simple pop-up body in a two-column root table. It has an optional title row spanning
 * both columns, then a row with an optional image on the left and an optional description on the
 * right, then a last row holding an empty buttonsTable for subclasses to fill. The facade,
 * component factory and size helper stay in protected fields so subclasses can build their own
 * widgets and paddings.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.util.Colors;

public class BaseSimplePopUp extends PopUp {
    protected final CoreFacade coreFacade;
    protected final ComponentFactory componentFactory;
    protected final ScreenSizeHelper screenSizeHelper;

    protected final Table buttonsTable;

    public BaseSimplePopUp(String title, String description, Image image,
                           CoreFacade coreFacade, PopUpStyle style, PopUpManager popUpManager) {
        super(style, popUpManager);

        this.coreFacade = coreFacade;
        componentFactory = coreFacade.getComponentFactory();
        screenSizeHelper = coreFacade.getScreenSizeHelper();

        // Paddings are base sizes scaled by the screen size helper, so spacing follows the
        // display.
        float smallPadding = screenSizeHelper.getDimension(30f);
        float mediumPadding = screenSizeHelper.getDimension(40f);
        float largePadding = screenSizeHelper.getDimension(50f);

        rootTable.pad(mediumPadding, smallPadding, mediumPadding, smallPadding);

        int numColumns = 2;

        // A null or empty title adds no row at all, so the image row becomes the first one.
        if (title != null && title.length() > 0) {
            Label titleLabel = componentFactory.createBigLabel(title.toUpperCase(), Colors.black);
            titleLabel.setAlignment(Align.center);
            rootTable.add(titleLabel).center().colspan(numColumns).padBottom(smallPadding);
            rootTable.row();
        }

        // The empty cell used when there is no image keeps the description in the second column.
        if (image != null)
            rootTable.add(image).width(image.getPrefWidth()).center();
        else
            rootTable.add();

        if (description != null && description.length() > 0) {
            Label descriptionLabel = componentFactory.createWrittenLabel(description, Colors.black);
            descriptionLabel.setAlignment(Align.center);
            rootTable.add(descriptionLabel).expand(true, false).fill();
        }

        rootTable.row();

        // Left empty here for subclasses to fill; the colspan makes it span both columns.
        buttonsTable = new Table();
        rootTable.add(buttonsTable).expand(true, false).fill(true, false).colspan(numColumns).padTop(largePadding);
    }
}
