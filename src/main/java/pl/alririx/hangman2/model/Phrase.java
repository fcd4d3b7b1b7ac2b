package pl.alririx.hangman2.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Entity class representing phrase
 */
public class Phrase {

    private final String phraseString;
    private final HashMap<Character, char[]> specialCharacters;
    private final Random random;
    private boolean phraseFound;
    private final ArrayList<Character> lettersToFind;
    private final ArrayList<Character> specialCharactersToFind;
    private final ArrayList<Character> foundPhrase;
    private final String loweredPhrase;

    /**
     * Constructor method setting up phrase properties
     *
     * @param phraseString      Phrase String
     * @param availableLetters  Letters that can be used in given game version
     * @param specialCharacters Special characters that can substitute current letters in Phrase
     * @param revealFirstLetter If displayed phrase should reveal first letter
     */
    public Phrase(String phraseString, List<Character> availableLetters,
                  HashMap<Character, char[]> specialCharacters, boolean revealFirstLetter) {
        this.phraseString = phraseString;
        this.specialCharacters = specialCharacters;
        this.random = new Random();
        this.phraseFound = false;

        lettersToFind = new ArrayList<>();
        specialCharactersToFind = new ArrayList<>();
        foundPhrase = new ArrayList<>();
        loweredPhrase = this.phraseString.toLowerCase();

        int n = loweredPhrase.length();
        for (int i = 0; i < n; i++) {
            Character character = loweredPhrase.charAt(i);
            boolean isAvailableLetter = availableLetters.contains(character);
            Character correspondingSpecialCharacter = getCorrespondingSpecialCharacter(character);
            // A character is shown from the start in two cases: it is the first one and
            // revealFirstLetter is set, or it is neither a selectable letter nor a substitute for
            // one.
            if ((i == 0 && revealFirstLetter) || (!isAvailableLetter && correspondingSpecialCharacter == null)) {
                foundPhrase.add(character);
            } else {
                // '\0' marks a hidden slot, and selectLetter only fills slots that still hold it.
                foundPhrase.add('\0');
                if (isAvailableLetter) {
                    // Each letter is stored once, so a repeated letter is revealed by a single
                    // guess. In "moon", 'o' is listed once.
                    if (!lettersToFind.contains(character)) {
                        lettersToFind.add(character);
                    }
                } else {
                    // Substitute characters are tracked by their key, so guessing the key reveals
                    // every variant of it at once.
                    if (!specialCharactersToFind.contains(correspondingSpecialCharacter)) {
                        specialCharactersToFind.add(correspondingSpecialCharacter);
                    }
                }
            }
        }
    }

    /**
     * Returns special character associated with given character, <code>null</code> if there is no substitute
     *
     * @param character Character to be analyzed
     * @return the corresponding special character
     */
    private Character getCorrespondingSpecialCharacter(Character character) {
        // Returns the key of the first matching array. If a character appears under several keys,
        // HashMap iteration order decides which key wins.
        for (Map.Entry<Character, char[]> characterEntry : specialCharacters.entrySet()) {
            for (char aChar : characterEntry.getValue()) {
                if (character.equals(aChar)) {
                    return characterEntry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Selects new letter, marks it to reveal or as bad one
     *
     * @param letter letter selected
     * @return <code>true</code> if correct <code>false</code> if not
     */
    public boolean selectLetter(Character letter) {
        boolean found = false;
        if (isLetterToFind(letter)) {
            found = true;
            lettersToFind.remove(letter);
            int n = foundPhrase.size();
            for (int i = 0; i < n; i++) {
                Character phraseLetter = loweredPhrase.charAt(i);
                // Only hidden slots are filled, so a first letter that was revealed at
                // construction is left as is.
                if (foundPhrase.get(i) == '\0' && letter.equals(phraseLetter)) {
                    foundPhrase.set(i, phraseLetter);
                }
            }
        }
        // This is not an else branch. A key that is also a plain letter still to find reveals both
        // itself and its substitutes in the same call.
        if (specialCharactersToFind.contains(letter)) {
            specialCharactersToFind.remove(letter);
            int n = foundPhrase.size();
            for (int i = 0; i < n; i++) {
                Character phraseLetter = loweredPhrase.charAt(i);
                char[] specialCharactersForLetter = specialCharacters.get(letter);
                for (char specialCharacter : specialCharactersForLetter) {
                    if (phraseLetter.equals(specialCharacter)) {
                        found = true;
                        foundPhrase.set(i, phraseLetter);
                    }
                }
            }
        }
        // Found means both lists are empty, so this is only recomputed on a guess. A phrase with
        // nothing to find reads as not found until the first selectLetter call.
        phraseFound = lettersToFind.size() == 0 && specialCharactersToFind.size() == 0;
        return found;
    }

    /**
     * Returns a random letter to find
     *
     * @return A random letter to find, letter 'a' if no letters left to find
     */
    public Character getRandomLetterToFind() {
        Character character;
        if (lettersToFind.size() <= 0 && specialCharactersToFind.size() <= 0) {
            character = 'a';
        } else {
            // Draws uniformly over both lists as one range. With 3 letters and 2 keys, indexes 0
            // to 2 pick letters, and 3 and 4 pick the first and second key.
            int letterId = random.nextInt(lettersToFind.size() + specialCharactersToFind.size());
            character = letterId < lettersToFind.size() ?
                    lettersToFind.get(letterId) :
                    specialCharactersToFind.get(letterId - lettersToFind.size());
        }
        return character;
    }

    /**
     * Check if letter is in phrase and needs to be revealed
     *
     * @param letter letter
     * @return <code>true</code> is letter is to find <code>false</code> otherwise
     */
    public boolean isLetterToFind(Character letter) {
        return lettersToFind.contains(letter) || specialCharactersToFind.contains(letter);
    }

    /**
     * @return <code>true</code> if phrase found <code>false</code> otherwise
     */
    public boolean isPhraseFound() {
        return phraseFound;
    }

    /**
     * @return array of revealed characters
     */
    public ArrayList<Character> getFoundPhrase() {
        // Returns the internal list itself, so later guesses change what the caller holds.
        return foundPhrase;
    }

    public String getCorrectPhrase() {
        return loweredPhrase;
    }
}
