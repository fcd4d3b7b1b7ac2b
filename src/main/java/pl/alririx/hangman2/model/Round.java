/*
 * Plays one hangman phrase at a time. setPhrase builds a Phrase and resets every counter; after
 * that, selectLetter, useLightBulb and useBomb act only while the state is RUNNING, and
 * checkGameState moves it to LOST or WON. Each action appends to a history string: a plain letter
 * for a choice, "[x" for the light bulb and "(...)" for bomb letters. setHistory replays such a
 * string through the same private methods. Before the first setPhrase the state is null, so
 * selections and hints do nothing.
 */
package pl.alririx.hangman2.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import pl.alririx.hangman2.util.GameHelper;

/**
 * Manages current Hangman Phrase
 */
public class Round {
    private boolean bombAvailable;
    private String history;
    private boolean lightBulbAvailable;
    private int maxErrors;
    private int numErrors;
    private Phrase phrase;
    private State state;

    private final GameHelper gameHelper;
    private final List<Character> availableLetters;
    private final HashMap<Character, char[]> specialCharacters;
    /**
     * The most wrong letters one bomb reveals; setHistory also uses it as the length of a bomb
     * group that has no closing bracket.
     */
    private int numBombLetters;

    private final Random random;
    private ArrayList<Character> usedLetters;
    private ArrayList<Character> wrongLetters;
    private ArrayList<Character> correctLetters;

    /**
     * Constructor for Round class
     *
     * @param availableLetters  Letters that can be selected by user
     * @param specialCharacters Special characters that can replace letters to find
     * @param numBombLetters    Number of letters removed by Bomb hint
     */
    public Round(GameHelper gameHelper, Character[] availableLetters, HashMap<Character, char[]>
            specialCharacters, int numBombLetters) {
        this.gameHelper = gameHelper;
        this.availableLetters = new ArrayList<>(Arrays.asList(availableLetters));
        this.specialCharacters = specialCharacters;
        this.numBombLetters = numBombLetters;
        random = new Random();
        usedLetters = new ArrayList<>();
        wrongLetters = new ArrayList<>();
        correctLetters = new ArrayList<>();
    }

    /**
     * Clear state and set new phrase to round
     *
     * @param maxErrors         maxErrors allowed
     * @param phrase            Phrase to set
     * @param revealFirstLetter if randomly selected Phrase should reveal first letter
     */
    public void setPhrase(int maxErrors, String phrase, boolean revealFirstLetter) {
        this.maxErrors = maxErrors;
        // The Phrase decides which characters start hidden, using this round's letters and its
        // special-character table.
        this.phrase = new Phrase(phrase, availableLetters, specialCharacters, revealFirstLetter);
        numErrors = 0;
        usedLetters.clear();
        wrongLetters.clear();
        correctLetters.clear();
        lightBulbAvailable = true;
        bombAvailable = true;
        history = "";
        state = State.RUNNING;
    }

    /**
     * Letter selected
     *
     * @param letter selected letter
     */
    public void selectLetter(Character letter) {
        selectLetter(letter, true);
    }

    private void selectLetter(Character letter, boolean saveHistory) {
        // A letter already used is ignored, so a repeat neither costs an error nor enters the
        // history.
        if (state == State.RUNNING && !usedLetters.contains(letter)) {
            if (phrase.selectLetter(letter)) {
                correctLetters.add(letter);
            } else {
                wrongLetters.add(letter);
                numErrors++;
            }
            usedLetters.add(letter);
            // The state is rechecked after every counted pick, and the history append comes after
            // it, so a winning or losing letter is still recorded.
            checkGameState();
            if (saveHistory) {
                history += letter.toString();
            }
        }
    }

    /**
     * Check if game is over
     */
    private void checkGameState() {
        // The error limit is tested first, so reaching maxErrors ends the round as LOST; for
        // example, with maxErrors 5 the fifth miss loses.
        if (numErrors >= maxErrors) {
            state = State.LOST;
        } else if (phrase.isPhraseFound()) {
            state = State.WON;
        }
    }

    /**
     * Light bulb hint used
     */
    public void useLightBulb() {
        if (state == State.RUNNING && lightBulbAvailable) {
            // getRandomLetterToFind draws from the letters and special characters still hidden,
            // and returns 'a' when none are left.
            useLightBulb(phrase.getRandomLetterToFind());
        }
    }

    private void useLightBulb(Character letter) {
        if (state == State.RUNNING && lightBulbAvailable) {
            // The letter goes through normal selection without a history entry, so it lands in
            // usedLetters like a pick; the bulb is spent even if this pick ends the round.
            selectLetter(letter, false);
            history += "[" + letter;
            lightBulbAvailable = false;
        }
    }

    /**
     * Bomb hint used
     */
    public void useBomb() {
        if (state == State.RUNNING && bombAvailable) {
            int numAvailableLetters = availableLetters.size();
            ArrayList<Character> wrongLettersToFind = new ArrayList<>();
            // Draws numBombLetters distinct wrong letters left, or all of them when fewer are left.
            int numWrongLetters = 0;
            for (Character letter : availableLetters) {
                if (isWrongLetterLeft(letter)) {
                    numWrongLetters++;
                }
            }
            // The loop stops only once that many distinct letters are drawn, which is reachable
            // because numWrongLetters counted them first; numBombLetters 3 with two wrong letters
            // left draws exactly those two.
            while (wrongLettersToFind.size() < Math.min(numBombLetters, numWrongLetters)) {
                Character letter = availableLetters.get(random.nextInt(numAvailableLetters));
                if (!wrongLettersToFind.contains(letter) && isWrongLetterLeft(letter)) {
                    wrongLettersToFind.add(letter);
                }
            }
            // With no wrong letters left the list is empty, yet the bomb is still spent and "()"
            // is written to history.
            useBomb(wrongLettersToFind);
        }
    }

    /**
     * An unused letter that is not in the phrase. A first letter revealed from the start is in the
     * phrase although it is not to find.
     */
    private boolean isWrongLetterLeft(Character letter) {
        return !usedLetters.contains(letter) && !phrase.isLetterToFind(letter) && phrase.getCorrectPhrase().indexOf(letter) < 0;
    }

    private void useBomb(ArrayList<Character> letters) {
        if (state == State.RUNNING && bombAvailable) {
            history += "(";
            for (int i = 0, n = letters.size(); i < n; i++) {
                Character letter = letters.get(i);
                // Letters are rechecked here because setHistory passes raw characters; they go to
                // wrongLetters without raising numErrors or entering usedLetters.
                if (!usedLetters.contains(letter) && !phrase.isLetterToFind(letter)) {
                    wrongLetters.add(letter);
                    history += letter.toString();
                }
            }
            history += ")";
            bombAvailable = false;
        }
    }

    /**
     * Sets given history to Phrase
     *
     * @param history string with selected letters and hints
     */
    public void setHistory(String history) {
        // Expects setPhrase to have run first: replayed actions append to the current history,
        // which only setPhrase empties.
        for (int i = 0, n = history.length(); i < n; i++) {
            Character character = history.charAt(i);
            if (character == '[') {
                // A '[' takes the next character as the light-bulb letter; a '[' at the very end
                // is skipped.
                if (++i < n) {
                    useLightBulb(history.charAt(i));
                }
            } else if (character == '(') {
                int k = i + 1;
                int endIndex = history.indexOf(')');
                if (endIndex == -1) {
                    // Without ')', the next numBombLetters characters form the group, clipped at
                    // the string end: "ab(xy" with numBombLetters 3 gives endIndex 6, clipped to
                    // 5, so the bomb gets x and y and i moves past the end.
                    endIndex = numBombLetters + i + 1;
                    i = endIndex - 1;
                    if (endIndex > n) {
                        endIndex = n;
                    }
                } else {
                    i = endIndex;
                }
                if (bombAvailable) {
                    ArrayList<Character> letters = new ArrayList<>();
                    while (k < endIndex) {
                        letters.add(history.charAt(k));
                        k++;
                    }
                    useBomb(letters);
                }
            } else if (availableLetters.contains(character)) {
                selectLetter(character);
            }
        }
        // The original string and the rebuilt history are handed to the game helper for
        // comparison.
        gameHelper.checkHistoriesEqual(history, getHistory());
    }

    public ArrayList<Character> getFoundPhrase() {
        return phrase.getFoundPhrase();
    }

    public String getCorrectPhrase() {
        return phrase.getCorrectPhrase();
    }

    public int getNumErrors() {
        return numErrors;
    }

    public ArrayList<Character> getUsedLetters() {
        return usedLetters;
    }

    public ArrayList<Character> getWrongLetters() {
        return wrongLetters;
    }

    public ArrayList<Character> getCorrectLetters() {
        return correctLetters;
    }

    public boolean isLightBulbAvailable() {
        return lightBulbAvailable;
    }

    public boolean isBombAvailable() {
        return bombAvailable;
    }

    public String getHistory() {
        return history;
    }

    /**
     * Enum representing state
     */
    public enum State {
        RUNNING, LOST, WON
    }

    public State getState() {
        return state;
    }
}
