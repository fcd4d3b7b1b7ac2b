/*
 * Immutable value pairing a friend's two identifier strings with a user id and game id;
 * SocialFriend.setActiveData(ActiveFriend) copies only the two ints and uses them to decide
 * whether that friend is PLAYING.
 */
package pl.alririx.hangman2.model.online;

public class ActiveFriend {

    private final String facebookId;
    private final String playId;
    private final int userId;
    private final int gameId;

    public ActiveFriend(String facebookId, String playId, int userId, int gameId) {
        this.facebookId = facebookId;
        this.playId = playId;
        this.userId = userId;
        this.gameId = gameId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getPlayId() {
        return playId;
    }

    public int getUserId() {
        return userId;
    }

    public int getGameId() {
        return gameId;
    }
}
