/*
 * Holds the fixed settings of a game: values passed in by the caller, constants set here, and
 * alphabet data read from a configuration bundle. The constructor parses the bundle's
 * keyboardColumns, letters and specialCharacters entries once, and no field is reassigned
 * afterwards. The getters return the stored objects themselves. allAvailableLetters joins the
 * keyboard letters and every special character listed in the JSON.
 */
package pl.alririx.hangman2.util;

import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameConfiguration {
	private final int numBombLetters;
	private final int maxErrors;
	private final int databaseVersion;
	private final int showRateButtonAtLaunchCount;
	private final int numDrawnPhrases;
	private final Integer[] categoriesUnlocks;
	private final int keyboardColumns;

	private final Character[] letters;
	private final List<Character> allAvailableLetters;
	private final HashMap<Character, char[]> specialCharacters;

	public GameConfiguration(int numBombLetters, int maxErrors, int databaseVersion, I18NBundle configurationBundle) {
		this.numBombLetters = numBombLetters;
		this.maxErrors = maxErrors;
		this.databaseVersion = databaseVersion;
		showRateButtonAtLaunchCount = 4;
		numDrawnPhrases = 10;
		// Twenty ascending thresholds: the first four are zero, and the rest rise from 20 up to
		// 1055.
		categoriesUnlocks = new Integer[] {
				0,
				0,
				0,
				0,
				20,
				50,
				90,
				140,
				195,
				255,
				320,
				390,
				465,
				545,
				630,
				715,
				800,
				885,
				970,
				1055,
		};
		// Integer.parseInt throws NumberFormatException when the bundle value is not a plain
		// integer, and that stops construction.
		this.keyboardColumns = Integer.parseInt(configurationBundle.get("keyboardColumns"));
		// Lowercased first, so a letters value of "AbC" yields 'a', 'b', 'c'. Repeated characters
		// stay as separate entries.
		final String lettersString = configurationBundle.get("letters").toLowerCase();
		final int lettersLength = lettersString.length();
		final Character[] localLetters = new Character[lettersLength];
		allAvailableLetters = new ArrayList<Character>();
		for (int i = 0; i < lettersLength; i++) {
			final Character letter = lettersString.charAt(i);
			localLetters[i] = letter;
			allAvailableLetters.add(letter);
		}
		letters = localLetters;
		specialCharacters = new HashMap<Character, char[]>();
		final String specialCharactersString = configurationBundle.get("specialCharacters");
		final JsonReader jsonReader = new JsonReader();
		final JsonValue root = jsonReader.parse(specialCharactersString);
		// Each member of the JSON object maps the first character of its name to the characters in
		// its value. Those characters are also appended to allAvailableLetters after the keyboard
		// letters. A repeated first character replaces the earlier map entry.
		for (JsonValue jsonValue : root) {
			final char[] chars = jsonValue.asCharArray();
			specialCharacters.put(jsonValue.name.charAt(0), chars);
			for (char aChar : chars)
				allAvailableLetters.add(aChar);
		}
	}

	public Character[] getLetters() {
		return letters;
	}

	public int getNumBombLetters() {
		return numBombLetters;
	}

	public int getNumDrawnPhrases() {
		return numDrawnPhrases;
	}

	public Integer[] getCategoriesUnlocks() {
		return categoriesUnlocks;
	}

	public HashMap<Character, char[]> getSpecialCharacters() {
		return specialCharacters;
	}

	public int getShowRateButtonAtLaunchCount() {
		return showRateButtonAtLaunchCount;
	}

	public int getMaxErrors() {
		return maxErrors;
	}

	public List<Character> getAllAvailableLetters() {
		return allAvailableLetters;
	}

	public int getDatabaseVersion() {
		return databaseVersion;
	}

	public int getKeyboardColumns() {
		return keyboardColumns;
	}
}
