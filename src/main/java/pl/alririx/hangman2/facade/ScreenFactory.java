/*
 * Builds each view screen of the game on request, handing every one the shared core facade and the
 * component factory taken from it, and optionally reusing one instance per screen type. Each
 * create method follows the same shape. It takes the cached instance if caching is on and one
 * exists; otherwise it constructs a new one and caches it when caching is on. It then pushes the
 * caller's arguments in through reset or showInitializeMessage and returns the result as a plain
 * Screen. Because that push happens on both paths, a reused screen shows the new state rather than
 * the last one. dispose releases the component factory the screens were built with.
 */
package pl.alririx.hangman2.facade;

import pl.alririx.hangman2.model.CategoryVO;
import pl.alririx.hangman2.model.SinglePlayerState;
import pl.alririx.hangman2.model.TwoPlayersGame;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.model.online.SocialFriend;
import pl.alririx.hangman2.view.screen.CategorySelectionScreen;
import pl.alririx.hangman2.view.screen.ClosedOnlineGamesScreen;
import pl.alririx.hangman2.view.screen.CreditsScreen;
import pl.alririx.hangman2.view.screen.FriendSelectionScreen;
import pl.alririx.hangman2.view.screen.MainMenuScreen;
import pl.alririx.hangman2.view.screen.OnlineCategorySelectionScreen;
import pl.alririx.hangman2.view.screen.OnlineGameScreen;
import pl.alririx.hangman2.view.screen.OnlineMenuScreen;
import pl.alririx.hangman2.view.screen.OnlinePhraseSelectionScreen;
import pl.alririx.hangman2.view.screen.OnlineWritePhraseScreen;
import pl.alririx.hangman2.view.screen.OptionsScreen;
import pl.alririx.hangman2.view.screen.Screen;
import pl.alririx.hangman2.view.screen.SinglePlayerGameScreen;
import pl.alririx.hangman2.view.screen.TwoPlayersGameScreen;
import pl.alririx.hangman2.view.screen.TwoPlayersPhraseSelectionScreen;
import pl.alririx.hangman2.view.screen.TwoPlayersSelectionScreen;

public class ScreenFactory {

	/**
	 * Passed to the constructor of every screen built here, and also the source of
	 * componentFactory.
	 */
	private final CoreFacade coreFacade;
	
	/**
	 * Obtained once in the constructor, so every screen built here shares this one component
	 * factory, and dispose releases it.
	 */
	private final ComponentFactory componentFactory;
	
	/**
	 * This and the screen fields below stay null until a create method runs with cacheScreens
	 * true; each holds at most one instance of its type.
	 */
	private CreditsScreen creditsScreen;
	
	private MainMenuScreen mainMenuScreen;
	
	private CategorySelectionScreen categorySelectionScreen;
	
	private SinglePlayerGameScreen singlePlayerGameScreen;
	
	private TwoPlayersSelectionScreen twoPlayersSelectionScreen;
	
	private TwoPlayersPhraseSelectionScreen twoPlayersPhraseSelectionScreen;
	
	private TwoPlayersGameScreen twoPlayersGameScreen;
	
	private OnlineMenuScreen onlineMenuScreen;
	
	private ClosedOnlineGamesScreen closedOnlineGamesScreen;
	
	private OnlineGameScreen onlineGameScreen;
	
	private FriendSelectionScreen friendSelectionScreen;
	
	private OnlineCategorySelectionScreen onlineCategorySelectionScreen;
	
	private OnlinePhraseSelectionScreen onlinePhraseSelectionScreen;

	private OnlineWritePhraseScreen onlineWritePhraseScreen;
	
	private OptionsScreen optionsScreen;
	
	/**
	 * Switches reuse of screens on or off. It starts false and this class never assigns it, so
	 * every create call constructs a fresh screen and the cache fields remain null.
	 */
	private boolean cacheScreens = false;
	
	public ScreenFactory(CoreFacade coreFacade) {
		this.coreFacade = coreFacade;
		// Read right after coreFacade is stored, so the facade passed in must already be able to
		// supply its component factory when this constructor runs.
		componentFactory = coreFacade.getComponentFactory();
	}
	
	public Screen createMainMenuScreen(boolean numActiveGamesUpToDate, String initializeMessageTitle, String initializeMessage) {
		MainMenuScreen screen;
		// The cache is used only when caching is enabled and a main menu was built before;
		// otherwise a new one is made.
		if (cacheScreens && mainMenuScreen != null) {
			screen = mainMenuScreen;
		}
		else {
			screen = new MainMenuScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				mainMenuScreen = screen;
			}
		}
		// Applied to new and reused instances alike, so a cached main menu does not keep the
		// previous visit's state; numActiveGamesUpToDate is passed straight through.
		screen.reset(numActiveGamesUpToDate);
		// Called after reset on every path, so the title and message reach the screen whether it
		// is new or reused.
		screen.showInitializeMessage(initializeMessageTitle, initializeMessage);
		return screen;
	}
	
	/**
	 * No reset follows here, so a reused category selection screen is returned exactly as it was
	 * left.
	 */
	public Screen createCategorySelectionScreen() {
		CategorySelectionScreen screen;
		if (cacheScreens && categorySelectionScreen != null) {
			screen = categorySelectionScreen;
		}
		else {
			screen = new CategorySelectionScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				categorySelectionScreen = screen;
			}
		}
		return screen;
	}
	
	public Screen createSinglePlayerGameScreen(SinglePlayerState singlePlayerState) {
		SinglePlayerGameScreen screen;
		if (cacheScreens && singlePlayerGameScreen != null) {
			screen = singlePlayerGameScreen;
		}
		else {
			screen = new SinglePlayerGameScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				singlePlayerGameScreen = screen;
			}
		}
		// The given single-player state replaces whatever game a reused screen was showing.
		screen.reset(singlePlayerState);
		return screen;
	}
	
	public Screen createTwoPlayersSelectionScreen() {
		TwoPlayersSelectionScreen screen;
		if (cacheScreens && twoPlayersSelectionScreen != null) {
			screen = twoPlayersSelectionScreen;
		}
		else {
			screen = new TwoPlayersSelectionScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				twoPlayersSelectionScreen = screen;
			}
		}
		// Called without arguments on every path, so even a reused selection screen is reset
		// before it is shown again.
		screen.reset();
		return screen;
	}
	
	public Screen createTwoPlayersPhraseSelectionScreen(TwoPlayersGame twoPlayersGame) {
		TwoPlayersPhraseSelectionScreen screen;
		if (cacheScreens && twoPlayersPhraseSelectionScreen != null) {
			screen = twoPlayersPhraseSelectionScreen;
		}
		else {
			screen = new TwoPlayersPhraseSelectionScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				twoPlayersPhraseSelectionScreen = screen;
			}
		}
		// Binds the screen to the two-player game whose phrase is being chosen.
		screen.reset(twoPlayersGame);
		return screen;
	}
	
	public Screen createTwoPlayersGameScreen(TwoPlayersGame twoPlayersGame, String categoryTitle) {
		TwoPlayersGameScreen screen;
		if (cacheScreens && twoPlayersGameScreen != null) {
			screen = twoPlayersGameScreen;
		}
		else {
			screen = new TwoPlayersGameScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				twoPlayersGameScreen = screen;
			}
		}
		// Both the game and its category title are pushed in on every call, new instance or
		// cached.
		screen.reset(twoPlayersGame, categoryTitle);
		return screen;
	}
	
	public Screen createOnlineMenuScreen(String initializeMessageTitle, String initializeMessage) {
		OnlineMenuScreen screen;
		if (cacheScreens && onlineMenuScreen != null) {
			screen = onlineMenuScreen;
		}
		else {
			screen = new OnlineMenuScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				onlineMenuScreen = screen;
			}
		}
		// Only the initialize message is set here; unlike the main menu there is no reset call, so
		// any other state of a reused online menu carries over.
		screen.showInitializeMessage(initializeMessageTitle, initializeMessage);
		return screen;
	}
	
	/**
	 * Like the credits, options and friend selection screens, this one is returned without any
	 * reset or argument.
	 */
	public Screen createClosedOnlineGamesScreen() {
		ClosedOnlineGamesScreen screen;
		if (cacheScreens && closedOnlineGamesScreen != null) {
			screen = closedOnlineGamesScreen;
		}
		else {
			screen = new ClosedOnlineGamesScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				closedOnlineGamesScreen = screen;
			}
		}
		return screen;
	}
	
	public Screen createOnlineGameScreen(OnlineGame onlineGame) {
		OnlineGameScreen screen;
		if (cacheScreens && onlineGameScreen != null) {
			screen = onlineGameScreen;
		}
		else {
			screen = new OnlineGameScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				onlineGameScreen = screen;
			}
		}
		// Rebinds the screen, new or reused, to the online game passed in.
		screen.reset(onlineGame);
		return screen;
	}
	
	public Screen createFriendSelectionScreen() {
		FriendSelectionScreen screen;
		if (cacheScreens && friendSelectionScreen != null) {
			screen = friendSelectionScreen;
		}
		else {
			screen = new FriendSelectionScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				friendSelectionScreen = screen;
			}
		}
		return screen;
	}

	public Screen createOnlineCategorySelectionScreen(int nextGameNumber, SocialFriend opponent) {
		OnlineCategorySelectionScreen screen;
		if (cacheScreens && onlineCategorySelectionScreen != null) {
			screen = onlineCategorySelectionScreen;
		}
		else {
			screen = new OnlineCategorySelectionScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				onlineCategorySelectionScreen = screen;
			}
		}
		// The game number and opponent reach the screen only through this reset, on both the new
		// and the cached path.
		screen.reset(nextGameNumber, opponent);
		return screen;
	}
	
	public Screen createOnlinePhraseSelectionScreen(int nextGameNumber, SocialFriend opponent, CategoryVO category) {
		OnlinePhraseSelectionScreen screen;
		if (cacheScreens && onlinePhraseSelectionScreen != null) {
			screen = onlinePhraseSelectionScreen;
		}
		else {
			screen = new OnlinePhraseSelectionScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				onlinePhraseSelectionScreen = screen;
			}
		}
		// Adds the category chosen on the previous screen to the same game number and opponent.
		screen.reset(nextGameNumber, opponent, category);
		return screen;
	}
	
	public Screen createCreditsScreen() {
		CreditsScreen screen;
		if (cacheScreens && creditsScreen != null) {
			screen = creditsScreen;
		}
		else {
			screen = new CreditsScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				creditsScreen = screen;
			}
		}
		return screen;
	}
	
	public Screen createOptionsScreen() {
		OptionsScreen screen;
		if (cacheScreens && optionsScreen != null) {
			screen = optionsScreen;
		}
		else {
			screen = new OptionsScreen(componentFactory, coreFacade);
			if (cacheScreens) {
				optionsScreen = screen;
			}
		}
		return screen;
	}
	
	public Screen createOnlineWritePhraseScreen(int nextGameNumber, SocialFriend opponent) {
		OnlineWritePhraseScreen screen;
		if (cacheScreens && onlineWritePhraseScreen != null) {
			screen = onlineWritePhraseScreen;
		}
		else {
			// Unlike every other screen here, this one is built from the core facade alone,
			// without the shared component factory.
			screen = new OnlineWritePhraseScreen(coreFacade);
			if (cacheScreens) {
				onlineWritePhraseScreen = screen;
			}
		}
		screen.reset(nextGameNumber, opponent);
		return screen;
	}
	
	public void dispose() {
		// Releases only the shared component factory; the screens built or cached by this class
		// are not disposed by this call.
		componentFactory.dispose();
	}
	
}
