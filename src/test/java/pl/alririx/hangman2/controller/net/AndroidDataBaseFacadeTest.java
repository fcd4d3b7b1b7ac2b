package pl.alririx.hangman2.controller.net;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.alririx.hangman2.controller.GameStorage;
import pl.alririx.hangman2.model.PhraseVO;

import static org.junit.Assert.assertEquals;

/**
 * Phrase recycling on the app's hangman.db, in Deportes (42 phrases, so the newest 12 stamps are
 * kept when old ones are freed).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidDataBaseFacadeTest {

    private SQLiteDatabase stored;

    private int count(String where) {
        Cursor cursor = stored.rawQuery("SELECT count(*) FROM phrases WHERE category_id=5 AND " + where, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void drawnPhrasesAreStampedAndOnlyTheNewestStampsOutliveAClear() {
        AndroidDataBaseFacade dataBase = new GameStorage().dataBase;
        stored = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("hangman.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Twenty phrases were drawn long ago, one a second.
        for (int second = 1; second <= 20; second++) {
            stored.execSQL("UPDATE phrases SET used_date=? WHERE _id=(SELECT min(_id) FROM phrases WHERE category_id=5 AND used_date=0)",
                    new Object[]{String.format("2000-01-01 00:00:%02d", second)});
        }

        // The first draw clears at once: of 21 stamps the 12 newest stay.
        dataBase.getRandomPhrase(5);
        assertEquals(30, count("used_date=0"));
        assertEquals(11, count("used_date LIKE '2000%'"));

        // Ten more, all unused ones, and no clear before more than ten were drawn.
        List<PhraseVO> phrases = dataBase.getRandomPhrases(5, 10);
        Set<String> ids = new HashSet<String>();
        for (PhraseVO phrase : phrases) {
            ids.add(String.valueOf(phrase.getId()));
        }
        assertEquals(10, ids.size());
        assertEquals(20, count("used_date=0"));
        assertEquals(10, count("used_date!=0 AND used_date NOT LIKE '2000%' AND _id IN (" + String.join(",", ids) + ")"));

        // The eleventh clears again: the 12 drawn now stay stamped, the old ones are free.
        dataBase.getRandomPhrase(5);
        assertEquals(30, count("used_date=0"));
        assertEquals(0, count("used_date LIKE '2000%'"));
    }
}
