/*
 * Renders one row of an online games list as a poolable scene2d table: the opponent's picture,
 * name and score in a clickable main area, plus a side button showing either a close or a restore
 * icon. The widgets are built lazily on the first draw, and initialize may run before or after
 * that; whichever of the two runs last fills the widgets from the bound game. Draw also starts one
 * picture load per initialize. Reset restores the preloader image, cancels a pending profile load
 * and drops the game and listener so the row can be reused from a pool.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;

import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.model.online.OnlineGameState;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;

public class OnlineGameButton extends Table implements Pool.Poolable {

    private final ComponentFactory componentFactory;
    private final ProfileImageLoader profileImageLoader;
    private final ScreenSizeHelper screenSizeHelper;
    private final Dictionary dictionary;

    private TextureRegionDrawable backgroundDrawable;
    private TextureRegion backgroundTextureRegion;
    private TextureRegion activeBackgroundTextureRegion;
    private TextureRegion pressedBackgroundTextureRegion;
    private TextureRegion pressedActiveBackgroundTextureRegion;
    /**
     * Set by initialize; chooses which pair of background regions setPressed switches between.
     */
    private boolean active;

    private Image imagePreloader;
    private Label nameLabel;
    private Label scoreLabel;
    private Stack sideButtonStack;
    private ResizeTextButton sideCloseButton;
    private ResizeTextButton sideRestoreButton;
    private OnlineGame onlineGame;
    private boolean isSideCloseButton;
    private OnlineGameButtonListener listener;
    private Table buttonTable;
    private Stack imageStack;

    /**
     * Cleared by initialize and reset so the next draw loads the picture for the newly bound game.
     */
    private boolean imageStartedLoading = false;

    private boolean graphicsCreated = false;
    private boolean initialized = false;
    /**
     * Assigned only for profile picture loads, so reset has a request to cancel only after that
     * branch ran.
     */
    private ProfileImageLoader.ImageLoaderKey imageLoaderKey;

    public OnlineGameButton(ComponentFactory componentFactory, ProfileImageLoader profileImageLoader, ScreenSizeHelper screenSizeHelper, Dictionary dictionary) {
        this.componentFactory = componentFactory;
        this.profileImageLoader = profileImageLoader;
        this.screenSizeHelper = screenSizeHelper;
        this.dictionary = dictionary;
    }

    public OnlineGameButton initialize(OnlineGame onlineGame, boolean isSideCloseButton, OnlineGameButtonListener listener) {
        this.onlineGame = onlineGame;
        this.isSideCloseButton = isSideCloseButton;
        this.listener = listener;

        initialized = true;
        // Only a game waiting for an opponent gets the plain background pair; every other state
        // gets the highlighted pair.
        active = !(onlineGame.getState() == OnlineGameState.WAITING_FOR_OPPONENT);

        // Before the first draw the labels do not exist yet; createGraphics then populates them
        // itself, because initialized is already true.
        if (graphicsCreated) {
            populateGraphics();
        }

        imageStartedLoading = false;

        return this;
    }

    private void populateGraphics() {
        String opponentName;
        // random state 1: random game still waiting for an opponent
        if (onlineGame.getRandomState() == 1) {
            opponentName = dictionary.get("label_randomGameWaitingForOpponent");
        } else {
            opponentName = onlineGame.getOpponentName();
        }
        nameLabel.setText(opponentName);

        // The stack holds exactly one of the two side buttons, so it is emptied before this row's
        // button is added.
        sideButtonStack.clear();

        if (isSideCloseButton) {
            sideButtonStack.add(sideCloseButton);

            if (onlineGame.getRandomState() == 1) {
                scoreLabel.setText("");
            } else {
                // For example, a score of 3 against an opponent score of 1 shows "3-1".
                scoreLabel.setText(onlineGame.getScore() + "-" + onlineGame.getOpponentScore());
            }
        } else {
            sideButtonStack.add(sideRestoreButton);
            scoreLabel.setText("");
        }

        // Puts the background on the unpressed region for the current active value, which also
        // applies an active change made by a new initialize.
        setPressed(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!graphicsCreated) {
            createGraphics();
        }

        // The flag is set before loading so each initialize starts at most one image load, even if
        // the load calls back at once. A row not yet initialized has no game to load for.
        if (initialized && !imageStartedLoading) {
            imageStartedLoading = true;
            loadImage();
        }
    }

    private void createGraphics() {
        float smallPadding = screenSizeHelper.getDimension(5);
        float mediumPadding = screenSizeHelper.getDimension(10);
        float largePadding = screenSizeHelper.getDimension(20);

        // This drawable is the background of buttonTable; setPressed swaps its region instead of
        // replacing it, so the other three drawables are created only for their regions.
        backgroundDrawable = componentFactory.createFrequentTextureDrawable("on_line_menu_highlight");
        backgroundTextureRegion = backgroundDrawable.getRegion();
        pressedBackgroundTextureRegion = componentFactory.createFrequentTextureDrawable("on_line_menu_highlight_down").getRegion();
        activeBackgroundTextureRegion = componentFactory.createFrequentTextureDrawable("phrase_highlight").getRegion();
        pressedActiveBackgroundTextureRegion = componentFactory.createFrequentTextureDrawable("phrase_highlight_down").getRegion();

        // Any point inside the table's own bounds hits the table itself, not the image or labels
        // inside it, so the click listener below receives every touch on the main area; points
        // outside return null.
        buttonTable = new Table() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if(x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
                    return null;
                }

                return buttonTable;
            }
        };
        buttonTable.setBackground(backgroundDrawable);
        add(buttonTable).expandX().fill();
        buttonTable.setTouchable(Touchable.enabled);

        imagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");

        imageStack = new Stack();
        imageStack.add(imagePreloader);

        // The cell takes the preloader's preferred width in both directions, so a loaded picture
        // later fills the same square slot.
        buttonTable.add(imageStack).size(imagePreloader.getPrefWidth()).pad(mediumPadding);

        nameLabel = componentFactory.createWrittenLabel("", Colors.black);
        nameLabel.setAlignment(Align.left);
        nameLabel.setEllipsis(true);
        buttonTable.add(nameLabel).padLeft(mediumPadding).padRight(smallPadding).expandX().fill();

        scoreLabel = componentFactory.createSmallLabel("", Colors.black);
        scoreLabel.setAlignment(Align.right);
        buttonTable.add(scoreLabel).padRight(largePadding);

        sideButtonStack = new Stack();

        sideCloseButton = componentFactory.createButton("on_line_menu_cancel_button");
        sideRestoreButton = componentFactory.createButton("on_line_restore_button");

        sideButtonStack.add(sideCloseButton);

        add(sideButtonStack).padLeft(largePadding);

        // One listener serves both side buttons, so onSideButtonClick is reported the same way
        // whether the close or the restore icon was clicked.
        ClickListener sideButtonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onSideButtonClick(OnlineGameButton.this);
                }
            }
        };
        sideCloseButton.addListener(sideButtonListener);
        sideRestoreButton.addListener(sideButtonListener);

        // Each touch override lets ClickListener update its pressed state first and then mirrors
        // isPressed onto the background, so dragging off the row shows the unpressed region and
        // dragging back shows the pressed one.
        buttonTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onMainButtonClick(OnlineGameButton.this);
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean touchDown = super.touchDown(event, x, y, pointer, button);

                setPressed(isPressed());

                return touchDown;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);

                setPressed(isPressed());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                setPressed(isPressed());
            }

            @Override
            public void cancel() {
                super.cancel();

                setPressed(isPressed());
            }
        });

        // Covers initialize having run before the first draw, when populateGraphics was skipped.
        if (initialized) {
            populateGraphics();
        }
        graphicsCreated = true;
    }

    /**
     * Random games get a fixed icon, games with an opponent id ask the profile loader for a
     * picture, and the rest get a removed-picture icon. Only the loader branch is asynchronous;
     * its failure is logged and leaves the current image in place.
     */
    private void loadImage() {
        if (onlineGame.isGameRandom()) {
            imageStack.clear();
            imageStack.add(componentFactory.createFrequentImage("random_icon"));
        } else if (onlineGame.hasOpponentId()) {
            imageLoaderKey = profileImageLoader.loadImage(onlineGame.getOpponentFacebookId(), onlineGame.getOpponentPlayId(), screenSizeHelper.getScreenSize(), true, new ProfileImageLoader.ImageLoaderListener() {
                @Override
                public void onSuccess(Texture texture, byte[] bytes, String facebookId, String playId) {
                    // The preloader is replaced by the loaded texture, sized to 50 scaled units.
                    float imageSize = screenSizeHelper.getDimension(50);
                    Image image = new Image(texture);
                    image.setSize(imageSize, imageSize);

                    imageStack.clear();
                    imageStack.add(image);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Gdx.app.log(OnlineGameButton.class.getSimpleName(), "loadImage().onFailed(), throwable: " + throwable);
                }
            });
        } else {
            imageStack.clear();
            imageStack.add(componentFactory.createFrequentImage("google_image_removed"));
        }
    }

    @Override
    public void reset() {
        // Without graphics there is no stack to restore and no load can have started, since
        // loading begins in draw only after createGraphics.
        if (graphicsCreated) {
            imageStack.clear();
            imageStack.add(imagePreloader);
            if (imageLoaderKey != null) {
                profileImageLoader.cancel(imageLoaderKey);
            }
        }
        // With the listener null, the click listeners of a pooled row ignore clicks, as they check
        // for null before calling it.
        onlineGame = null;
        listener = null;

        initialized = false;
        imageStartedLoading = false;
    }

    /**
     * Four regions are possible; for example, an active row being touched shows the pressed active
     * region, and releasing it returns to the active region.
     */
    private void setPressed(boolean pressed) {
        if (active) {
            if (pressed) {
                backgroundDrawable.setRegion(pressedActiveBackgroundTextureRegion);
            } else {
                backgroundDrawable.setRegion(activeBackgroundTextureRegion);
            }
        } else {
            if (pressed) {
                backgroundDrawable.setRegion(pressedBackgroundTextureRegion);
            } else {
                backgroundDrawable.setRegion(backgroundTextureRegion);
            }
        }
    }

    public OnlineGame getOnlineGame() {
        return onlineGame;
    }

    /**
     * Starts another load for the bound game even if one already ran; before graphics exist, draw
     * performs the first load anyway.
     */
    public void reloadImage() {
        if (graphicsCreated) {
            loadImage();
        }
    }

    public static interface OnlineGameButtonListener {

        void onMainButtonClick(OnlineGameButton onlineGameButton);

        void onSideButtonClick(OnlineGameButton onlineGameButton);
    }
}
