/*
 * Central screen switcher: each method asks the ScreenFactory for a screen built from the given
 * game state and hands it to the gateway as the current screen. The manager holds no state besides
 * these two collaborators, so callers decide the order in which screens follow each other.
 * Overloads without message arguments pass null for both the title and the message.
 */
package pl.alririx.hangman2.controller;

import pl.alririx.hangman2.HangmanGame;
import pl.alririx.hangman2.facade.ScreenFactory;
import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.SinglePlayerState;
import pl.alririx.hangman2.model.TwoPlayersGame;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.model.online.SocialFriend;

public class ScreenManager {

	/**
	 * Receives every screen built here; setScreen is the only call made on it.
	 */
	private final HangmanGame.ScreenContainerGateway gateway;
	private final ScreenFactory screenFactory;

	public ScreenManager(HangmanGame.ScreenContainerGateway gateway,
			ScreenFactory screenFactory) {
		this.gateway = gateway;
		this.screenFactory = screenFactory;
	}

	/**
	 * Title and message go to the factory unchanged, letting the main menu open with a message to
	 * show.
	 */
	public void setMainMenuScreen(boolean numActiveGamesUpToDate, String initializeMessageTitle, String initializeMessage) {
		gateway.setScreen(screenFactory.createMainMenuScreen(numActiveGamesUpToDate, initializeMessageTitle, initializeMessage));
	}

	public void setMainMenuScreen(boolean numActiveGamesUpToDate) {
		gateway.setScreen(screenFactory.createMainMenuScreen(numActiveGamesUpToDate, null, null));
	}

	public void setCategorySelectionScreen() {
		gateway.setScreen(screenFactory.createCategorySelectionScreen());
	}

	public void startSinglePlayerGame(SinglePlayerState singlePlayerState) {
		gateway.setScreen(screenFactory
				.createSinglePlayerGameScreen(singlePlayerState));
	}

	public void setTwoPlayersSelectionScreen() {
		gateway.setScreen(screenFactory.createTwoPlayersSelectionScreen());
	}

	public void setTwoPlayersPhraseSelectionScreen(TwoPlayersGame twoPlayersGame) {
		gateway.setScreen(screenFactory
				.createTwoPlayersPhraseSelectionScreen(twoPlayersGame));
	}
	
	/**
	 * The history string is passed straight through to the new two-player game screen together
	 * with the game.
	 */
	public void setTwoPlayersGameScreen(TwoPlayersGame twoPlayersGame, String history) {
		gateway.setScreen(screenFactory
				.createTwoPlayersGameScreen(twoPlayersGame, history));
	}

	public void setOnlineMenuScreen(String initializeMessageTitle, String initializeMessage) {
		gateway.setScreen(screenFactory.createOnlineMenuScreen(initializeMessageTitle, initializeMessage));
	}

	public void setOnlineMenuScreen() {
		gateway.setScreen(screenFactory.createOnlineMenuScreen(null, null));
	}
	
	public void setClosedOnlineGamesScreen() {
		gateway.setScreen(screenFactory.createClosedOnlineGamesScreen());
	}

	public void setOnlineGameScreen(OnlineGame onlineGame) {
		gateway.setScreen(screenFactory.createOnlineGameScreen(onlineGame));
	}

	public void setFriendSelectionScreen() {
		gateway.setScreen(screenFactory.createFriendSelectionScreen());
	}
	
	/**
	 * The same gameId and socialFriend pair is taken by the online category, phrase and
	 * write-phrase screens; the phrase screen also takes the chosen CategoryVO.
	 */
	public void setOnlineCategorySelectionScreen(int gameId, SocialFriend socialFriend) {
		gateway.setScreen(screenFactory.createOnlineCategorySelectionScreen(gameId, socialFriend));
	}

	public void setOnlinePhraseSelectionScreen(int gameId, SocialFriend socialFriend, CategoryVO categoryVO) {
		gateway.setScreen(screenFactory.createOnlinePhraseSelectionScreen(gameId, socialFriend, categoryVO));
	}

	public void setOnlineWritePhraseScreen(int gameId, SocialFriend socialFriend) {
		gateway.setScreen(screenFactory.createOnlineWritePhraseScreen(gameId, socialFriend));
	}
	
	public void setCreditsScreen() {
		gateway.setScreen(screenFactory.createCreditsScreen());
	}

	public void setOptionsScreen() {
		gateway.setScreen(screenFactory.createOptionsScreen());
	}
	
	/**
	 * Disposes only the factory; the gateway and any screen it holds are not disposed here.
	 */
	public void dispose() {
		screenFactory.dispose();
	}

}
