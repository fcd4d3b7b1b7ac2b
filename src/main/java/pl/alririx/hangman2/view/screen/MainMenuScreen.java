/*
 * Builds the main menu: a vertical root table holding the logo and three mode buttons, a bottom
 * row of icon buttons rebuilt on every show and resume, and two background stains. One shared
 * click listener routes every button press. The online button starts a chain that initializes the
 * service when it is not connected or no social login exists, then logs in to Facebook or Google
 * Play, then to the game server, and finally opens the online menu. Each step shows a preloader
 * popup, and most async callbacks hop to the render thread before touching the UI. The online
 * button's badge mirrors the service's active game count.
 */
package pl.alririx.hangman2.view.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.alririx.hangman2.controller.net.FacebookService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.controller.net.Service;
import pl.alririx.hangman2.facade.ComponentFactory;
import pl.alririx.hangman2.facade.CoreFacade;
import pl.alririx.hangman2.model.Settings;
import pl.alririx.hangman2.util.Colors;
import pl.alririx.hangman2.util.Dictionary;
import pl.alririx.hangman2.view.component.ResizeTextButton;
import pl.alririx.hangman2.view.component.ResizeWithNumberButton;
import pl.alririx.hangman2.view.popUp.ConfirmationPopUp;
import pl.alririx.hangman2.view.popUp.ImagePopUp;
import pl.alririx.hangman2.view.popUp.LoginPopUp;

public class MainMenuScreen extends Screen {

	private final ComponentFactory componentFactory;
	private final Dictionary dictionary;
	private final ResizeWithNumberButton onlineButton;
	private final Actor optionsButton;
	private final ResizeTextButton crossPromotionButton;
	private final Actor facebookButton, creditsButton, rateButton;
	private final Table bottomButtonsTable;
	private final Image stain1, stain2;
	/**
	 * Set by reset; while true, onShow skips asking the server for a fresh active game count.
	 */
	private boolean numActiveGamesUpToDate;
	/**
	 * Holds the most recent quit confirmation so onBackPressed can tell whether it is the popup
	 * currently open.
	 */
	private ConfirmationPopUp quitGamePopUp;

	public MainMenuScreen(ComponentFactory componentFactory, final CoreFacade coreFacade) {
		super(coreFacade);

		this.componentFactory = componentFactory;
		dictionary = coreFacade.getDictionary();

		Image logo = componentFactory.createImage("logo");

		final ResizeTextButton onePlayerButton = componentFactory.createButton("button_blue", dictionary.get("game_singlePlayer").toUpperCase());
		final ResizeTextButton twoPlayersButton = componentFactory.createButton("button_green", dictionary.get("game_twoPlayers").toUpperCase());
		onlineButton = componentFactory.createButtonWithNumber("button_pink", dictionary.get("game_online").toUpperCase(), Colors.black);
		optionsButton = componentFactory.createButton("menu_options_button");
		crossPromotionButton = componentFactory.createButton("menu_missiles_button");
		facebookButton = componentFactory.createButton("menu_facebook_button");
		creditsButton = componentFactory.createButton("menu_credits_button");
		rateButton = componentFactory.createButton("menu_rate_button");

		// A single listener serves all eight buttons and dispatches by the identity of
		// event.getListenerActor(). A button that gets this listener but has no branch here only
		// plays the click sound.
		ClickListener clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				coreFacade.getSoundController().playClick();
				Actor relatedActor = event.getListenerActor();

				if (relatedActor == onePlayerButton) {
					coreFacade.getScreenManager().setCategorySelectionScreen();
				} else if (relatedActor == twoPlayersButton) {
					coreFacade.getScreenManager().setTwoPlayersSelectionScreen();
				} else if (relatedActor == onlineButton) {
					// The online button has three outcomes. If the service is not connected, or
					// neither Facebook nor Google Play is logged in, it goes through
					// initializeService. If a social login exists but the server user id is still
					// -1, it runs the server login. Otherwise it opens the online menu directly.
					if (coreFacade.getService().isConnected()) {
						if (coreFacade.getFacebookService().isLoggedIn() || coreFacade.getGooglePlayService().isLoggedIn()) {
							if (coreFacade.getService().getUserId() != -1) {
								coreFacade.getScreenManager().setOnlineMenuScreen();
							} else {
								showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
								loginToServer();
							}
						} else {
							initializeService();
						}
					} else {
						initializeService();
					}
				} else if (relatedActor == optionsButton) {
					coreFacade.getScreenManager().setOptionsScreen();
				} else if (relatedActor == facebookButton) {
					coreFacade.getGameInterface().onFacebookButtonClick();
				} else if (relatedActor == creditsButton) {
					coreFacade.getScreenManager().setCreditsScreen();
				} else if (relatedActor == rateButton) {
					coreFacade.getGameInterface().onRateButtonClick();
				} else if (relatedActor == crossPromotionButton) {
					coreFacade.getGameInterface().onCrossPromotion();
				}
			}
		};

		onePlayerButton.addListener(clickListener);
		twoPlayersButton.addListener(clickListener);
		onlineButton.addListener(clickListener);
		optionsButton.addListener(clickListener);
		facebookButton.addListener(clickListener);
		creditsButton.addListener(clickListener);
		rateButton.addListener(clickListener);
		crossPromotionButton.addListener(clickListener);

		bottomButtonsTable = new Table();

		// Empty cells that expand vertically act as spacers. They split the leftover height,
		// spreading the logo, the mode buttons and the bottom row over the screen.
		rootTable.add().expand(false, true);
		rootTable.row();
		rootTable.add(logo);
		rootTable.row();
		rootTable.add().expand(false, true);
		rootTable.row();
		rootTable.add(onePlayerButton);
		rootTable.row();
		rootTable.add(twoPlayersButton);
		rootTable.row();
		rootTable.add(onlineButton);
		rootTable.row();
		rootTable.add().expand(false, true);
		rootTable.row();
		rootTable.add(bottomButtonsTable);
		rootTable.row();
		rootTable.add().expand(false, true);
		// The bottom padding equals the ad height, so the menu is laid out above the ad area.
		rootTable.padBottom(coreFacade.getScreenSizeHelper().getAdHeight());

		stain1 = componentFactory.createFrequentImage("background/stain1");
		stain2 = componentFactory.createFrequentImage("background/stain2");
		stainContainer.addActor(stain1);
		stainContainer.addActor(stain2);
	}

	/**
	 * Shows a preloader, then initializes the service. On success it shows the returned message
	 * and branches like the click handler: logged in with a user id opens the online menu, logged
	 * in without one runs the server login, and not logged in asks the user to log in. Maintenance
	 * hides the preloader and shows its message. Failure shows a connection error popup, and a
	 * logged-out callback is ignored.
	 */
	private void initializeService() {
		showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());
		coreFacade.getService().initialize(new Service.InitializeServiceListener() {
			@Override
			public void onSuccess(final String title, final String message) {
				// Gdx.app.postRunnable runs the UI work on the libGDX render thread, whatever
				// thread the service calls back on.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						showInitializeMessage(title, message);
						if (coreFacade.getFacebookService().isLoggedIn() || coreFacade.getGooglePlayService().isLoggedIn()) {
							if (coreFacade.getService().getUserId() != -1) {
								hidePopUp();
								coreFacade.getScreenManager().setOnlineMenuScreen();
							} else {
								loginToServer();
							}
						} else {
							showLoginToOnlinePopUp();
						}
					}
				});
			}

			@Override
			public void onMaintenance(final String title, final String message) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						hidePopUp();
						showInitializeMessage(title, message, null, true);
					}
				});
			}

			@Override
			public void onFail(int code, String info) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						showPopUp(componentFactory.getPopUpFactory().createConnectionErrorPopUp(MainMenuScreen.this, null));
					}
				});
			}

			@Override
			public void onLoggedOut() {
			}
		});
	}

	/**
	 * Records whether the cached active game count is current and closes any open popup; the flag
	 * is read by the next onShow.
	 */
	public void reset(boolean numActiveGamesUpToDate) {
		Gdx.app.log("MainMenuScreen", "reset(), numActiveGamesUpToDate: " + numActiveGamesUpToDate);
		this.numActiveGamesUpToDate = numActiveGamesUpToDate;
		hidePopUp();
	}

	/**
	 * Rebuilds the bottom row, then shows the cross promotion popup at most once. The shown flag
	 * is saved to settings, so the popup does not return on later launches.
	 */
	@Override
	public void onShow() {
		super.onShow();

		configureBottomButtons();

		if (coreFacade.getConfiguration().isShowCrossPromotionPopUp() && !coreFacade.getLocalStorageFacade().getSettings().isCrossPromotionShowed()) {
			showCrossPromotionPopUp();
			coreFacade.getLocalStorageFacade().getSettings().setCrossPromotionShowed(true);
			coreFacade.getLocalStorageFacade().saveSettings();
		}

		setNumActiveGames(coreFacade.getService().getNumActiveGames());

		Gdx.app.log("MainMenuScreen", "onShow(), facebookService.isLoggedIn(): " + coreFacade.getFacebookService().isLoggedIn());
		// A fresh count is requested only when connected, logged in to a social service and not
		// marked up to date. A failed or logged-out request sets the badge to -1.
		if (coreFacade.getService().isConnected() && (coreFacade.getFacebookService().isLoggedIn() || coreFacade.getGooglePlayService().isLoggedIn())) {
			Gdx.app.log("MainMenuScreen", "onShow(), numActiveGamesUpToDate: " + numActiveGamesUpToDate);
			if (!numActiveGamesUpToDate) {
				coreFacade.getService().loadNumActiveGames(new Service.GetNumActiveGamesListener() {
					@Override
					public void onSuccess(final int numActiveGames) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								setNumActiveGames(numActiveGames);
							}
						});
					}

					@Override
					public void onFail(int code, String info) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								setNumActiveGames(-1);
							}
						});
					}

					@Override
					public void onLoggedOut() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								setNumActiveGames(-1);
							}
						});
					}
				});
			}
		}
		// The badge is set from the cached count right after the request is sent; the async result
		// overwrites it later. For example, a cached 3 with a server reply of 5 shows 3, then 5.
		setNumActiveGames(coreFacade.getService().getNumActiveGames());
	}

	private void showCrossPromotionPopUp() {
		showPopUp(componentFactory.getPopUpFactory().createImagePopUp(componentFactory.createImage("fours_autoad"), this, new ImagePopUp.ImagePopUpListener() {
			@Override
			public void onConfirm() {
				coreFacade.getGameInterface().onCrossPromotion();
				hidePopUp();
			}

			@Override
			public void onImage() {
				coreFacade.getGameInterface().onCrossPromotion();
				hidePopUp();
			}

			@Override
			public void onCancel() {
				hidePopUp();
			}
		}));
	}

	@Override
	public void resume() {
		super.resume();

		configureBottomButtons();
	}

	/**
	 * Clearing first keeps repeated shows and resumes from appending duplicates. Buttons are added
	 * in a fixed order. The promo button appears until it has been clicked. Credits appears only
	 * when configuration allows it and either the promo was clicked or the rate button is hidden.
	 * With the promo not clicked and rate visible, the row is options, facebook, promo, rate. Once
	 * the promo is clicked, it is options, facebook, credits, rate.
	 */
	private void configureBottomButtons() {
		bottomButtonsTable.clear();
		bottomButtonsTable.add(optionsButton);
		bottomButtonsTable.add(facebookButton);
		if (!coreFacade.getLocalStorageFacade().getSettings().isCrossPromotionClicked()) {
			bottomButtonsTable.add(crossPromotionButton);
		}
		if (coreFacade.getConfiguration().isShowCredits() && (coreFacade.getLocalStorageFacade().getSettings().isCrossPromotionClicked() || !coreFacade.isRateButtonVisible())) {
			bottomButtonsTable.add(creditsButton);
		}
		if (coreFacade.isRateButtonVisible()) {
			bottomButtonsTable.add(rateButton);
		}
	}

	/**
	 * stain1 keeps 63% of its width inside the right edge and 68% of its height below the top
	 * edge. For example, on a 480x800 stage with a 200x200 stain, it sits at (354, 664). stain2
	 * hangs 30% past the left edge, with its top edge at 45% of the stage height.
	 */
	@Override
	protected void positionStains() {
		super.positionStains();
		stain1.setPosition(getStage().getWidth() - stain1.getPrefWidth() * 0.63f, getStage().getHeight() - stain1.getPrefHeight() * 0.68f);
		stain2.setPosition(-stain2.getPrefWidth() * 0.3f, getStage().getHeight() * 0.45f - stain2.getPrefHeight());
	}

	/**
	 * Besides the base handling, the value is shown on the online button; -1 is passed when
	 * loading fails or the user is logged out.
	 */
	@Override
	public void setNumActiveGames(int numActiveGames) {
		super.setNumActiveGames(numActiveGames);

		onlineButton.setNumber(numActiveGames);
	}

	/**
	 * Back while the quit confirmation is open quits at once instead of just dismissing it.
	 */
	@Override
	protected void onBackPressed() {
		if (popUp != null && popUp == quitGamePopUp) {
			coreFacade.getGameInterface().quit();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A new confirmation is built on each call and stored for onBackPressed to compare against.
	 */
	@Override
	protected void onBack() {
		quitGamePopUp = componentFactory.getPopUpFactory().createConfirmationPopUp(null, dictionary.get("popup_confirmQuitMessage"), null, this, new ConfirmationPopUp.ConfirmationPopUpListener() {
			@Override
			public void onConfirm() {
				coreFacade.getGameInterface().quit();
			}

			@Override
			public void onCancel() {
				hidePopUp();
			}
		});
		showPopUp(quitGamePopUp);
	}

	/**
	 * When Google Play is available, a login-type chooser opens with the stored preferred type
	 * preselected. Otherwise a confirmation is shown whose only way forward is the Facebook login.
	 */
	private void showLoginToOnlinePopUp() {
		Gdx.app.log("MainMenuScreen", "showLoginToOnlinePopUp()");
		if (coreFacade.getGooglePlayService().isAvailable()) {
			showPopUp(componentFactory.getPopUpFactory().createLoginPopUp(coreFacade.getLocalStorageFacade().getSettings().getPreferredLoginType(), this, new LoginPopUp.LoginPopUpListener() {
				@Override
				public void login(int loginType) {
					// 0 selects Facebook, anything else is stored as Google Play (1)
					if (loginType == Settings.LoginType.FACEBOOK) {
						loginToFacebook();
					} else {
						loginType = Settings.LoginType.GOOGLE;
						loginToGooglePlay();
					}

					// The choice is saved as soon as login starts, whatever the login's outcome,
					// so the chooser preselects it next time.
					coreFacade.getLocalStorageFacade().getSettings().setPreferredLoginType(loginType);
					coreFacade.getLocalStorageFacade().saveSettings();
				}

				@Override
				public void cancel() {
					hidePopUp();
				}
			}));
		} else {
			ConfirmationPopUp confirmationPopUp = componentFactory.getPopUpFactory().createConfirmationPopUp(dictionary.get("popup_loginTitle").toUpperCase(), dictionary.get("popup_loginMessage"), null, MainMenuScreen.this, new ConfirmationPopUp.ConfirmationPopUpListener() {
				@Override
				public void onConfirm() {
					loginToFacebook();
				}

				@Override
				public void onCancel() {
					hidePopUp();
				}
			});
			showPopUp(confirmationPopUp);
		}
	}

	/**
	 * Shows a preloader, and on success continues to the server login on the render thread. The
	 * user details passed in are only logged, and failure shows a login failed popup.
	 */
	private void loginToGooglePlay() {
		showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());

		coreFacade.getGooglePlayService().login(new GooglePlayService.LoginListener() {
			@Override
			public void onSuccess(String userId, String fullName, String firstName, String accessToken) {
				Gdx.app.log("MainMenuScreen", "loginToGooglePlay() login success, userId: " + userId + ", name: " + fullName);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						loginToServer();
					}
				});
			}

			@Override
			public void onFail(final String info) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						Gdx.app.log("MainMenuScreen", "loginToGooglePlay().onFail(), info: " + info);
						showPopUp(componentFactory.getPopUpFactory().createLoginFailedPopUp(MainMenuScreen.this, null));
					}
				});
			}
		});
	}

	private void loginToFacebook() {
		showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());

		coreFacade.getFacebookService().login(new FacebookService.LoginListener() {
			// Makes only the first Facebook callback act, ignoring any later success or failure.
			// These callbacks touch the UI directly rather than through postRunnable.
			private boolean executed = false;

			@Override
			public void onSuccess(String facebookId, String fullName, String firstName, String facebookToken) {
				if (!executed) {
					executed = true;
					Gdx.app.log("facebook login success", "id: " + facebookId + ", name: " + fullName);
					loginToServer();
				}
			}

			@Override
			public void onFail(String info) {
				if (!executed) {
					executed = true;
					Gdx.app.log("facebook login failed", info);
					showPopUp(componentFactory.getPopUpFactory().createLoginFailedPopUp(MainMenuScreen.this, null));
				}
			}
		});
	}

	/**
	 * Shows a preloader, and on success hides it and opens the online menu. On failure it shows a
	 * login failed popup. A Google Play token is invalidated when the server reports
	 * ACCESS_TOKEN_INVALID or a logged-out state while Google Play is logged in.
	 */
	private void loginToServer() {
		showPopUp(componentFactory.getPopUpFactory().createPreloaderPopUp());

		coreFacade.getService().login(new Service.LoginListener() {
			@Override
			public void onSuccess(int userId, int numActiveGames) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						hidePopUp();
						coreFacade.getScreenManager().setOnlineMenuScreen();
					}
				});
			}

			@Override
			public void onFail(final int code, String info) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						showPopUp(componentFactory.getPopUpFactory().createLoginFailedPopUp(MainMenuScreen.this, null));
						if (code == Service.Error.ACCESS_TOKEN_INVALID && coreFacade.getGooglePlayService().isLoggedIn()) {
							coreFacade.getGooglePlayService().invalidateToken();
						}
					}
				});
			}

			@Override
			public void onLoggedOut() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (coreFacade.getGooglePlayService().isLoggedIn()) {
							coreFacade.getGooglePlayService().invalidateToken();
						}
						showPopUp(componentFactory.getPopUpFactory().createLoginFailedPopUp(MainMenuScreen.this, null));
					}
				});
			}
		});
	}
}
