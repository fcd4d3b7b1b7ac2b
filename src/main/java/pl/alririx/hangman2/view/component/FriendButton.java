/*
 * Poolable table row showing a friend's picture and name. It builds its widgets on its first draw
 * and starts the picture load on the next draw. initialize binds a friend and re-arms the load.
 * reset cancels the last load, puts the preloader image back and clears the friend, so the
 * instance can be reused. A click listener swaps the background drawable's region between normal
 * and pressed textures as the press state changes.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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
import pl.alririx.hangman2.model.online.SocialFriend;
import pl.alririx.hangman2.util.Colors;

public class FriendButton extends Table implements Pool.Poolable {

    private final ComponentFactory componentFactory;
    private final ProfileImageLoader profileImageLoader;
    private final ScreenSizeHelper screenSizeHelper;

    /**
     * Set once a load has started for the current friend. initialize and reset clear it, so the
     * next draw loads again.
     */
    private boolean imageStartedLoading = false;

    /**
     * Handle of the last load started, kept so reset can cancel it.
     */
    private ProfileImageLoader.ImageLoaderKey imageLoaderKey;

    private SocialFriend socialFriend;

    /**
     * False until the first draw; the widget fields below are null before then.
     */
    private boolean graphicsCreated = false;
    private TextureRegionDrawable backgroundDrawable;
    private TextureRegion backgroundTextureRegion;
    private TextureRegion pressedBackgroundTextureRegion;
    private Stack imageStack;
    private Image imagePreloader;
    private Label nameLabel;

    public FriendButton(ComponentFactory componentFactory, ProfileImageLoader profileImageLoader,
            ScreenSizeHelper screenSizeHelper) {
        super();
        this.componentFactory = componentFactory;
        this.profileImageLoader = profileImageLoader;
        this.screenSizeHelper = screenSizeHelper;
    }


    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Any point inside the bounds hits the button itself rather than a child, whatever the
        // touchable argument, so the table's own listener receives the touch.
        return x < 0 || x >= getWidth() || y < 0 || y >= getHeight() ? null : this;
    }

    public FriendButton initialize(SocialFriend socialFriend) {
        this.socialFriend = socialFriend;
        if (graphicsCreated) {
            // Before the first draw the label does not exist yet; createGraphics sets the friend's
            // name then.
            nameLabel.setText(socialFriend.getName());
        }
        imageStartedLoading = false;
        return this;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Children draw first. Because the load check comes before the creation check, the load
        // starts on the draw after the one that built imageStack.
        super.draw(batch, parentAlpha);

        if (graphicsCreated && !imageStartedLoading) {
            imageStartedLoading = true;
            loadImage();
        }

        if (!graphicsCreated) {
            graphicsCreated = true;
            createGraphics();
        }
    }

    private void createGraphics() {
        graphicsCreated = true;

        float padding = screenSizeHelper.getDimension(10);
        
        backgroundDrawable = componentFactory.createFrequentTextureDrawable("on_line_menu_highlight");
        // This drawable is kept and only its region is swapped by setPressed, so the background
        // changes in place.
        backgroundTextureRegion = backgroundDrawable.getRegion();
        pressedBackgroundTextureRegion = componentFactory.createFrequentTextureDrawable("on_line_menu_highlight_down").getRegion();
        setBackground(backgroundDrawable);

        imagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");
        imageStack = new Stack();
        imageStack.add(imagePreloader);
        // The cell is square, sized to the preloader's preferred width, so a loaded picture takes
        // the same slot.
        add(imageStack).size(imagePreloader.getPrefWidth()).pad(padding);

        nameLabel = componentFactory.createWrittenLabel("", Colors.black);
        nameLabel.setAlignment(Align.left);
        // Long names are cut with an ellipsis, and the expanding fill cell gives the label the
        // rest of the row.
        nameLabel.setEllipsis(true);
        if (socialFriend != null) {
            nameLabel.setText(socialFriend.getName());
        }
        add(nameLabel).left().expand(true, false).fill().padLeft(padding).padRight(padding);

        // Each handler runs the base ClickListener logic first, then copies isPressed into the
        // background. This way, dragging off the button or a cancel restores the normal
        // background.
        addListener(new ClickListener() {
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
    }

    private void loadImage() {
        // When the friend has no id, the loader is skipped and a fixed placeholder image is shown.
        if (socialFriend.hasId()) {
            imageLoaderKey = profileImageLoader.loadImage(socialFriend.getFacebookId(), socialFriend.getPlayId(), screenSizeHelper.getScreenSize(), false, new ProfileImageLoader.ImageLoaderListener() {
                @Override
                public void onSuccess(Texture texture, byte[] bytes, String facebookId, String playId) {
                    Gdx.app.log("FriendButton", "loadImage().onSuccess(), facebookId: " + facebookId + ", playId: " + playId + ", bytes.length: " + bytes.length + ", texture.isManaged(): " +  texture.isManaged());
                    float imageSize = screenSizeHelper.getDimension(50);

                    Image image = new Image(texture);
                    image.setSize(imageSize, imageSize);

                    // Replaces the preloader or the previous picture with the loaded texture,
                    // sized to 50 units through the screen size helper.
                    imageStack.clear();
                    imageStack.add(image);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    // On failure nothing is changed, so the preloader stays in place.
                    Gdx.app.log("FacebookFriendButton", "loadImage().onFailed(), throwable: " + throwable);
                }
            });
        } else {
            imageStack.clear();
            imageStack.add(componentFactory.createFrequentImage("google_image_removed"));
        }
    }

    @Override
    public void reset() {
        // Cancels the last started load through the loader before the button is reused.
        if (imageLoaderKey != null) {
            profileImageLoader.cancel(imageLoaderKey);
        }
        if (graphicsCreated) {
            imageStack.clear();
            // The same preloader instance is put back rather than a new one created.
            imageStack.add(imagePreloader);
        }

        socialFriend = null;
        imageStartedLoading = false;
    }

    /**
     * Only called from the listener, which createGraphics adds after setting backgroundDrawable,
     * so the drawable always exists here.
     */
    private void setPressed(boolean pressed) {
        if (pressed) {
            backgroundDrawable.setRegion(pressedBackgroundTextureRegion);
        } else {
            backgroundDrawable.setRegion(backgroundTextureRegion);
        }
    }

    public SocialFriend getSocialFriend() {
        return socialFriend;
    }
}
