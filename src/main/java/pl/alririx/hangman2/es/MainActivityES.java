/*
 * Configures the inherited MainActivity for this build by overriding its hook methods with fixed
 * values: debug logging on, database version, letter and error limits, ad, messaging and sign-in
 * identifiers, the Facebook page and app id, and the starting gateway address. It also starts
 * Crashlytics when the activity is created.
 */
package pl.alririx.hangman2.es;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import pl.alririx.hangman2.MainActivity;

public class MainActivityES extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup runs first, so Crashlytics starts only after the inherited onCreate has
        // finished.
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);
    }

    @Override
    protected boolean getLogDebug() {
        return true;
    }

    @Override
    protected int getDatabaseVersion() {
        return 2;
    }

    @Override
    protected int getNumBombLetters() {
        return 5;
    }

    @Override
    protected int getMaxErrors() {
        return 8;
    }

    @Override
    protected String getAdUnitId() {
        return "YOUR_AD_UNIT_ID";
    }

    @Override
    protected String getGCMSenderId() {
        return "YOUR_GCM_SENDER_ID";
    }

    @Override
    protected String getFacebookPage() {
        return "ExampleGames";
    }

    @Override
    protected String getFacebookAppId() {
        return getString(R.string.app_id);
    }

    @Override
    protected String getInitialGateway() {
        return "https://games.example/h2o/es/gateway_url.php";
    }

    @Override
    protected String getGoogleServerClientId() {
        return "YOUR_GOOGLE_SERVER_CLIENT_ID";
    }
}
