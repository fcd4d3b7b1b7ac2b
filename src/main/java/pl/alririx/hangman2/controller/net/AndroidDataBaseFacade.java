/*
 * Opens a packaged SQLite phrase database through SQLiteAssetHelper, caches the category list, and
 * serves random unused phrases per category. Each phrase handed out is stamped with a used_date so
 * that later draws skip it. initialize must run before any other method, because it opens the
 * database handle they all query. The category maps are built on the first initialize and kept
 * across later ones. clearPhrases resets older used phrases to unused while keeping the most
 * recent ones marked.
 */
package pl.alririx.hangman2.controller.net;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.Gdx;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.alririx.hangman2.controller.DataBaseFacade;
import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.PhraseVO;
import pl.alririx.hangman2.util.GameConfiguration;

public class AndroidDataBaseFacade extends DataBaseFacade {

    private static final String CATEGORIES = "categories";
    private static final String PHRASES = "phrases";

    /**
     * Writable handle opened in initialize. It is null until then, and every query goes through
     * it.
     */
    private SQLiteDatabase dataBase;

    private SQLiteAssetHelper dataBaseAssetHelper;

    private final Context context;


    public AndroidDataBaseFacade(Context context) {
        this.context = context;
    }

    @Override
    public void initialize(LocalStorageFacade localStorageFacade, GameConfiguration gameConfiguration) {
        super.initialize(localStorageFacade, gameConfiguration);
        // databaseVersion is handed to the asset helper, which decides from it whether the
        // installed copy of hangman.db must be upgraded. A helper from an earlier call is closed.
        if (dataBaseAssetHelper != null) {
            dataBaseAssetHelper.close();
        }
        dataBaseAssetHelper = new SQLiteAssetHelper(context, DATABASE_NAME, null, databaseVersion);
        dataBase = dataBaseAssetHelper.getWritableDatabase();

        // Categories are read only on the first call. A later initialize reopens the database but
        // reuses the cached maps.
        if (categories == null) {
            categories = new LinkedHashMap<Integer, CategoryVO>();
            deletePhraseCountPerCategory = new HashMap<Integer, Integer>();
            maxRememberedPhrasesPerCategory = new HashMap<Integer, Integer>();
            // Rows come sorted by _id and the LinkedHashMap keeps that order, so allCategoryIds
            // lists categories by ascending id.
            Cursor cursor = dataBase.query(CATEGORIES, new String[] {"_id", "category", "num_phrases"}, null, null, null, null, "_id");
            cursor.moveToFirst();
            CategoryVO categoryVO;
            while (!cursor.isAfterLast()) {
                categoryVO = new CategoryVO(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
                categories.put(categoryVO.getId(), categoryVO);
                deletePhraseCountPerCategory.put(categoryVO.getId(), -1);
                // Example: a category with 50 phrases and a difference of 10 gets 40. clearPhrases
                // uses this value as the OFFSET that decides how many recent used phrases stay
                // marked.
                maxRememberedPhrasesPerCategory.put(categoryVO.getId(), categoryVO.getNumPhrases() - maxRememberedPhrasesDifference);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Rebuilt on every call from the cached map keys.
        allCategoryIds = new ArrayList<Integer>(categories.keySet());
    }

    @Override
    public String getRandomPhrase(int categoryId) {
        String phraseStr = "";
        try {
            // used_date=0 marks a phrase never drawn or already reset. ORDER BY RANDOM() with
            // limit 1 picks one of them at random.
            Cursor cursor = dataBase.query(PHRASES, new String[] {"_id", "phrase"}, "category_id=" + categoryId + " AND used_date=0", null, null, null, "RANDOM()", "1");
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            phraseStr = cursor.getString(1);
            cursor.close();

            // Stamping the phrase keeps it out of later draws until clearPhrases resets it.
            dataBase.execSQL("UPDATE " + PHRASES + " SET used_date=current_timestamp WHERE _id=" + id);
            checkPhrases(categoryId, 1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On SQLException this is still the empty string set above.
        return phraseStr;
    }

    @Override
    public List<PhraseVO> getRandomPhrases(int categoryId, int numDrawnPhrases) {
        // Counts below 1, including zero and negatives, are raised to 1, so at least one row is
        // requested.
        if(numDrawnPhrases < 1){
            numDrawnPhrases = 1;
        }
        List<PhraseVO> phrases = new ArrayList<PhraseVO>(numDrawnPhrases);
        try {
            // Yields at most numDrawnPhrases rows, and fewer when the category has fewer unused
            // phrases left.
            Cursor cursor = dataBase.query(PHRASES, new String[] {"_id", "phrase"}, "category_id=" + categoryId + " AND used_date=0", null, null, null, "RANDOM()", String.valueOf(numDrawnPhrases));
            int id;
            PhraseVO phrase;
            String phraseIds = "";
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
                phrase = new PhraseVO(id, cursor.getString(1));
                phrases.add(phrase);
                // Builds a list such as "3,7,12,". The trailing comma is cut off below before the
                // list goes into the IN clause.
                phraseIds += id + ",";
                cursor.moveToNext();
            }
            cursor.close();
            if (phraseIds.length() > 1)
                phraseIds = phraseIds.substring(0, phraseIds.length() - 1);
            dataBase.execSQL("UPDATE " + PHRASES + " SET used_date=current_timestamp WHERE _id IN(" + phraseIds + ")");
            // Passes the requested count, not the number of rows actually read.
            checkPhrases(categoryId, numDrawnPhrases);
        } catch (SQLException  e) {
            e.printStackTrace();
        }
        return phrases;
    }

    @Override
    public Map<Integer, PhraseVO> getPhrases(String[] phrasesIdsArray) {
        // Ids are bound as query arguments. Ids with no matching row are simply absent from the
        // returned map, which is keyed by phrase id.
        int numPhrases = phrasesIdsArray.length;
        Map<Integer, PhraseVO> phrases = new HashMap<Integer, PhraseVO>(numPhrases);
        try {
            // One bound parameter per requested id
            String phraseIds = "";
            for (String phraseId : phrasesIdsArray) {
                phraseIds += "?,";
            }
            // Drops the last comma. Three ids give "?,?,?".
            phraseIds = phraseIds.substring(0, phraseIds.length() - 1);
            Cursor cursor = dataBase.query(PHRASES, new String[] {"_id", "phrase"}, "_id IN(" + phraseIds + ")", phrasesIdsArray, null, null, null, null);
            int id;
            PhraseVO phrase;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
                phrase = new PhraseVO(id, cursor.getString(1));
                phrases.put(id, phrase);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return phrases;
    }


    @Override
    public void markPhraseAsUsed(int categoryId, int phraseId) {
        try {
            dataBase.execSQL("UPDATE " + PHRASES + " SET used_date=current_timestamp WHERE _id=" + phraseId);
            checkPhrases(categoryId, 1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void clearPhrases(int categoryId) {
        try {
            // The subquery takes the used_date at position OFFSET in newest-first order. That row
            // and every older used phrase are reset to 0. Example: with 40 remembered and 45 used,
            // the 41st newest and older ones are cleared, leaving the 40 newest marked. If too few
            // phrases are used, the subquery yields NULL and nothing matches.
            dataBase.execSQL("UPDATE " + PHRASES + " SET used_date=0 WHERE used_date!=0 AND category_id=" + categoryId + " AND used_date<=(SELECT used_date FROM " + PHRASES + " WHERE used_date>0 AND category_id=" + categoryId + " ORDER BY used_date DESC LIMIT 1 OFFSET " + maxRememberedPhrasesPerCategory.get(categoryId) + ")");

            // The remaining unused count is only logged.
            Cursor cursor = dataBase.query(PHRASES, new String[] {"count(*)"}, "category_id=" + categoryId + " AND used_date=0", null, null, null, null);
            cursor.moveToFirst();
            int numPhrases = cursor.getInt(0);
            cursor.close();

            Gdx.app.log("AndroidDataBaseFacade", "clearPhrases(), numPhrases: " + numPhrases);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getVersion() {
        return databaseVersion;
    }
}
