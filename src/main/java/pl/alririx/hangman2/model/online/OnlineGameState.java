/*
 * Online game states; OnlineGame.compareTo sorts WAITING_FOR_PHRASE first, ACTIVE second,
 * WAITING_FOR_OPPONENT last.
 */
package pl.alririx.hangman2.model.online;

public enum OnlineGameState {

    ACTIVE,
    WAITING_FOR_PHRASE,
    WAITING_FOR_OPPONENT
    ;
}
