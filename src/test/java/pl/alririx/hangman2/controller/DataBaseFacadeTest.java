/*
 * Checks DataBaseFacade on a new GameStorage's database. It covers random category draws: the
 * result must be available, must differ from the last draw unless it is the only choice, and must
 * spread over all choices. It also covers unlocks driven by the total won-game count in
 * localStorage. The categories map is read again after each win count is set, so availability and
 * unlock progress follow the stored count.
 */
package pl.alririx.hangman2.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pl.alririx.hangman2.model.CategoryVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Category choice and unlocks on the app's hangman.db: Animales, Comida, Países and Profesiones
 * are open from the start, Deportes opens at 20 wins, En casa at 50.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseFacadeTest {

    @Test
    public void randomCategoryIsAnAvailableOneOtherThanTheLast() {
        DataBaseFacade dataBase = new GameStorage().dataBase;
        // With one available category selected, it is returned every time, even though it was also
        // the previous draw.
        assertEquals(4, dataBase.getRandomCategory(Arrays.asList(4)).getId());
        assertEquals("a single category comes again", 4, dataBase.getRandomCategory(Arrays.asList(4)).getId());
        // Category 5 is still locked, so 4 is the only candidate.
        assertEquals("the last one and a locked one", 4, dataBase.getRandomCategory(Arrays.asList(4, 5)).getId());

        int last = 4;
        int[] drawn = new int[7];
        List<Integer> selected = Arrays.asList(1, 2, 3, 5, 6);
        // With no wins, categories 5 and 6 are locked and only 1–3 can come up. None may repeat
        // the previous draw, and each must come up more than 20 times in 150 draws. The first
        // previous value is 4, which is not selected, so the first draw is unrestricted.
        for (int i = 0; i < 150; i++) {
            int id = dataBase.getRandomCategory(selected).getId();
            assertTrue("locked: " + id, id <= 3);
            assertNotEquals(last, id);
            // Counts by category id, so the array has room for ids 1 to 6.
            drawn[last = id]++;
        }
        for (int id = 1; id <= 3; id++) {
            assertTrue("category " + id + " drawn " + drawn[id] + " times", drawn[id] > 20);
        }
    }

    @Test
    public void winsUnlockCategoriesAtTheirThresholds() {
        GameStorage storage = new GameStorage();
        DataBaseFacade dataBase = storage.dataBase;
        Map<Integer, CategoryVO> categories = dataBase.getCategories();
        assertEquals("[true, true, true, true, false, false]", available(categories));
        assertNull(dataBase.getUnlockedCategory());

        storage.localStorage.setWonAllGames(19);
        assertEquals("[true, true, true, true, false, false]", available(categories));
        // At 19 of the 20 wins needed, progress is 19/20 = 0.95.
        assertEquals(0.95f, categories.get(5).getUnlockProgress(), 1e-4);
        assertNull(dataBase.getUnlockedCategory());

        storage.localStorage.setWonAllGames(20);
        assertEquals("[true, true, true, true, true, false]", available(categories));
        assertEquals("Deportes", dataBase.getUnlockedCategory().getName());

        storage.localStorage.setWonAllGames(35);
        // Progress counts from the previous threshold: (35 − 20) / (50 − 20) = 0.5.
        assertEquals(0.5f, categories.get(6).getUnlockProgress(), 1e-4);
        assertNull(dataBase.getUnlockedCategory());

        storage.localStorage.setWonAllGames(80);
        assertEquals("[true, true, true, true, true, true]", available(categories));
        // Setting 80 wins stores only 50, the last threshold.
        assertEquals("the count stops at the last threshold", 50, storage.localStorage.getWonAllGames());
        assertEquals("En casa", dataBase.getUnlockedCategory().getName());
    }

    private static String available(Map<Integer, CategoryVO> categories) {
        Boolean[] available = new Boolean[categories.size()];
        for (CategoryVO category : categories.values()) {
            // Assumes ids run from 1 to the number of categories; any other id would fall outside
            // the array.
            available[category.getId() - 1] = category.isAvailable();
        }
        return Arrays.toString(available);
    }
}
