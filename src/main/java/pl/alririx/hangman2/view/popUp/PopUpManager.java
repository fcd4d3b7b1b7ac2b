/*
 * Contract a pop-up uses to ask to be shown or hidden.
 */
package pl.alririx.hangman2.view.popUp;

public interface PopUpManager {
    public boolean showPopUp(PopUp popUp);

    public boolean hidePopUp();
}
