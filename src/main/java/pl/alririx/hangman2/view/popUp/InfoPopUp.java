/*
 * Message pop-up built on BaseSimplePopUp, which supplies the title, message and image along with
 * the componentFactory, buttonsTable and popUpManager used here; this class adds only one confirm
 * button.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class InfoPopUp extends BaseSimplePopUp {

    public InfoPopUp(
            String title,
            String message,
            Image image,
            final CoreFacade coreFacade,
            PopUpStyle popUpStyle,
            PopUpManager popUpManager,
            final InfoPopUpListener listener
    ) {
        super(title, message, image, coreFacade, popUpStyle, popUpManager);

        ResizeTextButton confirmButton = componentFactory.createConfirmButton();
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                coreFacade.getSoundController().playClick();
                // With a listener, closing is left to it; without one the pop-up hides itself
                // through the manager, so callers may pass null.
                if (listener != null) {
                    listener.onClose();
                } else {
                    popUpManager.hidePopUp();
                }
            }
        });
        buttonsTable.add(confirmButton);

        fitContents(false, true);
    }

    public interface InfoPopUpListener {
        void onClose();
    }
}
