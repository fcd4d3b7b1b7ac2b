/*
 * Adds a cancel button on the left and a confirm button on the right of the inherited buttons
 * table. Each click plays the click sound and then calls the matching listener method. The pop-up
 * does not hide itself here, so closing it is up to the listener.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class ConfirmationPopUp extends BaseSimplePopUp {
    protected final ResizeTextButton cancelButton;
    protected final ResizeTextButton confirmButton;

    public ConfirmationPopUp(String title, String description, Image image,
                             final CoreFacade coreFacade, PopUpStyle style, PopUpManager popUpManager,
                             final ConfirmationPopUpListener listener) {
        super(title, description, image, coreFacade, style, popUpManager);

        cancelButton = componentFactory.createFrequentButton("small_cancel_button");
        // The listener is used without a null check, so it must be non-null for either button to
        // work.
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                listener.onCancel();
            }
        });
        buttonsTable.add(cancelButton).expand().left();

        confirmButton = componentFactory.createConfirmButton();
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                listener.onConfirm();
            }
        });
        buttonsTable.add(confirmButton).expand().right();

        // Called after both buttons are in the table so the fit takes them into account.
        fitContents(false, true);
    }

    public interface ConfirmationPopUpListener {
        void onCancel();

        void onConfirm();
    }
}
