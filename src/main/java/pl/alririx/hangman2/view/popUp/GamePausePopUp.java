/*
 * Pause menu shown during a game: a title above three buttons for returning to the menu, toggling
 * sound and resuming. initialize supplies the pop-up manager used to resume and the listener used
 * to leave, and syncs the sound toggle with the sound controller. Resuming only hides the pop-up
 * through the manager; returning to the menu is left entirely to the listener.
 */
package pl.alririx.hangman2.view.popUp;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.view.component.ResizeTextButton;

public class GamePausePopUp extends PopUp {

    private final CoreFacade coreFacade;
    /**
     * A field because initialize sets its checked state after construction.
     */
    private final ResizeTextButton soundButton;

    private GamePausePopUpListener listener;
    /**
     * Set by initialize; the resume button does nothing until it is.
     */
    private PopUpManager gamePopUpManager;

    public GamePausePopUp(
            String title,
            final CoreFacade coreFacade,
            PopUpStyle popUpStyle
    ) {
        super(popUpStyle, null);
        this.coreFacade = coreFacade;
        ScreenSizeHelper screenSizeHelper = coreFacade.getScreenSizeHelper();
        ComponentFactory componentFactory = coreFacade.getComponentFactory();

        float padSmall = screenSizeHelper.getDimension(30f);
        float padMedium = screenSizeHelper.getDimension(50f);
        float padBig = screenSizeHelper.getDimension(60f);
        float padHuge = screenSizeHelper.getDimension(70f);

        rootTable.pad(padMedium, padSmall, padBig, padSmall);

        Label titleLabel = componentFactory.createBigLabel(title, Colors.black);
        // Spans all three columns of the button row below, and horizontal expansion lets it center
        // across the full width.
        rootTable.add(titleLabel).expand(true, false).center().colspan(3).padBottom(padHuge);

        ResizeTextButton backToMenuButton = componentFactory.createFrequentButton("small_menu_button");
        backToMenuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                onBackToMenu();
            }
        });

        ResizeTextButton resumeButton = componentFactory.createFrequentButton("small_play_button");
        resumeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();
                hidePopUp();
            }
        });

        soundButton = componentFactory.createToggleButton("sound_on", "sound_off");
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The controller takes the toggle's checked state as read inside this handler, so
                // sound follows whatever the button shows after the click.
                coreFacade.getSoundController().setEnabled(soundButton.isChecked());
                coreFacade.getSoundController().playClick();
            }
        });

        rootTable.row();
        rootTable.add(backToMenuButton).left();
        // The middle cell expands horizontally, pushing the menu button to the left edge and
        // resume to the right.
        rootTable.add(soundButton).expand(true, false).center();
        rootTable.add(resumeButton).right();


        fitContents(false, true);
    }

    public void initialize(PopUpManager gamePopUpManager, GamePausePopUpListener listener) {
        this.gamePopUpManager = gamePopUpManager;
        this.listener = listener;

        // Re-read on each initialize so the toggle matches the current sound setting, which can
        // change outside this pop-up.
        soundButton.setChecked(coreFacade.getSoundController().isEnabled());
    }

    private void hidePopUp() {
        if (gamePopUpManager != null) {
            gamePopUpManager.hidePopUp();
        }
    }

    private void onBackToMenu() {
        // The pop-up does not hide itself here; the listener handles leaving the game.
        if (listener != null) listener.onBackToMenu();
    }

    public interface GamePausePopUpListener {
        void onBackToMenu();
    }
}
