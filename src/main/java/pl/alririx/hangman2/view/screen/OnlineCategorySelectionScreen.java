/*
 * Category picker of the online flow, drawn over the base online selection layout with an extra
 * stain. Each showElements rebuilds one full-width button per database category and shows a
 * one-time tip about unlocking categories. An available category opens phrase selection, passing
 * on the game id and social friend. For a positive game id, the choice is first stored against the
 * game and its current round. A locked category shows an info popup, and back returns to the
 * online menu.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Map;

import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.view.component.OnlineCategoryButton;

public class OnlineCategorySelectionScreen extends BaseOnlineSelectionScreen {

	private final Image stain3;

	public OnlineCategorySelectionScreen(ComponentFactory componentFactory, CoreFacade coreFacade) {
		super(Colors.turquoise, componentFactory, coreFacade);

		titleLabel.setText(coreFacade.getDictionary().get("label_chooseCategory").toUpperCase());

		stain3 = componentFactory.createFrequentImage("background/stain3");
		stainContainer.addActor(stain3);
	}

	@Override
	protected void positionStains() {
		super.positionStains();
		// stain3 sits on the bottom edge with 85% of its width inside the right edge.
		stain3.setPosition(getStage().getWidth() - stain3.getPrefWidth() * 0.85f, 0f);
	}

	@Override
	protected void showElements() {
		super.showElements();

		// Clearing prevents a second show from stacking a duplicate set of buttons.
		elementsTable.clear();

		ClickListener categoryClickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				coreFacade.getSoundController().playClick();
				onCategoryClick((OnlineCategoryButton) event.getListenerActor());
			}
		};

		float padding = coreFacade.getScreenSizeHelper().getDimension(20f);
		Map<Integer, CategoryVO> categories = coreFacade.getDataBaseFacade().getCategories();
		// Buttons follow the map's iteration order, one per row. The bottom padding is the scaled
		// form of 20 units.
		for (Map.Entry<Integer, CategoryVO> integerCategoryEntry : categories.entrySet()) {
			CategoryVO categoryVO = integerCategoryEntry.getValue();
			OnlineCategoryButton categoryButton = componentFactory.createOnlineCategoryButton(categoryVO);
			categoryButton.addListener(categoryClickListener);
			elementsTable.add(categoryButton).expandX().fill().padBottom(padding);
			elementsTable.row();
		}

		Settings settings = coreFacade.getLocalStorageFacade().getSettings();
		// The tip is shown once, and its flag is saved so it persists across launches.
		if (!settings.isCategoriesTipShowed()) {
			showPopUp(componentFactory.getPopUpFactory().createUnlockingCategoriesTipPopUp(this, null));
			settings.setCategoriesTipShowed(true);
			coreFacade.getLocalStorageFacade().saveSettings();
		}
	}

	private void onCategoryClick(OnlineCategoryButton categoryButton) {
		if (categoryButton.getCategoryVO().isAvailable()) {
			// Only a positive game id saves the selection; any other value goes straight to the
			// phrase screen.
			if (gameId > 0) {
				coreFacade.getLocalStorageFacade().saveSelectedOnlineCategory(gameId, onlineGameDetails.getRound().getId(), categoryButton.getCategoryVO().getId());
			}
			coreFacade.getScreenManager().setOnlinePhraseSelectionScreen(gameId, socialFriend, categoryButton.getCategoryVO());
		} else {
			showPopUp(componentFactory.getPopUpFactory().createInfoPopUp(
					coreFacade.getDictionary().get("popup_infoCategoryLockedTitle"),
					coreFacade.getDictionary().get("popup_infoCategoryLockedMessage"),
					componentFactory.createFrequentImage("new_category_locked"),
					OnlineCategorySelectionScreen.this, null));
		}
	}

	@Override
	protected void onBack() {
		coreFacade.getScreenManager().setOnlineMenuScreen();
	}
}
