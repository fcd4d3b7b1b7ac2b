/*
 * Read-only snapshot of one online game: the opponent's identifiers and name, the game state, a
 * closed flag and a random marker, plus one OnlineRound for the player and one for the opponent.
 * Everything comes through the constructor, and no method changes a field afterwards. Unlike
 * OnlineGame, it has no score or round counters and no isActive or ordering.
 */
package pl.alririx.hangman2.model.online;

public class OnlineGameDetails {

    private int id;
    private int opponentId;
    private String opponentFacebookId;
    private final String opponentPlayId;
    private String opponentFacebookName;
    private OnlineGameState state;
    private boolean closed;
    private final int randomState;
    private final OnlineRound round;
    private final OnlineRound opponentRound;

    /**
     * randomState comes before closed in this parameter list, whereas OnlineGame's constructor
     * takes closed early and randomState last, so positional calls must follow this order.
     */
    public OnlineGameDetails(int id, int opponentId, String opponentFacebookId, String opponentPlayId, String opponentFacebookName, OnlineGameState state, int randomState, boolean closed, OnlineRound round, OnlineRound opponentRound) {
        this.id = id;
        this.opponentId = opponentId;
        this.opponentFacebookId = opponentFacebookId;
        this.opponentPlayId = opponentPlayId;
        this.opponentFacebookName = opponentFacebookName;
        this.state = state;
        this.randomState = randomState;
        this.closed = closed;
        this.round = round;
        this.opponentRound = opponentRound;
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

    public String getOpponentFacebookName() {
        return opponentFacebookName;
    }

    public OnlineGameState getState() {
        return state;
    }

    public OnlineRound getRound() {
        return round;
    }

    public OnlineRound getOpponentRound() {
        return opponentRound;
    }

    public int getRandomState() {
        return randomState;
    }

    public boolean isGameRandom() {
        return randomState != 0;
    }

    /**
     * Same test as OnlineGame.hasOpponentId: true if either identifier string is non-empty,
     * ignoring the numeric opponentId.
     */
    public boolean hasOpponentId() {
        return (opponentFacebookId != null && opponentFacebookId.length() > 0) || (opponentPlayId != null && opponentPlayId.length() > 0);
    }

    @Override
    public String toString() {
        // Prints every field except randomState; the rounds print through OnlineRound's toString,
        // which is Object's default because OnlineRound declares none, and a null round prints as
        // null.
        return "OnlineGameDetails{" +
                "id=" + id +
                ", opponentId=" + opponentId +
                ", opponentFacebookId='" + opponentFacebookId + '\'' +
                ", opponentPlayId='" + opponentPlayId + '\'' +
                ", opponentFacebookName='" + opponentFacebookName + '\'' +
                ", state=" + state +
                ", closed=" + closed +
                ", round=" + round +
                ", opponentRound=" + opponentRound +
                '}';
    }
}
