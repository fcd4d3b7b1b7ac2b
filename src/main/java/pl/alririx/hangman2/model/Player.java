package pl.alririx.hangman2.model;

/**
 * Player Entity class
 */
public class Player {
    private PlayerNumber playerNum;
    private String name;
    private int score;
    private int numRounds;

    /**
     * @param playerNum First or Second PlayerNumber enum
     * @param name      Player name
     * @param score     Player score
     * @param numRounds Number of played Rounds
     */
    public Player(PlayerNumber playerNum, String name, int score, int numRounds) {
        this.playerNum = playerNum;
        this.name = name;
        this.score = score;
        this.numRounds = numRounds;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    /**
     * Adds win for player
     */
    public void addWin() {
        // A win raises both score and numRounds, so score counts wins and numRounds counts all
        // rounds.
        score++;
        numRounds++;
    }

    /**
     * Adds loss for player
     */
    public void addLose() {
        // A loss counts a round without changing the score.
        numRounds++;
    }

    public int getNumRounds() {
        return numRounds;
    }

    public PlayerNumber getPlayerNum() {
        return playerNum;
    }

    /**
     * Player number enum
     */
    public enum PlayerNumber {
        FIRST, SECOND
    }
}
