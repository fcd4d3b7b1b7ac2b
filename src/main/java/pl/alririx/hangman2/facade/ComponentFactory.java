/*
 * Builds scene2d widgets, drawables and styles for the game's screens from one texture atlas and
 * three bitmap fonts passed in by the caller. Frequently used styles and regions are made lazily
 * and then shared, either in single fields or in maps keyed by asset name or by color. Widgets
 * built from a shared style all hold the same style object, so editing it on one widget changes
 * them all. Online game buttons and friend buttons come from pools and go back through the
 * matching return method. The factory takes ownership of the atlas and fonts, releases them in
 * dispose, and hands out the PopUpFactory it builds during construction.
 */
package pl.alririx.hangman2.facade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

import java.util.HashMap;
import java.util.Map;

import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.PhraseVO;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.BackgroundWithAdDrawable;
import pl.alririx.hangman2.view.component.CategoryButton;
import pl.alririx.hangman2.view.component.CenteredTextureRegionDrawable;
import pl.alririx.hangman2.view.component.DashedLineDrawable;
import pl.alririx.hangman2.view.component.DescriptionHighlightedCheckBox;
import pl.alririx.hangman2.view.component.DescriptionHighlightedCheckBox.DescriptionHighlightedCheckBoxStyle;
import pl.alririx.hangman2.view.component.DifficultyButton;
import pl.alririx.hangman2.view.component.EllipseDependentLabel;
import pl.alririx.hangman2.view.component.ExactSizeImage;
import pl.alririx.hangman2.view.component.FriendButton;
import pl.alririx.hangman2.view.component.HighlightedCheckBox;
import pl.alririx.hangman2.view.component.HighlightedCheckBox.HighlightedCheckBoxStyle;
import pl.alririx.hangman2.view.component.KeyboardButton;
import pl.alririx.hangman2.view.component.KeyboardButton.KeyboardButtonStyle;
import pl.alririx.hangman2.view.component.NumericSymbolDrawable;
import pl.alririx.hangman2.view.component.OnlineCategoryButton;
import pl.alririx.hangman2.view.component.OnlineCategoryButton.OnlineCategoryButtonStyle;
import pl.alririx.hangman2.view.component.OnlineGameButton;
import pl.alririx.hangman2.view.component.OnlineLoginBar;
import pl.alririx.hangman2.view.component.OnlinePhraseButton;
import pl.alririx.hangman2.view.component.PhraseView;
import pl.alririx.hangman2.view.component.PlayerLabel;
import pl.alririx.hangman2.view.component.PlayerLabel.PlayerLabelStyle;
import pl.alririx.hangman2.view.component.Preloader;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.ResizeTextButton.ResizeTextButtonStyle;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton.ResizeWithNumberButtonStyle;
import pl.alririx.hangman2.view.component.ScaledTextureRegionDrawable;
import pl.alririx.hangman2.view.component.UpperCaseTextField;

public class ComponentFactory implements Disposable {

    private final CoreFacade coreFacade;
    private final PopUpFactory popUpFactory;
    private final ScreenSizeHelper screenSizeHelper;
    private final TextureAtlas atlas;

    /**
     * Regions looked up through createFrequentTextureRegion, keyed by region name. A name the
     * atlas lacks is never stored, so it is looked up again on each call.
     */
    private final Map<String, TextureRegion> cachedImageTextureRegions;
    /**
     * Shared resize-button styles. Plain ones from createFrequentButton are keyed by background
     * region name, and toggle ones by the on and off names joined.
     */
    private final Map<String, ResizeTextButtonStyle> cachedButtonStyles;
    /**
     * One LabelStyle per color for each font, keyed by Color. Every label made with the same font
     * and an equal color shares one style object.
     */
    private final Map<Color, LabelStyle> cachedBigLabelStyles;
    private final Map<Color, LabelStyle> cachedSmallLabelStyles;
    private final Map<Color, LabelStyle> cachedWrittenLabelStyles;

    /**
     * Built once by createBackground and returned on every later call. In scene2d an actor has one
     * parent, so adding it to a new stage or group takes it out of the old one.
     */
    private Image backgroundImage;
    /**
     * Lazily built styles, each null until the first create call that needs it and then shared by
     * every widget of that kind.
     */
    private ResizeTextButtonStyle onlinePhraseButtonStyle;
    private OnlineCategoryButtonStyle onlineCategoryButtonAvailableStyle;
    private OnlineCategoryButtonStyle onlineCategoryButtonNotAvailableStyle;
    private KeyboardButtonStyle keyboardButtonStyle;
    private HighlightedCheckBoxStyle categoryButtonStyle;
    private DescriptionHighlightedCheckBoxStyle descriptionHighlightedCheckBoxStyle;
    private PlayerLabelStyle activePlayerLabelStyle;
    private ResizeTextButtonStyle confirmButtonStyle;
    /**
     * Built on first use by either the create or the return method of the matching pair.
     */
    private Pool<OnlineGameButton> onlineGameButtonPool;
    private Pool<FriendButton> facebookFriendButtonPool;

    private final BitmapFont fontBig;
    private final BitmapFont fontWritten;
    private final BitmapFont fontSmall;
    private final Dictionary dictionary;

    /**
     * Scales passed to every resize-button style for the up and pressed states, read back there as
     * upFontScale and downFontScale. A pressed button is drawn at 1.1 times its up scale.
     */
    private float buttonUpScale = 1f;
    private float buttonDownScale = 1.1f;


    /**
     * The screen size helper is taken from coreFacade before any method needs it. The PopUpFactory
     * is built after all other fields are set because it receives this factory.
     */
    public ComponentFactory(CoreFacade coreFacade, TextureAtlas atlas,
                            BitmapFont fontBig, BitmapFont fontSmall, BitmapFont fontWritten, Dictionary dictionary) {
        this.coreFacade = coreFacade;
        this.atlas = atlas;
        this.fontBig = fontBig;
        this.fontSmall = fontSmall;
        this.fontWritten = fontWritten;
        this.dictionary = dictionary;
        this.screenSizeHelper = coreFacade.getScreenSizeHelper();
        this.cachedImageTextureRegions = new HashMap<String, TextureRegion>();
        this.cachedButtonStyles = new HashMap<String, ResizeTextButtonStyle>();
        this.cachedBigLabelStyles = new HashMap<Color, LabelStyle>();
        this.cachedSmallLabelStyles = new HashMap<Color, LabelStyle>();
        this.cachedWrittenLabelStyles = new HashMap<Color, LabelStyle>();
        this.popUpFactory = new PopUpFactory(atlas, this, coreFacade);

        // Scales the line spacing of the big font by 1.3. The caller's BitmapFont object is
        // changed in place, so every user of that font sees the wider spacing. Building two
        // factories from the same font compounds it to 1.3 × 1.3 = 1.69.
        fontBig.getData().down *= 1.3f;
    }

    /**
     * The ad height is read only when the image is first built. A later change in that height is
     * not picked up, because the cached image is returned as is.
     */
    public Image createBackground() {
        if (backgroundImage == null) {
            backgroundImage = new Image(new BackgroundWithAdDrawable(atlas.findRegion("background/background"),
                    atlas.findRegion("background/ad_background"), screenSizeHelper.getAdHeight()), Scaling.stretch);
        }
        return backgroundImage;
    }

    public ResizeTextButton createButton(String assetButtonBackgroundName) {
        return createButton(assetButtonBackgroundName, "");
    }

    public ResizeTextButton createButton(String assetButtonBackgroundName, String text) {
        return createButton(assetButtonBackgroundName, text, Colors.black);
    }

    /**
     * Each call builds a fresh style. A change to this button's style affects only this button,
     * unlike buttons from createFrequentButton.
     */
    public ResizeTextButton createButton(String assetButtonBackgroundName, String text, Color color) {
        return new ResizeTextButton(text, createButtonStyle(assetButtonBackgroundName, color));
    }

    /**
     * Index i from 1 to 9 holds region "new_game" + i, and index 0 holds the 10-and-more region.
     * The array, drawable and style are new on every call.
     */
    public ResizeWithNumberButton createButtonWithNumber(String assetButtonBackgroundName, String text, Color color) {
        TextureRegion[] textureRegions = new TextureRegion[10];
        textureRegions[0] = atlas.findRegion("new_game10andmore");

        for (int i = 1; i < 10; i++) {
            textureRegions[i] = atlas.findRegion("new_game" + i);
        }

        NumericSymbolDrawable numericSymbolDrawable = new NumericSymbolDrawable(textureRegions);

        return new ResizeWithNumberButton(text, new ResizeWithNumberButtonStyle(
                createButtonStyle(assetButtonBackgroundName, color), numericSymbolDrawable));
    }

    public ResizeTextButton createFrequentButton(String assetButtonBackgroundName) {
        return createFrequentButton(assetButtonBackgroundName, "");
    }

    /**
     * Text color is always black. Every button with the same background name shares one style and
     * differs only in its text.
     */
    public ResizeTextButton createFrequentButton(String assetButtonBackgroundName, String text) {
        ResizeTextButtonStyle buttonStyle;

        if (cachedButtonStyles.containsKey(assetButtonBackgroundName)) {
            buttonStyle = cachedButtonStyles.get(assetButtonBackgroundName);
        } else {
            buttonStyle = createButtonStyle(assetButtonBackgroundName, Colors.black);
            cachedButtonStyles.put(assetButtonBackgroundName, buttonStyle);
        }

        return new ResizeTextButton(text, buttonStyle);
    }

    /**
     * The off region gives the up and down backgrounds. The on region is wrapped twice, at the up
     * scale for checked and at the down scale for checkedDown. For example, on "a" with off "b" is
     * cached under "ab". The button never has text.
     */
    public ResizeTextButton createToggleButton(String assetOnBackgroundName, String assetOffBackgroundName) {
        ResizeTextButtonStyle buttonStyle;
        // toggle styles are cached under the combined name so they don't clash with plain button styles
        String cacheKey = assetOnBackgroundName + assetOffBackgroundName;

        if (cachedButtonStyles.containsKey(cacheKey)) {
            buttonStyle = cachedButtonStyles.get(cacheKey);
        } else {
            buttonStyle = createButtonStyle(assetOffBackgroundName, Colors.black);
            TextureRegion onTextureRegion = atlas.findRegion(assetOnBackgroundName);
            buttonStyle.checked = new ScaledTextureRegionDrawable(onTextureRegion, buttonStyle.upFontScale);
            buttonStyle.checkedDown = new ScaledTextureRegionDrawable(onTextureRegion, buttonStyle.downFontScale);
            cachedButtonStyles.put(cacheKey, buttonStyle);
        }

        return new ResizeTextButton("", buttonStyle);
    }

    /**
     * Returns a new style object on every call, always with the big font and the current up and
     * down scales.
     */
    private ResizeTextButtonStyle createButtonStyle(String assetButtonBackgroundName, Color color) {
        return new ResizeTextButtonStyle(atlas.findRegion(assetButtonBackgroundName),
                fontBig, buttonUpScale, buttonDownScale, color);
    }

    public Image createImage(String assetImageName) {
        return new Image(atlas.findRegion(assetImageName));
    }

    public ExactSizeImage createExactSizeImage(String assetImageName) {
        return new ExactSizeImage(atlas.findRegion(assetImageName));
    }

    /**
     * The region is taken from the shared cache, but the ExactSizeImage is new on every call.
     */
    public ExactSizeImage createFrequentExactSizeImage(String assetImageName) {
        return new ExactSizeImage(createFrequentTextureRegion(assetImageName));
    }

    public Image createFrequentImage(String assetImageName) {
        return new Image(createFrequentTextureRegion(assetImageName));
    }

    /**
     * TextureAtlas.findRegion returns null when the name is absent. That null is returned without
     * being cached, and it is handed to whatever drawable or image the caller builds.
     */
    private TextureRegion createFrequentTextureRegion(String assetImageName) {
        TextureRegion textureRegion;

        if (cachedImageTextureRegions.containsKey(assetImageName)) {
            textureRegion = cachedImageTextureRegions.get(assetImageName);
        } else {
            textureRegion = atlas.findRegion(assetImageName);
            if (textureRegion != null) {
                cachedImageTextureRegions.put(assetImageName, textureRegion);
            }
        }
        return textureRegion;
    }

    public TextureRegionDrawable createTextureDrawable(String assetImageName) {
        return new TextureRegionDrawable(atlas.findRegion(assetImageName));
    }

    public TextureRegionDrawable createFrequentTextureDrawable(String assetImageName) {
        return new TextureRegionDrawable(createFrequentTextureRegion(assetImageName));
    }

    /**
     * Labels of the same color share one big-font style object. Changing its fields through one
     * label alters every big label of that color.
     */
    public Label createBigLabel(String text, Color color) {
        return new EllipseDependentLabel(text, createLabelStyle(color, fontBig, cachedBigLabelStyles));
    }

    public Label createSmallLabel(String text, Color color) {
        return new EllipseDependentLabel(text, createLabelStyle(color, fontSmall, cachedSmallLabelStyles));
    }

    public Label createWrittenLabel(String text, Color color) {
        return new EllipseDependentLabel(text, createLabelStyle(color, fontWritten, cachedWrittenLabelStyles));
    }

    /**
     * The font is used only when the color is first seen in the given map. Each public caller
     * pairs its map with its own font, which keeps each map tied to one font.
     */
    private LabelStyle createLabelStyle(Color color, BitmapFont font,
                                        Map<Color, LabelStyle> cachedLabelStyles) {
        LabelStyle labelStyle;

        if (cachedLabelStyles.containsKey(color)) {
            labelStyle = cachedLabelStyles.get(color);
        } else {
            labelStyle = new LabelStyle(font, color);
            cachedLabelStyles.put(color, labelStyle);
        }
        return labelStyle;
    }

    /**
     * Pads the error count to two digits. For example, 3 gives "hangman03" and 12 gives
     * "hangman12".
     */
    public TextureRegion getHangmanTextureRegion(int errorNumber) {
        String textureName;
        if (errorNumber < 10) {
            textureName = "hangman0" + errorNumber;
        } else {
            textureName = "hangman" + errorNumber;
        }

        return atlas.findRegion(textureName);
    }

    /**
     * A new view on every call, always drawn with the big font.
     */
    public PhraseView createPhraseView(Color color) {
        return new PhraseView(fontBig, color);
    }

    /**
     * The style, with its correct and wrong drawables and highlight colors, is built on the first
     * call. Every key button shares it, so only the letter differs between keys.
     */
    public KeyboardButton createKeyboardButton(Character letter) {
        if (keyboardButtonStyle == null) {
            keyboardButtonStyle = new KeyboardButtonStyle(
                    atlas.findRegion("keyboard_button"), fontBig, buttonUpScale, buttonDownScale,
                    Colors.black, new CenteredTextureRegionDrawable(atlas.findRegion("keyboard_correct_button")),
                    new CenteredTextureRegionDrawable(atlas.findRegion("keyboard_wrong_button")),
                    Colors.lightGreen, Colors.lightPink);
        }

        return new KeyboardButton(letter, keyboardButtonStyle);
    }

    /**
     * Each call gets its own style. In the disabled state the button shows the
     * "hint_bulb_unabled_button" region instead of the up region.
     */
    public ResizeTextButton createLightBulbHintButton() {
        ResizeTextButtonStyle lightBulbButtonStyle = new ResizeTextButtonStyle(
                atlas.findRegion("hint_bulb_button"), fontBig, buttonUpScale, buttonDownScale, Colors.black);
        lightBulbButtonStyle.disabled = new CenteredTextureRegionDrawable(atlas.findRegion("hint_bulb_unabled_button"));
        return new ResizeTextButton("", lightBulbButtonStyle);
    }

    public ResizeTextButton createBombHintButton() {
        ResizeTextButtonStyle bombButtonStyle = new ResizeTextButtonStyle(
                atlas.findRegion("hint_bomb_button"), fontBig, buttonUpScale, buttonDownScale, Colors.black);
        bombButtonStyle.disabled = new CenteredTextureRegionDrawable(atlas.findRegion("hint_bomb_unabled_button"));
        return new ResizeTextButton("", bombButtonStyle);
    }

    /**
     * Has only an up drawable and uses the small font. The label cell is made bottom-aligned and
     * 0.81 of the button's height as it stands right after construction. For example, a 100-high
     * button gets an 81-high label cell. That height is not updated if the button is resized
     * later.
     */
    public ResizeTextButton createPlankButton(String text) {
        ResizeTextButtonStyle plankButtonStyle = new ResizeTextButtonStyle(
                new TextureRegionDrawable(atlas.findRegion("difficulty_button")), null, null,
                fontSmall, buttonUpScale, buttonDownScale);
        plankButtonStyle.fontColor = Colors.black;
        ResizeTextButton plankButton = new ResizeTextButton(text, plankButtonStyle);
        plankButton.getLabelCell().fill(false).align(Align.bottom).height(plankButton.getHeight() * 0.81f);
        return plankButton;
    }

    /**
     * The shared style shows a lock icon when a checkbox is disabled and unchecked, and grey text
     * when disabled. The label is padded left by 0.9 of the checked box width, so a 50-wide box
     * gives 45.
     */
    public CategoryButton createCategoryButton(CategoryVO categoryVO) {
        if (categoryButtonStyle == null) {
            categoryButtonStyle = new HighlightedCheckBoxStyle(
                    new CenteredTextureRegionDrawable(atlas.findRegion("box_unchecked")),
                    new CenteredTextureRegionDrawable(atlas.findRegion("box_checked")),
                    new TextureRegionDrawable(atlas.findRegion("category_selected_highlight")),
                    fontSmall, Colors.black);
            categoryButtonStyle.checkboxOffDisabled = new CenteredTextureRegionDrawable(atlas.findRegion("category_lock_icon"));
            categoryButtonStyle.disabledFontColor = Colors.grey;
            categoryButtonStyle.expandLabel = true;
            categoryButtonStyle.labelLeftPadding = categoryButtonStyle.checkboxOn.getMinWidth() * 0.9f;
        }
        return new CategoryButton(categoryVO, categoryButtonStyle);
    }

    /**
     * Gets a new style each call, with its own highlight region and no disabled drawable or
     * colour. The button is backed by a CategoryVO built from -1, the text and -1, not by a stored
     * category.
     */
    public CategoryButton createAllCategoryButton(String text) {
        HighlightedCheckBoxStyle categoryButtonStyle = new HighlightedCheckBoxStyle(
                new CenteredTextureRegionDrawable(atlas.findRegion("box_unchecked")),
                new CenteredTextureRegionDrawable(atlas.findRegion("box_checked")),
                new TextureRegionDrawable(atlas.findRegion("category_selected_highlight_all")),
                fontSmall, Colors.black);
        categoryButtonStyle.expandLabel = true;
        categoryButtonStyle.labelLeftPadding = categoryButtonStyle.checkboxOn.getMinWidth() * 0.9f;
        return new CategoryButton(new CategoryVO(-1, text, -1), categoryButtonStyle);
    }

    /**
     * The shared confirm style is a plain button style plus a disabled region.
     */
    public ResizeTextButton createConfirmButton() {
        if (confirmButtonStyle == null) {
            confirmButtonStyle = createButtonStyle("small_ok_button", Colors.black);
            confirmButtonStyle.disabled = new CenteredTextureRegionDrawable(atlas.findRegion("small_ok_disabled_button"));
        }
        return new ResizeTextButton("", confirmButtonStyle);
    }

    /**
     * This method and createDescriptionHighlightedCheckBox share one style field. Whichever runs
     * first builds it, and both build it the same way.
     */
    public DifficultyButton createDifficultyButton(int difficultyLevel, String text, String description) {
        if (descriptionHighlightedCheckBoxStyle == null) {
            descriptionHighlightedCheckBoxStyle = new DescriptionHighlightedCheckBoxStyle(
                    new CenteredTextureRegionDrawable(atlas.findRegion("box_unchecked")),
                    new CenteredTextureRegionDrawable(atlas.findRegion("box_checked")),
                    new TextureRegionDrawable(atlas.findRegion("category_selected_highlight")),
                    fontSmall, Colors.black, fontWritten, Colors.black);
            descriptionHighlightedCheckBoxStyle.expandLabel = true;
            descriptionHighlightedCheckBoxStyle.labelLeftPadding = descriptionHighlightedCheckBoxStyle.checkboxOn.getMinWidth() * 0.9f;
        }
        return new DifficultyButton(difficultyLevel, text, description, descriptionHighlightedCheckBoxStyle);
    }

    public DescriptionHighlightedCheckBox createDescriptionHighlightedCheckBox(String text, String description) {
        if (descriptionHighlightedCheckBoxStyle == null) {
            descriptionHighlightedCheckBoxStyle = new DescriptionHighlightedCheckBoxStyle(
                    new CenteredTextureRegionDrawable(atlas.findRegion("box_unchecked")),
                    new CenteredTextureRegionDrawable(atlas.findRegion("box_checked")),
                    new TextureRegionDrawable(atlas.findRegion("category_selected_highlight")),
                    fontSmall, Colors.black, fontWritten, Colors.black);
            descriptionHighlightedCheckBoxStyle.expandLabel = true;
            descriptionHighlightedCheckBoxStyle.labelLeftPadding = descriptionHighlightedCheckBoxStyle.checkboxOn.getMinWidth() * 0.9f;
        }
        return new DescriptionHighlightedCheckBox(text, description, descriptionHighlightedCheckBoxStyle);
    }

    /**
     * A new style every call. It uses the written font for the label, where the category and
     * difficulty boxes use the small font.
     */
    public HighlightedCheckBox createHighlightedCheckBox(String text) {
        HighlightedCheckBoxStyle style = new HighlightedCheckBoxStyle(
                new CenteredTextureRegionDrawable(atlas.findRegion("box_unchecked")),
                new CenteredTextureRegionDrawable(atlas.findRegion("box_checked")),
                new TextureRegionDrawable(atlas.findRegion("category_selected_highlight")),
                fontWritten, Colors.black);
        style.expandLabel = true;
        style.labelLeftPadding = style.checkboxOn.getMinWidth() * 0.9f;
        return new HighlightedCheckBox(text, style);
    }

    /**
     * Every player label shares this style, built once from the big font and two colors.
     */
    public PlayerLabel createPlayerLabel(String text) {
        if (activePlayerLabelStyle == null) {
            activePlayerLabelStyle = new PlayerLabel.PlayerLabelStyle(fontBig, Colors.turquoise, Colors.green);
        }
        return new PlayerLabel(text, activePlayerLabelStyle);
    }

    /**
     * The background drawable is new for each call, so widening its left inset touches only this
     * field. The text starts a scaled 20 units further right than the region's own inset.
     */
    public UpperCaseTextField createUpperCaseTextField(String text, Color color) {
        TextField.TextFieldStyle upperCaseTextFieldStyle = new TextField.TextFieldStyle(fontBig, color,
                new TextureRegionDrawable(atlas.findRegion("text_field_cursor")), null,
                new TextureRegionDrawable(atlas.findRegion("text_field")));
        upperCaseTextFieldStyle.messageFontColor = color;

        upperCaseTextFieldStyle.background.setLeftWidth(upperCaseTextFieldStyle.background.getLeftWidth() +
                screenSizeHelper.getDimension(20));

        return new UpperCaseTextField(text, upperCaseTextFieldStyle);
    }

    /**
     * Same as createUpperCaseTextField with a different background, but the scaled 20 units are
     * added to both the left and right insets.
     */
    public UpperCaseTextField createSmallUpperCaseTextField(String text, Color color) {
        TextField.TextFieldStyle upperCaseTextFieldStyle = new TextField.TextFieldStyle(fontBig, color,
                new TextureRegionDrawable(atlas.findRegion("text_field_cursor")), null,
                new TextureRegionDrawable(atlas.findRegion("search_text_field")));
        upperCaseTextFieldStyle.messageFontColor = color;

        float additionalWidth = screenSizeHelper.getDimension(20);

        upperCaseTextFieldStyle.background.setLeftWidth(upperCaseTextFieldStyle.background.getLeftWidth() + additionalWidth);
        upperCaseTextFieldStyle.background.setRightWidth(upperCaseTextFieldStyle.background.getRightWidth() + additionalWidth);

        return new UpperCaseTextField(text, upperCaseTextFieldStyle);
    }

    /**
     * The pool makes a new button only when it has none free. A reused button is set up again by
     * initialize, so it must be given back through returnOnlineGameButton when no longer shown.
     */
    public OnlineGameButton createOnlineGameButton(OnlineGame onlineGame, boolean isSideCloseButton,
                                                   OnlineGameButton.OnlineGameButtonListener listener) {
        createOnlineGameButtonPool();
        return onlineGameButtonPool.obtain().initialize(onlineGame, isSideCloseButton, listener);
    }

    /**
     * Builds the pool if needed, so a return before any create still works.
     */
    public void returnOnlineGameButton(OnlineGameButton onlineGameButton) {
        createOnlineGameButtonPool();
        onlineGameButtonPool.free(onlineGameButton);
    }

    private void createOnlineGameButtonPool() {
        if (onlineGameButtonPool == null) {
            onlineGameButtonPool = new Pool<OnlineGameButton>() {
                @Override
                protected OnlineGameButton newObject() {
                    return new OnlineGameButton(ComponentFactory.this, coreFacade.getProfileImageLoader(),
                            screenSizeHelper, coreFacade.getDictionary());
                }
            };
        }
    }

    /**
     * Unlike online game buttons, friend buttons are handed out without initialization, and the
     * caller must set them up.
     */
    public FriendButton createFacebookFriendButton() {
        createFacebookFriendButtonPool();
        return facebookFriendButtonPool.obtain();
    }

    public void returnFacebookFriendButton(FriendButton friendButton) {
        createFacebookFriendButtonPool();
        facebookFriendButtonPool.free(friendButton);
    }

    private void createFacebookFriendButtonPool() {
        if (facebookFriendButtonPool == null) {
            facebookFriendButtonPool = new Pool<FriendButton>() {
                @Override
                protected FriendButton newObject() {
                    return new FriendButton(ComponentFactory.this, coreFacade.getProfileImageLoader(), screenSizeHelper);
                }
            };
        }
    }

    /**
     * The nine-patch uses lineSize.x for the left and right splits, lineSize.y for the top, and 0
     * for the bottom, each cut to an int. For example, 3.7 becomes 3.
     */
    public Image createSolidLine() {
        Vector2 lineSize = screenSizeHelper.getLineSize();
        return new Image(new NinePatch(atlas.findRegion("line_solid"), (int) lineSize.x, (int) lineSize.x, (int) lineSize.y, 0));
    }

    public Drawable createOnlineLoginBarBackgroundDrawable() {
        return new TextureRegionDrawable(atlas.findRegion("on_line_top_background"));
    }

    public OnlineLoginBar createOnlineLoginBar() {
        return new OnlineLoginBar(dictionary.get("button_logout"), coreFacade);
    }

    /**
     * The dash length passed on is the region width minus twice its height, so a 40 by 4 region
     * gives 32.
     */
    public Image createResizeableDashedLine(int align) {
        TextureRegion textureRegion = atlas.findRegion("line_dashed_single_dash");
        float width = textureRegion.getRegionWidth();
        float height = textureRegion.getRegionHeight();
        return new Image(new DashedLineDrawable(textureRegion, width - 2 * height, align));
    }

    /**
     * The label text is the dictionary entry in upper case. The icon cell is padded by a scaled 20
     * units on every side.
     */
    public Actor createClosedGamesButton() {
        ImageTextButtonStyle style = new ImageTextButtonStyle(null, null, null, fontSmall);
        style.imageUp = new TextureRegionDrawable(atlas.findRegion("on_line_cancelled_games_icon"));
        style.fontColor = Colors.black;
        ImageTextButton closedGamesButton = new ImageTextButton(dictionary.get("button_removedGames").toUpperCase(), style);
        closedGamesButton.getImageCell().pad(screenSizeHelper.getDimension(20));
        return closedGamesButton;
    }

    /**
     * Picks one of two lazily built styles by availability. Both use scales of 1, so pressing does
     * not resize the text. The locked style adds a lock icon with right padding and grey text.
     */
    public OnlineCategoryButton createOnlineCategoryButton(CategoryVO category) {
        OnlineCategoryButtonStyle style;
        if (category.isAvailable()) {
            if (onlineCategoryButtonAvailableStyle == null) {
                onlineCategoryButtonAvailableStyle = new OnlineCategoryButtonStyle(createFrequentTextureDrawable("on_line_menu_highlight"),
                        createFrequentTextureDrawable("on_line_menu_highlight_down"), null,
                        fontSmall, 1f, 1f, null);
                onlineCategoryButtonAvailableStyle.fontColor = Colors.black;
                onlineCategoryButtonAvailableStyle.labelPadLeft = screenSizeHelper.getDimension(30);
                onlineCategoryButtonAvailableStyle.labelAlign = Align.left;
            }
            style = onlineCategoryButtonAvailableStyle;
        } else {
            if (onlineCategoryButtonNotAvailableStyle == null) {
                onlineCategoryButtonNotAvailableStyle = new OnlineCategoryButtonStyle(
                        createFrequentTextureDrawable("on_line_locked_category_higlight"),
                        createFrequentTextureDrawable("on_line_locked_category_higlight_down"), null,
                        fontSmall, 1f, 1f, createFrequentTextureDrawable("on_line_category_lock_icon"));
                onlineCategoryButtonNotAvailableStyle.fontColor = Colors.grey;
                onlineCategoryButtonNotAvailableStyle.labelPadLeft = screenSizeHelper.getDimension(30);
                onlineCategoryButtonNotAvailableStyle.iconPaddingRight = screenSizeHelper.getDimension(20);
                onlineCategoryButtonNotAvailableStyle.labelAlign = Align.left;
            }
            style = onlineCategoryButtonNotAvailableStyle;
        }
        return new OnlineCategoryButton(category, style);
    }

    /**
     * Every phrase button shares this style, with left-aligned black text padded by a scaled 30
     * units and no resize on press.
     */
    public OnlinePhraseButton createOnlinePhraseButton(PhraseVO phrase) {
        if (onlinePhraseButtonStyle == null) {
            onlinePhraseButtonStyle = new ResizeTextButtonStyle(
                    createFrequentTextureDrawable("phrase_highlight"), createFrequentTextureDrawable("phrase_highlight_down"), null,
                    fontSmall, 1f, 1f);
            onlinePhraseButtonStyle.fontColor = Colors.black;
            onlinePhraseButtonStyle.labelPadLeft = screenSizeHelper.getDimension(30);
            onlinePhraseButtonStyle.labelAlign = Align.left;
        }
        return new OnlinePhraseButton(phrase, onlinePhraseButtonStyle);
    }

    /**
     * The preloader receives this factory.
     */
    public Preloader createPreloader() {
        return new Preloader(this);
    }

    /**
     * Releases the atlas and all three fonts, which the caller passed in but this factory owns.
     * After this, the cached regions, styles and any widgets built here refer to released
     * textures, so none of them should be drawn again.
     */
    @Override
    public void dispose() {
        atlas.dispose();
        fontWritten.dispose();
        fontBig.dispose();
        fontSmall.dispose();
    }

    public PopUpFactory getPopUpFactory() {
        return popUpFactory;
    }

}
