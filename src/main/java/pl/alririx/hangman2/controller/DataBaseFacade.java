/*
 * Abstract base for the phrase database: subclasses supply the version, phrase queries, marking
 * used phrases and clearing a category, while this class holds the category map and chooses
 * categories. getRandomCategory draws a category weighted by phrase count and avoids repeating the
 * previous pick. checkPhrases is the shared counter subclasses can call after drawing phrases,
 * deciding when clearPhrases runs. updateAvailableCategories and getUnlockedCategory compare a
 * total win count against the configured unlock thresholds.
 */
package pl.alririx.hangman2.controller;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.PhraseVO;
import pl.alririx.hangman2.util.GameConfiguration;

public abstract class DataBaseFacade {

	protected static final String DATABASE_NAME = "hangman.db";
	protected List<Integer> allCategoryIds;
	protected Map<Integer, CategoryVO> categories;
	protected Map<Integer, Integer> maxRememberedPhrasesPerCategory;
	protected Map<Integer, Integer> deletePhraseCountPerCategory;
	protected LocalStorageFacade localStorageFacade;
	protected GameConfiguration gameConfiguration;
	protected Random random;
	/**
	 * Id of the category last returned by getRandomCategory, or -1 before the first pick; that
	 * category is left out of the next weighted draw.
	 */
	protected int lastCategoryId = -1;
	protected int maxRememberedPhrasesDifference = 30;
	/**
	 * Limit for checkPhrases: once a category's running drawn count would exceed it, that
	 * category's phrases are cleared and the count restarts at 0.
	 */
	protected int deletePhrasesAfterCount = 10;
	protected int databaseVersion;
	/**
	 * Phrases gathered by test, kept between calls so repeats from earlier runs are still
	 * reported.
	 */
	private ArrayList<String> phrases = new ArrayList<String>();

	/**
	 * Must run before getRandomCategory draws among several ids, since it creates the Random;
	 * categories and allCategoryIds are not assigned in this class.
	 */
	public void initialize(LocalStorageFacade localStorageFacade,
			GameConfiguration gameConfiguration) {
		this.localStorageFacade = localStorageFacade;
		this.gameConfiguration = gameConfiguration;
		random = new Random();
		databaseVersion = gameConfiguration.getDatabaseVersion();
	}

	public abstract int getVersion();

	public abstract String getRandomPhrase(int categoryId);

	public abstract List<PhraseVO> getRandomPhrases(int categoryId, int count);

	public abstract Map<Integer, PhraseVO> getPhrases(String phrases[]);

	public abstract void markPhraseAsUsed(int categoryId, int phraseId);

	protected abstract void clearPhrases(int categoryId);

	public Map<Integer, CategoryVO> getCategories() {
		return categories;
	}

	/**
	 * Throws on an empty list because of the get(0) default, and with one id returns that category
	 * even if it is locked or was picked last. Example: ids [1, 2, 3], last pick 2, category 1
	 * with 10 phrases and 3 with 30: the total is 40 and r is drawn from 0..39; subtracting 10
	 * leaves 30, so r 30..39 picks 1 (chance 10/40), otherwise subtracting 30 leaves 0 and 3 is
	 * picked.
	 */
	public CategoryVO getRandomCategory(List<Integer> selectedCategories) {
		int categoryId = selectedCategories.get(0);
		int numSelectedCategories = selectedCategories.size();
		if (numSelectedCategories > 1) {
			// Pick an available category other than the last one, weighted by its number of phrases
			int numSelectedPhrases = 0;
			List<Integer> tempSelectedCategories = new ArrayList<Integer>();
			for (int i = 0; i < numSelectedCategories; i++) {
				CategoryVO categoryVO = categories.get(selectedCategories
						.get(i));
				if (categoryVO.isAvailable() && (lastCategoryId == -1 || categoryVO.getId() != lastCategoryId)) {
					numSelectedPhrases += categoryVO.getNumPhrases();
					tempSelectedCategories.add(categoryVO.getId());
				}
			}
			// With no other available category the default is kept.
			int randomCategoryValue = numSelectedPhrases > 0 ? random.nextInt(numSelectedPhrases) : 0;
			for (int i = 0, n = tempSelectedCategories.size(); i < n; i++) {
				CategoryVO categoryVO = categories.get(tempSelectedCategories
						.get(i));
				// The remaining total after subtracting is the lower bound of this category's
				// slice of 0..total-1, so slices are walked from the top down.
				numSelectedPhrases -= categoryVO.getNumPhrases();
				if (randomCategoryValue >= numSelectedPhrases) {
					categoryId = categoryVO.getId();
					break;
				}
			}
		}
		// Recorded also for the single-id and fallback cases, so the next multi-category draw
		// excludes it.
		lastCategoryId = categoryId;
		return categories.get(categoryId);
	}

	public CategoryVO getRandomCategory() {
		return getRandomCategory(allCategoryIds);
	}

	/**
	 * Adds numDrawnPhrases to the category's counter, which must exist since it is unboxed. A
	 * negative stored counter forces a clear; a sum above deletePhrasesAfterCount also clears and
	 * resets the counter to 0. Example with the limit 10: stored 8 plus 3 drawn gives 11, so the
	 * counter becomes 0 and clearPhrases runs; stored 5 plus 5 gives exactly 10 and is only
	 * stored.
	 */
	protected void checkPhrases(int categoryId, int numDrawnPhrases) {
		int deletePhraseCount = deletePhraseCountPerCategory.get(categoryId);
		boolean needDelete = deletePhraseCount < 0 ? true : false;
		if (deletePhraseCount + numDrawnPhrases > deletePhrasesAfterCount) {
			deletePhraseCountPerCategory.put(categoryId, 0);
			needDelete = true;
		}
		else
			deletePhraseCountPerCategory.put(categoryId, deletePhraseCount + numDrawnPhrases);
		Gdx.app.log("DataBaseFacade", "getRandomPhrase(), needDelete: " + needDelete);
		if (needDelete)
			clearPhrases(categoryId);
	}

	/**
	 * Thresholds are indexed by id - 1, so ids are 1-based, and a category becomes available once
	 * wins reach its threshold. Example: thresholds [0, 5, 12] and 8 wins unlock ids 1 and 2, and
	 * id 3 gets progress (8 - 5) / (12 - 5), about 0.43. Which locked category counts as first
	 * follows the map's iteration order.
	 */
	public void updateAvailableCategories(int wonAllGames) {
		boolean toBeUnlocked = true;
		for (CategoryVO categoryVO : categories.values()) {
			if (wonAllGames >= gameConfiguration.getCategoriesUnlocks()[categoryVO.getId() - 1]) {
				categoryVO.setAvailable(true);
				continue;
			}
			// Only the first locked category shows its unlock progress
			if (toBeUnlocked) {
				int nextUnlock = gameConfiguration.getCategoriesUnlocks()[categoryVO.getId() - 1];
				// Requires the locked category's id to be at least 2, as it reads the previous
				// category's threshold at index id - 2.
				int previousUnlock = gameConfiguration.getCategoriesUnlocks()[categoryVO.getId() - 2];
				categoryVO.setUnlockProgress((float)(wonAllGames - previousUnlock) / (float)(nextUnlock - previousUnlock));
				toBeUnlocked = false;
			}
			categoryVO.setAvailable(false);
		}
	}
	
	/**
	 * Returns the category whose threshold equals the stored wins exactly, so only the win that
	 * reached a threshold yields it; with zero wins or no exact match it returns null.
	 */
	public CategoryVO getUnlockedCategory() {
		int wonAllGames = localStorageFacade.getWonAllGames();
		if (wonAllGames > 0) {
			for (CategoryVO categoryVO : categories.values()) {
				if (wonAllGames == gameConfiguration.getCategoriesUnlocks()[categoryVO.getId() - 1])
					return categoryVO;
			}
		}
		return null;
	}

	public List<Integer> getCategoriesIds() {
		return allCategoryIds;
	}
	
	/**
	 * Draws 10 phrases per category for each of n rounds and logs any phrase already seen, in this
	 * call or an earlier one.
	 */
	public void test() {
		for (CategoryVO category : categories.values()) {
			int n = 1;
			for (int i = 0; i < n; i++) {
				List<PhraseVO> randomPhrases = getRandomPhrases(category.getId(), 10);
				for (PhraseVO randomPhrase : randomPhrases) {
					String phrase = randomPhrase.getPhrase();
					if (phrases.contains(phrase))
						Gdx.app.log("DataBaseFacade", "test()------------------------------------------------------------------category: " + category.getName() + ", size: " + phrases.size() + " phrase: " + phrase);
					else
						phrases.add(phrase);
				}
			}
		}
	}

}
