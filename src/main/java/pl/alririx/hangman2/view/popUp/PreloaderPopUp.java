/*
 * Popup that shows only a preloader component from the component factory, sized to fit, and
 * appears without a show animation.
 */
package pl.alririx.hangman2.view.popUp;

import pl.alririx.hangman2.facade.CoreFacade;

public class PreloaderPopUp extends PopUp {

    public PreloaderPopUp(CoreFacade coreFacade, PopUpStyle style, PopUpManager popUpManager) {
        super(style, popUpManager);
        rootTable.add(coreFacade.getComponentFactory().createPreloader());
        fitContents();
    }

    @Override
    protected void animateShow() {
        // no show animation
    }

}
