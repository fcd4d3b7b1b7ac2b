/*
 * Shows a tappable image above a cancel and a confirm button, playing a click and reporting each
 * of the three taps to a listener. It never hides itself or keeps state, so the listener decides
 * what each tap does.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.alririx.hangman2.facade.CoreFacade;

public class ImagePopUp extends PopUp {

    private final Table buttonsTable;
    private final Actor cancelButton;
    private final Actor confirmButton;

    public ImagePopUp(
            Image image,
            final CoreFacade coreFacade,
            PopUpStyle popUpStyle,
            PopUpManager popUpManager,
            final ImagePopUpListener listener
    ) {
        super(popUpStyle, popUpManager);

        float padTiny = coreFacade.getScreenSizeHelper().getDimension(19f);
        float padSmall = coreFacade.getScreenSizeHelper().getDimension(30f);
        float padMedium = coreFacade.getScreenSizeHelper().getDimension(40f);
        float padBig = coreFacade.getScreenSizeHelper().getDimension(50f);

        // All three handlers call the listener without a null check, so a non-null listener must
        // be passed.
        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                listener.onImage();
            }
        });

        // The cell width is pinned to the image's preferred width, so the image keeps that width
        // even if the pop-up is wider.
        rootTable.add(image).width(image.getPrefWidth()).center().padTop(padTiny);

        rootTable.row();

        buttonsTable = new Table();
        // Padding order is top, left, bottom, right: a larger gap above the buttons than below,
        // with equal side margins.
        buttonsTable.pad(padBig, padSmall, padMedium, padSmall);
        // Filling the width lets the expanding cells below push cancel to the far left and confirm
        // to the far right.
        rootTable.add(buttonsTable).expand(true, false).fill(true, false);

        cancelButton = coreFacade.getComponentFactory().createFrequentButton("small_cancel_button");
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                listener.onCancel();
            }
        });
        buttonsTable.add(cancelButton).expand().left();

        confirmButton = coreFacade.getComponentFactory().createConfirmButton();
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                listener.onConfirm();
            }
        });
        buttonsTable.add(confirmButton).expand().right();

        fitContents(false, true);
    }

    public interface ImagePopUpListener {
        void onImage();

        void onCancel();

        void onConfirm();
    }
}
