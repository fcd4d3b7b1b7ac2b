package pl.alririx.hangman2.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two scratch lists are reused on every call, so one instance must not run checkHistoriesEqual
 * concurrently.
 */
public class GameHelper {
	private final List<Character> allAvailableLetters;
	private final int numBombLetters;
	private final ArrayList<Character> keyboardLetters;
	private final ArrayList<Character> letters1;
	private final ArrayList<Character> letters2;

	public GameHelper(GameConfiguration gameConfiguration) {
		allAvailableLetters = gameConfiguration.getAllAvailableLetters();
		numBombLetters = gameConfiguration.getNumBombLetters();
		// A copy of the keyboard letters. Only these chars count as guessed letters in a history.
		keyboardLetters = new ArrayList<Character>(Arrays.asList(gameConfiguration.getLetters()));
		letters1 = new ArrayList<Character>();
		letters2 = new ArrayList<Character>();
	}

	/**
	 * Compares two strings with game history.
	 * History syntax
	 *
	 * [a-z] - letter
	 * [ - lightbulb used
	 * ( - bomb used
	 * ) - end of bomb letters
	 *
	 * @param history1 First string to compare
	 * @param history2 Second string to compare
	 * @return True if all letters from history2 are also in history1, bomb and lightbulb are the same as in first history.
	 * 			Also the number of uncovered letters in history1 is the same as in history2
	 */
	public boolean checkHistoriesEqual(String history1, String history2) {
		letters1.clear();
		Character letter;
		Character lightBulb1 = '\0';
		String bomb1 = "";
		// For example, "ab(cd)" and "ba(dc)" compare equal. They have the same letter set and no
		// lightbulb, and their bomb letters match regardless of order.
		for (int i = 0, n = history1.length(); i < n; i++) {
			letter = history1.charAt(i);
			if (keyboardLetters.contains(letter) && !letters1.contains(letter)) {
				letters1.add(letter);
			} else if (letter.equals('[')) {
				// A '[' at the very end records no lightbulb. Otherwise the next char becomes the
				// lightbulb value and is skipped, so it never counts as a letter.
				if (i + 1 < n) {
					lightBulb1 = history1.charAt(i + 1);
					i++;
				}
			} else if (letter.equals('(')) {
				// The ')' search starts at the beginning of the whole history. Without a ')', the
				// bomb takes the next numBombLetters chars, cut short at the end of the string.
				int bombEndIndex = history1.indexOf(')');
				if (bombEndIndex > -1) {
					bomb1 = history1.substring(i + 1, bombEndIndex);
					i = bombEndIndex;
				} else {
					bombEndIndex = Math.min(n, numBombLetters + i + 1);
					bomb1 = history1.substring(i + 1, bombEndIndex);
					i = bombEndIndex - 1;
				}
			}
		}
		letters2.clear();
		Character lightBulb2 = '\0';
		String bomb2 = "";
		for (int i = 0, n = history2.length(); i < n; i++) {
			letter = history2.charAt(i);
			if (keyboardLetters.contains(letter)) {
				// Any letter missing from history1 ends the check at once. Repeated letters are
				// counted once.
				if (!letters1.contains(letter)) {
					return false;
				} else if (!letters2.contains(letter)) {
					letters2.add(letter);
				}
			} else if (letter.equals('[')) {
				if (i + 1 < n) {
					lightBulb2 = history2.charAt(i + 1);
					i++;
				}
			} else if (letter.equals('(')) {
				int bombEndIndex = history2.indexOf(')');
				if (bombEndIndex > -1) {
					bomb2 = history2.substring(i + 1, bombEndIndex);
					i = bombEndIndex;
				} else {
					bombEndIndex = Math.min(n, numBombLetters + i + 1);
					bomb2 = history2.substring(i + 1, bombEndIndex);
					i = bombEndIndex - 1;
				}
			}
		}
		// Together with the subset check above, equal sizes mean both histories hold the same set
		// of letters.
		if (letters1.size() != letters2.size())
			return false;
		if (!lightBulb1.equals(lightBulb2))
			return false;
		// Bomb strings compare as sets of chars: they need the same length, and every char of
		// bomb1 must appear in bomb2.
		if (bomb1.length() != bomb2.length())
			return false;
		for (int i = 0, n = bomb1.length(); i < n; i++) {
			if (bomb2.indexOf(bomb1.charAt(i)) == -1)
				return false;
		}
		return true;
	}

	/**
	 * Checks whether given phrase contains at least one letter or special character configured in given GameConfiguration.
	 *
	 * @param phrase Phrase to check.
	 * @return True if phrase contains at least one allowed character.
	 */
	public boolean checkPhrase(String phrase) {
		// Null or empty input is rejected before lowercasing, which would fail on null.
		if (phrase == null || phrase.length() == 0)
			return false;
		// Lowercasing lets uppercase input match the lowercase configured letters.
		final String s = phrase.toLowerCase();
		for (Character c : allAvailableLetters) {
			if (s.indexOf(c) >= 0)
				return true;
		}
		return false;
	}
}
