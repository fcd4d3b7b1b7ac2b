package pl.alririx.hangman2.model;

/**
 * Two players on one device: the active player and the idle player, and the phrase of the current
 * round. Scores and rounds are kept by each Player.
 */
public class TwoPlayersGame {
    private Player activePlayer;
    private Player idlePlayer;
    private String currentPhrase = "";

    /**
     * @param activePlayer Player whose turn it is
     * @param idlePlayer   The other player
     */
    public TwoPlayersGame(Player activePlayer, Player idlePlayer) {
        this.activePlayer = activePlayer;
        this.idlePlayer = idlePlayer;
    }

    public Player getActivePlayer() {
        return activePlayer;
    }

    public Player getIdlePlayer() {
        return idlePlayer;
    }

    public String getCurrentPhrase() {
        return currentPhrase;
    }

    public void setCurrentPhrase(String currentPhrase) {
        this.currentPhrase = currentPhrase;
    }

    /**
     * The idle player becomes the active one and the other way round.
     */
    public void switchPlayers() {
        Player player = activePlayer;
        activePlayer = idlePlayer;
        idlePlayer = player;
    }
}
