/*
 * Lets the user pick one of two sign-in providers, shown as check boxes joined in a button group,
 * then confirm or cancel. initialize stores the provider to preselect and the listener, and onShow
 * applies that preselection each time the pop-up appears. Confirm reports the chosen login type to
 * the listener without closing, while cancel notifies the listener and then hides the pop-up
 * through the manager.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.HighlightedCheckBox;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class LoginPopUp extends PopUp {

    private final HighlightedCheckBox facebookButton;
    private final HighlightedCheckBox googleButton;

    // 0 = Facebook, 1 = Google Play
    private int preferredLoginType = Settings.LoginType.FACEBOOK;
    /**
     * Optional; onCancel and onConfirm skip it when null.
     */
    private LoginPopUpListener listener;

    public LoginPopUp(
            final CoreFacade coreFacade,
            PopUpStyle popUpStyle,
            final PopUpManager popUpManager
    ) {
        super(popUpStyle, popUpManager);
        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();
        ComponentFactory componentFactory = coreFacade.getComponentFactory();
        Dictionary dictionary = coreFacade.getDictionary();

        // Small gap used both around the dashed separator between the two options and above the
        // confirm button.
        float padBetweenButtonsAtSecondaryTable = screenSizeHelper.getDimension(10f);
        float padSmall = screenSizeHelper.getDimension(30f);
        float padMedium = screenSizeHelper.getDimension(50f);

        // Padding order is top, left, bottom, right, giving a smaller bottom margin than the other
        // sides.
        rootTable.pad(padMedium, padMedium, padSmall, padMedium);

        Label titleLabel = componentFactory.createBigLabel(dictionary.get("popup_loginTitle").toUpperCase(), Colors.black);
        rootTable.add(titleLabel).padBottom(padSmall);

        rootTable.row();


        Label descriptionLabel = componentFactory.createWrittenLabel(dictionary.get("popup_loginChooserMessage"), Colors.black);
        descriptionLabel.setAlignment(Align.center);
        rootTable.add(descriptionLabel).padBottom(padMedium);

        rootTable.row();

        facebookButton = componentFactory.createHighlightedCheckBox(dictionary.get("label_facebook"));
        rootTable.add(facebookButton).fill();

        rootTable.row();

        rootTable.add(componentFactory.createFrequentImage("line_dashed_popup")).padTop(padBetweenButtonsAtSecondaryTable).padBottom(padBetweenButtonsAtSecondaryTable);

        rootTable.row();

        googleButton = componentFactory.createHighlightedCheckBox(dictionary.get("label_googlePlay"));
        rootTable.add(googleButton).fill();

        rootTable.row();

        Table buttonsTable = new Table();
        rootTable.add(buttonsTable).expand().fill().padTop(padMedium);

        ResizeTextButton cancelButton = componentFactory.createFrequentButton("small_cancel_button");
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onCancel();
                // Hiding comes after the listener call, so the listener runs while the pop-up is
                // still shown.
                popUpManager.hidePopUp();
            }
        });
        buttonsTable.add(cancelButton).expand().left();

        ResizeTextButton confirmButton = componentFactory.createConfirmButton();
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                // Unlike cancel, confirm leaves hiding the pop-up to the listener.
                onConfirm();
            }
        });
        buttonsTable.add(confirmButton).expand().right().padTop(padBetweenButtonsAtSecondaryTable);

        // A maximum and minimum check count of 1 keep exactly one box checked, so confirm always
        // has a choice and checking one box clears the other.
        ButtonGroup checkBoxButtonGroup = new ButtonGroup<>(facebookButton, googleButton);
        checkBoxButtonGroup.setMaxCheckCount(1);
        checkBoxButtonGroup.setMinCheckCount(1);

        // One shared listener only adds the click sound; the checked state is handled by the boxes
        // and the group.
        ClickListener checkBoxClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                coreFacade.getSoundController().playClick();
            }
        };
        facebookButton.addListener(checkBoxClickListener);
        googleButton.addListener(checkBoxClickListener);

        fitContents();
    }

    private void onCancel() {
        if (listener != null) listener.cancel();
    }

    private void onConfirm() {
        if (listener != null) {
            // Any state other than the Facebook box being checked maps to Google, which the
            // one-checked rule makes the same as the Google box being checked.
            if (facebookButton.isChecked()) {
                listener.login(Settings.LoginType.FACEBOOK);
            } else {
                listener.login(Settings.LoginType.GOOGLE);
            }
        }
    }

    /**
     * Must run before the pop-up is shown for the preselection to apply, since onShow reads the
     * stored value; without it the field keeps its Facebook default.
     */
    public void initialize(
            int preferredLoginType,
            LoginPopUpListener listener
    ) {
        this.preferredLoginType = preferredLoginType;
        this.listener = listener;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Any value other than FACEBOOK selects the Google box; the group clears the other box, so
        // the preference wins over whatever the user checked on an earlier showing.
        if (preferredLoginType == Settings.LoginType.FACEBOOK) {
            facebookButton.setChecked(true);
        } else {
            googleButton.setChecked(true);
        }
    }

    /**
     * The two outcomes of the pop-up; login receives one of the Settings.LoginType constants.
     */
    public interface LoginPopUpListener {
        void cancel();
        void login(int loginType);
    }

}
