/*
 * Hosts the libGDX game in a fragment and answers the game's calls for what only Android can do.
 * onCreate builds the Facebook service and a Google Play service. It then builds the Configuration
 * and the HangmanGame, routes a notification's extras, hands on a stored push id and starts
 * loading an interstitial. Only after that does it commit GameFragment, which reads the game
 * field, so that order must hold. Every lifecycle and activity-result callback goes to the
 * Facebook UI helper, and most of them also go to the Play service when it exists. Subclasses
 * supply the per-build values through the abstract getters.
 */
package pl.alririx.hangman2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.crashlytics.android.Crashlytics;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import pl.alririx.hangman2.controller.net.AndroidDataBaseFacade;
import pl.alririx.hangman2.controller.net.AndroidFacebookService;
import pl.alririx.hangman2.controller.net.AndroidGooglePlayService;
import pl.alririx.hangman2.controller.net.EmptyGooglePlayService;
import pl.alririx.hangman2.controller.net.GooglePlayService;
import pl.alririx.hangman2.facade.ScreenSizeHelper.ScreenSize;
import pl.alririx.hangman2.gcm.GcmManager;
import pl.alririx.hangman2.util.Configuration;

/**
 * Hosts the game in a libGDX fragment and gives it what only Android has: the Facebook and Google
 * services, the database, push registration, store pages, ads and crash logs. Each build
 * subclasses it with its own values.
 */
public abstract class MainActivity extends FragmentActivity implements HangmanGame.ExternalGameInterface,
        AndroidFragmentApplication.Callbacks {
    /**
     * Given to EmptyGooglePlayService when Play services are not available on the device.
     */
    private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    /**
     * Package id of the store listing that onCrossPromotion opens.
     */
    private static final String CROSS_PROMOTION_APP_ID = "YOUR_CROSS_PROMOTION_APP_ID";
    /**
     * Height of a standard banner, in dp.
     */
    private static final int BANNER_HEIGHT = 50;

    /**
     * Set in onCreate before the fragment is committed; GameFragment and every interface callback
     * read it, so they rely on onCreate having run.
     */
    private HangmanGame game;
    private AndroidFacebookService facebookService;
    /**
     * Stays null when Play services were not available at creation; each forward to it checks for
     * null first.
     */
    private AndroidGooglePlayService androidGooglePlayService;
    /**
     * Loaded in onCreate and asked to load again right after each show.
     */
    private InterstitialAd interstitialAd;

    /**
     * Each build value feeds one consumer: HangmanGame, Configuration, GcmManager, the
     * interstitial, the Play service, or the Facebook page and invite dialog.
     */
    protected abstract boolean getLogDebug();

    protected abstract int getDatabaseVersion();

    protected abstract int getNumBombLetters();

    protected abstract int getMaxErrors();

    protected abstract String getAdUnitId();

    protected abstract String getGCMSenderId();

    protected abstract String getFacebookPage();

    protected abstract String getFacebookAppId();

    protected abstract String getInitialGateway();

    protected abstract String getGoogleServerClientId();

    /**
     * The game view. It takes the game from its activity, so a recreated fragment shows the new
     * activity's game.
     */
    public static class GameFragment extends AndroidFragmentApplication {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Casts the host to MainActivity, so the fragment only works inside it, and the game
            // must already exist when the view is created.
            return initializeForView(((MainActivity) getActivity()).game);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        facebookService = new AndroidFacebookService(this);
        // The Facebook UI helper gets the saved state here, and every later lifecycle and result
        // callback, so it follows the activity's life.
        facebookService.getUiLifecycleHelper().onCreate(savedInstanceState);
        GooglePlayService googlePlayService;
        // Only a SUCCESS result uses the real service; any other status falls back to
        // EmptyGooglePlayService and leaves androidGooglePlayService null.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            androidGooglePlayService = new AndroidGooglePlayService(this, true, getGoogleServerClientId());
            androidGooglePlayService.onCreate(savedInstanceState);
            googlePlayService = androidGooglePlayService;
        } else {
            googlePlayService = new EmptyGooglePlayService(GOOGLE_API_KEY);
        }

        // The version code is 0 when the package lookup fails (see getVersionCode).
        Configuration configuration = new Configuration(Configuration.OS.Android, getVersionCode(), getInitialGateway());
        // An interstitial after every third finished game, five at most a run.
        configuration.setNumGamesToShowAd(3);
        configuration.setNumInterstitialAds(5);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The shorter side is used, so portrait and landscape pick the same width and atlas; a
        // 1920x1080 display gives 1080.
        int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The banner height goes from dp to pixels by the display density: 50 dp at density 2.0 is
        // 100 px.
        game = new HangmanGame(this, configuration, new AndroidDataBaseFacade(this), facebookService,
                googlePlayService, getScreenSize(screenWidth), BANNER_HEIGHT * metrics.density, screenWidth,
                getNumBombLetters(), getMaxErrors(), getDatabaseVersion(), getLogDebug());

        // A notification opens the game it names, or the online menu when it names several.
        Intent intent = getIntent();
        // When both extras are present, the named game wins over the online menu.
        if (intent.hasExtra("gameId")) {
            game.startFromOnlineGame(intent.getIntExtra("gameId", 0));
        } else if (intent.getIntExtra("numOpenGames", 0) > 0) {
            game.startFromOnlineMenuScreen();
        }

        GcmManager gcmManager = new GcmManager(this, getGCMSenderId(), new GcmManager.GcmManagerListener() {
            @Override
            public void onRegistrationReceived(String regId) {
                // A null or empty registration id is not passed on, so a failed registration
                // leaves the game's id as it was.
                if (regId != null && regId.length() > 0) {
                    game.setGcmDeviceId(regId);
                }
            }
        });
        // A stored id brings no callback, so it is handed on here.
        if (gcmManager.checkPlayServices() && gcmManager.getRegistrationId().length() > 0) {
            game.setGcmDeviceId(gcmManager.getRegistrationId());
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getAdUnitId());
        // Loading starts at creation, so an ad can be ready by the first showInterstitialAd call.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // replace removes any fragment already in android.R.id.content, including one the system
        // restored, and it must come last because GameFragment reads game.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new GameFragment()).commit();
    }

    /**
     * The smallest atlas width that covers the screen; large screens (tablets) take the short
     * layouts.
     */
    private ScreenSize getScreenSize(int screenWidth) {
        // Keeps only the size class from screenLayout; both LARGE and XLARGE pass the >= test.
        int layoutSize = getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        if (layoutSize >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // A tablet 800 px wide gets SHORT_1536; one 768 px wide gets SHORT_768.
            return screenWidth <= 768 ? ScreenSize.SHORT_768 : ScreenSize.SHORT_1536;
        }
        // Phones get the first bucket whose limit is at least the width: 720 gives LONG_768, 1080
        // gives LONG_1080 and 1440 gives LONG_1536.
        return screenWidth <= 320 ? ScreenSize.LONG_320 :
                screenWidth <= 640 ? ScreenSize.LONG_640 :
                screenWidth <= 768 ? ScreenSize.LONG_768 :
                screenWidth <= 1080 ? ScreenSize.LONG_1080 :
                screenWidth <= 1280 ? ScreenSize.LONG_1280 :
                ScreenSize.LONG_1536;
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package is not found, 0 is used as the version code.
            return 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart goes only to the Play service; the Facebook helper gets no onStart call here.
        if (androidGooglePlayService != null) {
            androidGooglePlayService.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        facebookService.getUiLifecycleHelper().onResume();
        if (androidGooglePlayService != null) {
            androidGooglePlayService.onResume();
        }
        // Paired with activityPaused in onPause.
        HangmanApplication.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        facebookService.getUiLifecycleHelper().onPause();
        // The Play service gets no pause call.
        HangmanApplication.activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        facebookService.getUiLifecycleHelper().onStop();
        if (androidGooglePlayService != null) {
            androidGooglePlayService.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        facebookService.getUiLifecycleHelper().onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookService.getUiLifecycleHelper().onSaveInstanceState(outState);
        if (androidGooglePlayService != null) {
            androidGooglePlayService.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to both services, whatever its request code.
        facebookService.getUiLifecycleHelper().onActivityResult(requestCode, resultCode, data);
        if (androidGooglePlayService != null) {
            androidGooglePlayService.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the push service on its own thread.
     */
    public void onlineGamesUpdated(int userId, int numOpenGames) {
        // Passes the update through on the calling thread; no switch to the UI thread happens
        // here.
        game.onlineGamesUpdated(userId, numOpenGames);
    }

    @Override
    public void exit() {
        finish();
    }

    private void openPage(String url) {
        // startActivity throws ActivityNotFoundException when nothing handles the URI, and
        // openStorePage relies on that to fall back.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void openStorePage(String appId) {
        try {
            // The market scheme needs a store app; without one, the same id goes to the web
            // listing.
            openPage("market://details?id=" + appId);
        } catch (ActivityNotFoundException e) {
            openPage("https://play.google.com/store/apps/details?id=" + appId);
        }
    }

    @Override
    public void navigateToFacebook() {
        openPage("https://www.facebook.com/" + getFacebookPage());
    }

    @Override
    public void onRate() {
        // Rating opens this app's own listing, found by its package name.
        openStorePage(getPackageName());
    }

    @Override
    public void onCrossPromotion() {
        openStorePage(CROSS_PROMOTION_APP_ID);
    }

    @Override
    public void inviteFacebookFriend() {
        // The dialog is built and shown on the UI thread, whichever thread the game calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                // The app name is the invite message.
                params.putString("message", getString(R.string.app_name));
                new WebDialog.RequestsDialogBuilder(MainActivity.this, getFacebookAppId(), params).build().show();
            }
        });
    }

    @Override
    public void showInterstitialAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the ad loaded earlier and at once requests the next one.
                interstitialAd.show();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public void logException(String exception) {
        // Only adds the text to the Crashlytics log; no exception object is created or thrown.
        Crashlytics.log(exception);
    }

    @Override
    public boolean checkInternetConnection() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline; so does a network that exists but
        // is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onGameLoaded() {
        // Nothing on Android waits for the game to load.
    }
}
