/*
 * Summary of one online match: the opponent's identity, the game state, a closed flag, score
 * tallies and round counters. Most fields are fixed by the constructor. Only the player round
 * count, the score and the closed flag change afterwards, through addPlayerRound, addScore,
 * closeGame and reopenGame, plus the linked SocialFriend set through setOpponent. compareTo looks
 * at state alone, so sorting a list puts WAITING_FOR_PHRASE games first, then ACTIVE games, then
 * the rest.
 */
package pl.alririx.hangman2.model.online;

public class OnlineGame implements Comparable<OnlineGame> {

    private int id;
    private int opponentId;
    private String opponentFacebookId;
    private final String opponentPlayId;
    private String opponentFacebookName;
    private OnlineGameState state;
    private boolean closed;
    private int score;
    private int opponentScore;
    private int playerRounds;
    private int opponentRounds;
    private final int numRounds;
    private int roundId;
    private final int randomState;
    private SocialFriend opponent;

    public OnlineGame(int id, int opponentId, String opponentFacebookId, String opponentPlayId, String opponentFacebookName, OnlineGameState state, boolean closed, int score, int opponentScore, int playerRounds, int opponentRounds, int numRounds, int roundId, int randomState) {
        this.id = id;
        this.opponentId = opponentId;
        this.opponentFacebookId = opponentFacebookId;
        this.opponentPlayId = opponentPlayId;
        this.opponentFacebookName = opponentFacebookName;
        this.state = state;
        this.closed = closed;
        this.score = score;
        this.opponentScore = opponentScore;
        this.playerRounds = playerRounds;
        this.opponentRounds = opponentRounds;
        this.numRounds = numRounds;
        this.roundId = roundId;
        this.randomState = randomState;
    }

    public int getId() {
        return id;
    }

    public int getOpponentId() {
        return opponentId;
    }

    public String getOpponentFacebookId() {
        return opponentFacebookId;
    }

    public String getOpponentPlayId() {
        return opponentPlayId;
    }

    public OnlineGameState getState() {
        return state;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * A closed game is never active, whatever its state, and WAITING_FOR_OPPONENT never counts as
     * active.
     */
    public boolean isActive() {
        return !isClosed() && (state == OnlineGameState.ACTIVE || state == OnlineGameState.WAITING_FOR_PHRASE);
    }

    public int getScore() {
        return score;
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    /**
     * True when at least one of the two opponent identifier strings is non-null and non-empty; the
     * numeric opponentId is not consulted, so a game with only that id returns false.
     */
    public boolean hasOpponentId() {
        return (opponentFacebookId != null && opponentFacebookId.length() > 0) || (opponentPlayId != null && opponentPlayId.length() > 0);
    }

    /**
     * Prefers the linked SocialFriend's name once setOpponent has stored a non-null friend;
     * otherwise it falls back to the constructor's name, which may itself be null.
     */
    public String getOpponentName() {
        return opponent == null ? opponentFacebookName : opponent.getName();
    }

    public int getNumRounds() {
        return numRounds;
    }

    public int getRoundId() {
        return roundId;
    }

    public int getPlayerRounds() {
        return playerRounds;
    }

    public int getOpponentRounds() {
        return opponentRounds;
    }

    public void addPlayerRound() {
        this.playerRounds++;
    }

    public void addScore() {
        this.score++;
    }

    @Override
    public String toString() {
        return "OnlineGame{" +
                "id=" + id +
                ", opponentId=" + opponentId +
                ", opponentName=" + opponentFacebookName +
                ", state=" + state +
                '}';
    }

    @Override
    public int compareTo(OnlineGame another) {
        // Ranks WAITING_FOR_PHRASE before ACTIVE before any other state, and returns 0 when the
        // states are equal. Example: this ACTIVE against another in WAITING_FOR_PHRASE fails the
        // first test, matches the second and returns 1, so this game sorts after the other. Two
        // games that are both WAITING_FOR_OPPONENT return 0 and keep their relative order in a
        // stable sort.
        int result = 0;

        if(state != another.getState()) {
            if (state == OnlineGameState.WAITING_FOR_PHRASE) {
                result = -1;
            } else if (another.getState() == OnlineGameState.WAITING_FOR_PHRASE) {
                result = 1;
            } else if (state == OnlineGameState.ACTIVE) {
                result = -1;
            } else if (another.getState() == OnlineGameState.ACTIVE) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Any nonzero randomState, positive or negative, marks the game as random.
     */
    public boolean isGameRandom() {
        return randomState != 0;
    }

    public int getRandomState() {
        return randomState;
    }

    public void setOpponent(SocialFriend opponent) {
        this.opponent = opponent;
    }

    public SocialFriend getOpponent() {
        return opponent;
    }

    /**
     * isActive reads this flag, so closing a game makes it inactive without touching state, and
     * reopenGame undoes that.
     */
    public void closeGame() {
        this.closed = true;
    }

    public void reopenGame() {
        this.closed = false;
    }
}
