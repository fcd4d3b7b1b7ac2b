/*
 * Base screen: a widget group that fills its parent and stacks a stain layer under a full-size
 * root table. It holds at most one popup at a time in the popUp field, which is replaced by
 * showPopUp and cleared by hidePopUp. act watches the BACK and ESCAPE keys and fires onBackPressed
 * once per release. onBackPressed closes an open non-preloader popup if there is one; otherwise it
 * calls the subclass's onBack. onShow and resize re-run the positionStains hook.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.view.popUp.InfoPopUp;
import pl.alririx.hangman2.view.popUp.PopUp;
import pl.alririx.hangman2.view.popUp.PopUpManager;
import pl.alririx.hangman2.view.popUp.PreloaderPopUp;

public abstract class Screen extends WidgetGroup implements PopUpManager {

    protected final CoreFacade coreFacade;
    protected final WidgetGroup stainContainer;
    protected final Table rootTable;
    protected PopUp popUp;
    /**
     * Stays true while a back key is held, so the action fires once, on release, rather than on
     * every frame.
     */
    private boolean backPressed;

    public Screen(CoreFacade coreFacade) {
        this.coreFacade = coreFacade;

        setFillParent(true);

        // The stain container is added before the root table, so stains are drawn behind the
        // layout.
        stainContainer = new WidgetGroup();
        addActor(stainContainer);

        rootTable = new Table();
        rootTable.setFillParent(true);
        addActor(rootTable);
    }

    public void onShow() {
        positionStains();
    }

    public void onHide() {

    }

    protected void positionStains() {

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
            backPressed = true;
        } else if (backPressed) {
            backPressed = false;
            onBackPressed();
        }
    }

    protected void onBackPressed() {
        if (coreFacade != null)
            coreFacade.getSoundController().playClick();

        // A back press closes an ordinary popup and stays on the screen. With no popup, or only a
        // preloader, it hides that popup and navigates back.
        if (popUp != null && !(popUp instanceof PreloaderPopUp)) {
            hidePopUp();
        } else {
            hidePopUp();
            onBack();
        }
    }

    @Override
    public boolean showPopUp(PopUp popUp) {
        // Returns whether an existing popup was removed to make room for the new one.
        boolean popUpHidden = hidePopUp();

        this.popUp = popUp;
        popUp.setAdHeight(coreFacade.getScreenSizeHelper().getAdHeight());
        addActor(popUp);
        popUp.onShow();

        return popUpHidden;
    }

    @Override
    public boolean hidePopUp() {
        boolean hidden = false;
        if (popUp != null) {
            popUp.remove();
            popUp = null;

            hidden = true;
        }
        return hidden;
    }

    public void showInitializeMessage(String messageTitle, String message) {
        showInitializeMessage(messageTitle, message, null);
    }

    public void showInitializeMessage(String messageTitle, String message, InfoPopUp.InfoPopUpListener listener) {
        showInitializeMessage(messageTitle, message, listener, false);
    }

    public void showInitializeMessage(String messageTitle, String message, InfoPopUp.InfoPopUpListener listener, boolean showAlways) {
        // Unless showAlways is set, the message appears only once, and only when it is non-empty.
        // The flag is saved before the popup is shown.
        if (showAlways || (!coreFacade.getConfiguration().isInitializeMessageShowed() && message != null && message.length() > 0)) {
            coreFacade.getConfiguration().setInitializeMessageShowed();
            showPopUp(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(messageTitle.toUpperCase(), message, null, this, listener));
        }
    }

    public void setNumActiveGames(int numActiveGames) {

    }

    public void resume() {

    }

    public void resize() {
        positionStains();
    }

    protected abstract void onBack();

}
