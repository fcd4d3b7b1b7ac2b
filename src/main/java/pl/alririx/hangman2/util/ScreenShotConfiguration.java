/*
 * Holds settings changed through setters: a categories-tip flag, a login name and a single-player
 * phrase, which stay false or null until set. It also keeps the callback, given at construction,
 * that rewrites opponent names.
 */
package pl.alririx.hangman2.util;

public class ScreenShotConfiguration {
	private boolean showCategoriesTip;
	private final OpponentNameChanger opponentNameChanger;
	private String loginName;
	private String singlePlayerPhrase;

	public ScreenShotConfiguration(OpponentNameChanger opponentNameChanger) {
		this.opponentNameChanger = opponentNameChanger;
	}

	public boolean isShowCategoriesTip() {
		return showCategoriesTip;
	}

	public void setShowCategoriesTip(boolean showCategoriesTip) {
		this.showCategoriesTip = showCategoriesTip;
	}

	/**
	 * Passes the name to the callback given at construction; if that callback is null, this throws
	 * NullPointerException.
	 */
	public String changeOpponentName(String opponentName) {
		return opponentNameChanger.changeName(opponentName);
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getSinglePlayerPhrase() {
		return singlePlayerPhrase;
	}

	public void setSinglePlayerPhrase(String singlePlayerPhrase) {
		this.singlePlayerPhrase = singlePlayerPhrase;
	}

	public interface OpponentNameChanger {
		public String changeName(String name);
	}
}
