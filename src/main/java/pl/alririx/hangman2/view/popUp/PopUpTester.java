/*
 * Builds a fixed queue of popups that a manager shows one at a time, so each popup's layout can be
 * checked by hand in one run. The constructor creates every popup up front and wires each one to a
 * listener that calls showNextPopUp, whether the popup is closed, confirmed, cancelled or logged
 * in. test() shows the first popup, and after that the callbacks move through the queue. Once the
 * queue is empty the manager hides the popup. The queue is the only shared state, and polling
 * removes entries from it, so a full pass uses them up.
 */
package pl.alririx.hangman2.view.popUp;

import java.util.LinkedList;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.util.Dictionary;

/**
 * Using for popUps tests only. For manual check popups in one place.
 */
public class PopUpTester {
    /**
     * Receives each popup from the queue in turn, and is told to hide once the queue runs out.
     */
    private final PopUpManager manager;
    /**
     * Popups are shown in insertion order, because poll takes from the head. Nothing refills the
     * queue, so calling test() after a full pass only hides the popup.
     */
    private final LinkedList<PopUp> queue;
    /**
     * One listener instance is shared by every info-style popup, including the prebuilt
     * logged-out, connection-error, login-failed and tips popups added near the end.
     */
    private final InfoPopUp.InfoPopUpListener infoPopUpListener;

    /**
     * Only builds the queue and shows nothing. All titles and messages are looked up in the
     * dictionary here, at construction, not when each popup appears.
     */
    public PopUpTester(CoreFacade coreFacade, PopUpManager manager) {
        this.manager = manager;
        final ComponentFactory componentFactory = coreFacade.getComponentFactory();
        final Dictionary dictionary = coreFacade.getDictionary();
        queue = new LinkedList<PopUp>();
        // Closing an info popup is the only event it gets, and closing moves straight on to the
        // next queued popup.
        infoPopUpListener = new InfoPopUp.InfoPopUpListener() {
            @Override
            public void onClose() {
                showNextPopUp();
            }
        };
        // Confirm and cancel do the same thing here, because the tester only needs to advance.
        // This listener is also passed to the category-unlocked popup further down.
        ConfirmationPopUp.ConfirmationPopUpListener confirmationPopUpListener = new ConfirmationPopUp.ConfirmationPopUpListener() {
            @Override
            public void onConfirm() {
                showNextPopUp();
            }

            @Override
            public void onCancel() {
                showNextPopUp();
            }
        };

        // Each entry passes null in the image slot where other entries pass an icon, so both the
        // icon and no-icon forms of the popups are in the run.
        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(
                dictionary.get("popup_confirmRemoveAccountTitle"),
                dictionary.get("popup_confirmRemoveAccountMessage"),
                null, manager, confirmationPopUpListener));

        // This title and the next one are upper-cased at the call site, while some later error
        // titles are passed as the dictionary returns them.
        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(
                        dictionary.get("popup_confirmNoPermissionsTitle").toUpperCase(),
                        dictionary.get("popup_confirmAskForPermissionsMessage"),
                        null, manager, confirmationPopUpListener));


        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                dictionary.get("popup_confirmNoPermissionsTitle").toUpperCase(),
                dictionary.get("popup_infoNoPermissionsMessage"),
                null, manager, infoPopUpListener));

        // Builds its factories through coreFacade each time, where later entries use the local
        // componentFactory and dictionary fetched at the start of the constructor.
        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                coreFacade.getDictionary().get("error_errorTitle").toUpperCase(),
                coreFacade.getDictionary().get("error_phraseAlreadySelected"),
                coreFacade.getComponentFactory().createFrequentImage("error_internet_icon"), manager, infoPopUpListener));


        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                coreFacade.getDictionary().get("error_errorTitle").toUpperCase(),
                coreFacade.getDictionary().get("error_gameLoadingFailed"),
                coreFacade.getComponentFactory().createFrequentImage("error_icon"), manager, infoPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createInfoPopUp(
                        coreFacade.getDictionary().get("popup_infoCategoryLockedTitle"),
                        dictionary.get("popup_infoCategoryLockedMessage"),
                        componentFactory.createFrequentImage("new_category_locked"), manager, infoPopUpListener));

        // A literal sample title stands where the real code would put a friend's name, so the
        // title is fixed text, not a dictionary lookup.
        queue.add(componentFactory.getPopUpFactory().createInfoPopUp("friend name".toUpperCase(),
                dictionary.get("popup_infoGameWithFriendExistsMessage"),
                null, manager, infoPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createInfoPopUp(coreFacade.getDictionary().get("popup_infoCategoryLockedTitle"),
                coreFacade.getDictionary().get("popup_infoCategoryLockedMessage"),
                componentFactory.createFrequentImage("new_category_locked"), manager, infoPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createInfoPopUp(
                coreFacade.getDictionary().get("error_errorTitle").toUpperCase(),
                coreFacade.getDictionary().get("error_gameLoadingFailed"),
                componentFactory.createFrequentImage("error_icon"), manager, infoPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createInfoPopUp(
                dictionary.get("error_errorTitle"),
                dictionary.get("error_removeGameFailed"),
                componentFactory.createFrequentImage("error_icon"), manager, infoPopUpListener));

        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                coreFacade.getDictionary().get("error_randomGameAlreadyExistsTitle"),
                coreFacade.getDictionary().get("error_randomGameAlreadyExistsMessage"),
                coreFacade.getComponentFactory().createFrequentImage("random_pop_up_icon"), manager, infoPopUpListener));

        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_gameAlreadyExists"),
                coreFacade.getComponentFactory().createFrequentImage("error_icon"), manager, infoPopUpListener));

        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                coreFacade.getDictionary().get("error_randomGameAlreadyExistsTitle"),
                coreFacade.getDictionary().get("error_randomGameAlreadyExistsMessage"),
                coreFacade.getComponentFactory().createFrequentImage("random_pop_up_icon"), manager, infoPopUpListener));

        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_gameAlreadyExists"),
                coreFacade.getComponentFactory().createFrequentImage("error_icon"), manager, infoPopUpListener));

        // A literal two-line message, split by "\n", is used to see how a message with a line
        // break is laid out.
        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createInfoPopUp("some title".toUpperCase(),
                "Some initialize message\nfrom server",
                null, manager, infoPopUpListener));

        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("popup_confirmStatisticsResetTitle").toUpperCase(),
                coreFacade.getDictionary().get("popup_confirmStatisticsResetMessage"),
                null, manager, confirmationPopUpListener));

        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_dataLoadingFailed"),
                coreFacade.getComponentFactory().createFrequentImage("error_internet_icon"), manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_dataLoadingFailed"),
                componentFactory.createFrequentImage("error_internet_icon"), manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_removeGameFailed"),
                componentFactory.createFrequentImage("error_icon"), manager, confirmationPopUpListener));

        // Uses createImage instead of createFrequentImage for the icon, as the category-unlocked
        // and remove-game entries below also do.
        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp("opponent name".toUpperCase(),
                coreFacade.getDictionary().get("popup_confirmGameRestoreMessage"),
                componentFactory.createImage("on_line_restore_icon"), manager, confirmationPopUpListener));

        // Passes null as the title, so a confirmation popup with only a message is part of the
        // run.
        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                null,
                dictionary.get("popup_confirmQuitMessage"),
                null, manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                dictionary.get("popup_loginTitle").toUpperCase(),
                dictionary.get("popup_loginMessage"),
                null, manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                dictionary.get("error_errorTitle"),
                dictionary.get("error_removeGameFailed"),
                componentFactory.createFrequentImage("error_icon"), manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                dictionary.get("popup_confirmRemoveRandomGameTitle"),
                dictionary.get("popup_confirmRemoveRandomGameMessage"),
                componentFactory.createImage("cancel_game_confirmation"), manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                "opponent name".toUpperCase(),
                dictionary.get("popup_confirmRemoveGameMessage"),
                componentFactory.createImage("cancel_game_confirmation"), manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_selectPhraseFailed"),
                componentFactory.createFrequentImage("error_icon"), manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_selectPhraseFailed"),
                componentFactory.createFrequentImage("error_icon"), manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_selectPhraseFailed"),
                componentFactory.createFrequentImage("error_icon"), manager, confirmationPopUpListener));

        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_selectPhraseFailed"),
                coreFacade.getComponentFactory().createFrequentImage("error_icon"), manager, confirmationPopUpListener));

        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createConfirmationPopUp(
                coreFacade.getDictionary().get("error_errorTitle"),
                coreFacade.getDictionary().get("error_selectPhraseFailed"),
                coreFacade.getComponentFactory().createFrequentImage("error_icon"), manager, confirmationPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createConfirmationPopUp(
                dictionary.get("popup_loginTitle").toUpperCase(),
                dictionary.get("popup_loginMessage"),
                null, manager, confirmationPopUpListener));

        // Takes a confirmation listener even though it is a category popup, so either of its
        // buttons advances the queue.
        queue.add(componentFactory.getPopUpFactory().createCategoryUnlockedPopUp("television".toUpperCase(),
                coreFacade.getDictionary().get("popup_infoCategoryUnlockedMessage"),
                componentFactory.createImage("new_category_unlocked"), manager, confirmationPopUpListener));

        // These prebuilt popups take only the manager and a listener, and the factory supplies
        // their texts and images.
        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createLoggedOutPopUp(manager, infoPopUpListener));

        queue.add(coreFacade.getComponentFactory().getPopUpFactory().createConnectionErrorPopUp(manager, infoPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createLoginFailedPopUp(manager, infoPopUpListener));

        queue.add(componentFactory.getPopUpFactory().createUnlockingCategoriesTipPopUp(manager, infoPopUpListener));

        // Builds the login popup for Settings.LoginType.FACEBOOK. Both login and cancel advance
        // the queue and ignore the loginType value passed in.
        queue.add(componentFactory.getPopUpFactory().createLoginPopUp(Settings.LoginType.FACEBOOK, manager, new LoginPopUp.LoginPopUpListener() {
            @Override
            public void login(int loginType) {
                showNextPopUp();
            }

            @Override
            public void cancel() {
                showNextPopUp();
            }
        }));
    }

    /**
     * Starts the run, and the constructor must have finished before it is called. Only the first
     * popup is shown from here, and each later one appears only after the previous one fires a
     * listener callback.
     */
    public void test() {
        showNextPopUp();
    }

    /**
     * LinkedList.poll returns null on an empty list, and that is the stop signal. hidePopUp then
     * removes the last popup shown instead of showing another.
     */
    private void showNextPopUp() {
        PopUp popUp = queue.poll();
        if (popUp != null) {
            manager.showPopUp(popUp);
        } else {
            manager.hidePopUp();
        }
    }
}
