/*
 * Shows the signed-in player's picture and name, with a logout label, in a padded bar. initialize
 * keeps one of two ids, resets the picture to the preloader and asks ProfileImageLoader for the
 * profile picture; the loader callback then swaps the preloader for the loaded texture. Clicking
 * logout plays a click sound and calls the listener when one is set. reloadImage repeats the load
 * with the ids kept from the last initialize.
 */
package pl.alririx.hangman2.view.component;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.alririx.hangman2.controller.net.ProfileImageLoader;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Configuration;

public class OnlineLoginBar extends Table {

    private final ProfileImageLoader profileImageLoader;
    private final ScreenSizeHelper screenSizeHelper;
    private final Stack imageStack;
    private final Image facebookImagePreloader;
    private final Label nameLabel;
    private final Configuration configuration;

    /**
     * Set by initialize; a logout click before that only plays the sound.
     */
    private OnlineLoginBarListener listener;

    /**
     * At most one of this and playId is non-null after initialize.
     */
    private String facebookId;
    private String playId;

    public OnlineLoginBar(String logoutText, final CoreFacade coreFacade) {
        this.profileImageLoader = coreFacade.getProfileImageLoader();
        this.screenSizeHelper = coreFacade.getScreenSizeHelper();
        this.configuration = coreFacade.getConfiguration();
        ComponentFactory componentFactory = coreFacade.getComponentFactory();

        float smallPadding = screenSizeHelper.getDimension(10);
        float mediumPadding = screenSizeHelper.getDimension(20);
        float sidePadding = screenSizeHelper.getRootSidePadding();

        setBackground(componentFactory.createOnlineLoginBarBackgroundDrawable());
        padLeft(sidePadding);
        padRight(sidePadding);
        padTop(mediumPadding);
        padBottom(mediumPadding);

        facebookImagePreloader = componentFactory.createFrequentImage("facebook_image_preloader");

        imageStack = new Stack();
        imageStack.add(facebookImagePreloader);

        // The slot takes the preloader's preferred width in both directions, so the loaded picture
        // occupies the same space.
        add(imageStack).size(facebookImagePreloader.getPrefWidth());

        nameLabel = componentFactory.createWrittenLabel("", Colors.white);
        nameLabel.setEllipsis(true);
        // Ellipsis with expandX lets a long name take the free width and be cut off instead of
        // pushing the logout label aside.
        add(nameLabel).padLeft(mediumPadding).padRight(smallPadding).expandX().fill();

        Label logoutLabel = componentFactory.createWrittenLabel(logoutText, Colors.white);
        logoutLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                coreFacade.getSoundController().playClick();

                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
        add(logoutLabel).right();
    }

    /**
     * A Facebook id takes precedence over a play id, and only the chosen id is stored; the ids and
     * the picture of an earlier account are dropped first. The name stays empty when both ids are
     * null. Screenshot mode replaces the name but not the image.
     */
    public void initialize(String facebookId, String playId, String facebookName, String playName, OnlineLoginBarListener listener) {
        this.listener = listener;

        String name = "";
        this.facebookId = null;
        this.playId = null;
        // Showing the preloader again keeps the previous account's picture from staying visible
        // while the new one loads.
        imageStack.clear();
        imageStack.add(facebookImagePreloader);

        if (facebookId != null) {
            this.facebookId = facebookId;
            name = facebookName;
        } else if (playId != null) {
            this.playId = playId;
            name = playName;
        }

        if (configuration.isScreenShotMode()) {
            name = configuration.getScreenShotConfiguration().getLoginName();
        }

        loadImage();

        nameLabel.setText(name);
    }

    private void loadImage() {
        // Null or empty ids skip the load entirely, so the preloader stays; for example, both ids
        // null after initialize leave the preloader image shown.
        if ((facebookId != null && facebookId.length() > 0) || (playId != null && playId.length() > 0)) {
            Gdx.app.log(OnlineLoginBar.class.getSimpleName(), "loadImage().onSuccess(), facebookId: " + facebookId + ", playId: " + playId);

            // Only one of the two ids is non-null here, because initialize stores just the chosen
            // one.
            profileImageLoader.loadImage(facebookId, playId, screenSizeHelper.getScreenSize(), true, new ProfileImageLoader.ImageLoaderListener() {
                @Override
                public void onSuccess(Texture texture, byte[] bytes, String facebookId, String playId) {
                    Gdx.app.log(OnlineLoginBar.class.getSimpleName(), "loadImage().onSuccess(), texture: " + texture + ", facebookId: " + facebookId + ", playId: " + playId + ", bytes.length: " + bytes.length);
                    float imageSize = screenSizeHelper.getDimension(50);
                    Image image = new Image(texture);
                    image.setSize(imageSize, imageSize);

                    imageStack.clear();
                    imageStack.add(image);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Gdx.app.log(OnlineLoginBar.class.getSimpleName(), "loadImage.onFailed(), message: " + throwable.getMessage());
                }
            });
        }
    }

    /**
     * Works from the stored ids, so it does nothing until initialize has stored a non-empty id.
     */
    public void reloadImage() {
        loadImage();
    }

    public static interface OnlineLoginBarListener {
        void onLogout();
    }
}
