/*
 * Plays the game's short sound effects through libGDX, loading every sound from internal files at
 * construction and releasing them in dispose. Each play method does nothing while sound is
 * disabled. The enabled flag is kept in LocalStorageFacade: preferences are loaded when the
 * controller is built and saved whenever setEnabled changes the value.
 */
package pl.alririx.hangman2.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

import java.util.Random;

public class SoundController implements Disposable {
	
	private boolean enabled = true;
	/**
	 * Index of the click played last; starting at 0 means the very first click is never click1.
	 */
	private int clickId;
	private final int numClicks;
	private final Sound clicks[];
	private final Sound pop;
	private final Sound notification;
	private final Sound won;
	private final Sound lost;
	private final Sound unlock;
	private final LocalStorageFacade localStorageFacade;
	private final Random random;
	
	public SoundController(LocalStorageFacade localStorageFacade) {
		this.localStorageFacade = localStorageFacade;
		// Runs before any sound is loaded, with enabled still at its default of true.
		localStorageFacade.loadSoundPreferences(this);
		numClicks = 4;
		clicks = new Sound[numClicks];
		for (int i = 0; i < numClicks; i++) {
			clicks[i] = Gdx.audio.newSound(Gdx.files.internal("data/sounds/click" + (i + 1) + ".mp3"));
		}
		pop = Gdx.audio.newSound(Gdx.files.internal("data/sounds/pop.mp3"));
		notification = Gdx.audio.newSound(Gdx.files.internal("data/sounds/notification.mp3"));
		won = Gdx.audio.newSound(Gdx.files.internal("data/sounds/won.mp3"));
		lost = Gdx.audio.newSound(Gdx.files.internal("data/sounds/lost.mp3"));
		unlock = Gdx.audio.newSound(Gdx.files.internal("data/sounds/unlock.mp3"));
		random = new Random();
	}
	
	public void playClick() {
		if (enabled) {
			// Never play the same click sound twice in a row
			int clickId = this.clickId;
			// Redraws until the index differs from the previous one, which needs at least two
			// click sounds to end. Example: after index 2, draws of 2 are rejected and the first
			// 0, 1 or 3 is kept.
			while (this.clickId == clickId) {
				clickId = random.nextInt(numClicks);
			}
			this.clickId = clickId;
			clicks[this.clickId].play();
		}
	}
	
	public void playPop() {
		if (enabled)
			pop.play();
	}
	
	public void playNotification() {
		if (enabled)
			notification.play();
	}
	
	public void playWon() {
		if (enabled)
			won.play();
	}
	
	public void playLost() {
		if (enabled)
			lost.play();
	}
	
	public void playUnlock() {
		if (enabled)
			unlock.play();
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		Gdx.app.log("SoundController", "setEnabled(), enabled: " + enabled);
		// Saves only on a real change, so repeated calls with the same value do not write storage.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			localStorageFacade.saveSoundPreferences(this);
		}
	}

	@Override
	public void dispose() {
		// Every sound loaded in the constructor is disposed, so no play method may be called
		// afterwards.
		for (int i = 0; i < numClicks; i++)
			clicks[i].dispose();
		pop.dispose();
		notification.dispose();
		won.dispose();
		lost.dispose();
		unlock.dispose();
	}

}
