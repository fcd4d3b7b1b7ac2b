/*
 * Friend entry from a social service, identified by up to two id strings and a display name, with
 * mutable activity data. setActiveData stores a user id and a game id and recomputes state from
 * them, so state is PLAYING only while both ids are positive. A new friend starts as LOGGED with
 * both ids at zero. OnlineGame can link one as its opponent and then shows this name.
 */
package pl.alririx.hangman2.model.online;

public class SocialFriend {

    private final String facebookId;
    private final String playId;
    private final String name;

    private String googlePlayImageUrl;
    private int userId = 0;
    private int gameId = 0;
    private State state = State.LOGGED;

    public SocialFriend(String facebookId, String playId, String name) {
        this.facebookId = facebookId;
        this.playId = playId;
        this.name = name;
    }

    public void setActiveData(ActiveFriend activeFriend) {
        setActiveData(activeFriend.getUserId(), activeFriend.getGameId());
    }

    public void setActiveData(int userId, int gameId) {
        this.userId = userId;
        this.gameId = gameId;
        // Both ids must be positive: userId 12 with gameId 0 gives LOGGED, as does any negative
        // id.
        if (this.userId > 0 && gameId > 0) {
            state = State.PLAYING;
        } else {
            state = State.LOGGED;
        }
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getPlayId() {
        return playId;
    }

    public String getName() {
        return name;
    }

    public int getUserId() {
        return userId;
    }

    public int getGameId() {
        return gameId;
    }

    public State getState() {
        return state;
    }

    /**
     * Same rule as OnlineGame.hasOpponentId: at least one identifier is non-null and non-empty.
     */
    public boolean hasId() {
        return (facebookId != null && facebookId.length() > 0) || (playId != null && playId.length() > 0);
    }

    public void setGooglePlayImageUrl(String googlePlayImageUrl) {
        this.googlePlayImageUrl = googlePlayImageUrl;
    }

    public String getGooglePlayImageUrl() {
        return googlePlayImageUrl;
    }

    @Override
    public String toString() {
        return String.format("%s (facebookId: %s, playId: %s)", name, facebookId, playId);
    }

    public enum State {
        LOGGED,
        PLAYING
    }
}
