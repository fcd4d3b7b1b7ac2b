/*
 * Reuses the confirmation pop-up but widens its side padding. It also gives the cancel button the
 * menu button's texture, so cancelling looks like going back to the menu.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.ScaledTextureRegionDrawable;

public class CategoryUnlockedPopUp extends ConfirmationPopUp {
    public CategoryUnlockedPopUp(String title, String description, Image image,
                                 CoreFacade coreFacade, PopUpStyle style, PopUpManager popUpManager,
                                 ConfirmationPopUpListener listener) {
        super(title, description, image, coreFacade, style, popUpManager, listener);

        float mediumPadding = screenSizeHelper.getDimension(40f);
        float largePadding = screenSizeHelper.getDimension(50f);

        rootTable.pad(mediumPadding, largePadding, mediumPadding, largePadding);

        TextureRegionDrawable backToMenuTextureDrawable =
                componentFactory.createTextureDrawable("small_menu_button");

        // A new style object built from the current one is edited, so the assignments below leave
        // the button's previous style object unaltered.
        ResizeTextButton.ResizeTextButtonStyle cancelButtonStyle =
                new ResizeTextButton.ResizeTextButtonStyle((ResizeTextButton.ResizeTextButtonStyle) cancelButton.getStyle());
        // Both states use the same texture region and differ only by the scale value taken from
        // the style: upFontScale for up, downFontScale for down.
        cancelButtonStyle.up = new ScaledTextureRegionDrawable(backToMenuTextureDrawable.getRegion(),
                cancelButtonStyle.upFontScale);
        cancelButtonStyle.down = new ScaledTextureRegionDrawable(backToMenuTextureDrawable.getRegion(),
                cancelButtonStyle.downFontScale);
        // The unchecked pressed state reuses the pressed drawable.
        cancelButtonStyle.notCheckedDown = cancelButtonStyle.down;

        cancelButton.setStyle(cancelButtonStyle);
    }
}
