/*
 * Checks the interstitial schedule that HangmanGame keeps on its own. Ten games are ended through
 * its internal GameInterface, and the test records after which ones the external interface is
 * asked for an ad.
 */
package pl.alririx.hangman2;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import pl.alririx.hangman2.facade.ScreenSizeHelper.ScreenSize;
import pl.alririx.hangman2.util.Configuration;

import static org.junit.Assert.assertEquals;

public class HangmanGameTest {

    @Test
    public void interstitialAdComesAfterTheStartingCountThenEveryIntervalUpToTheCap() throws Exception {
        Configuration configuration = new Configuration(Configuration.OS.Android, 1, "");
        configuration.setStartingNumGamesToShowAd(2);
        configuration.setNumGamesToShowAd(3);
        configuration.setNumInterstitialAds(2);
        final StringBuilder games = new StringBuilder();
        // The proxy records calls: each ended game appends a dash, and a showInterstitialAd call
        // during that game turns the dash into A.
        HangmanGame.ExternalGameInterface external = (HangmanGame.ExternalGameInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{HangmanGame.ExternalGameInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showInterstitialAd")) {
                        games.setCharAt(games.length() - 1, 'A');
                    }
                    return null;
                });
        // Null database, Facebook and Play services are enough because only the game-ended path
        // runs.
        HangmanGame game = new HangmanGame(external, configuration, null, null, null, ScreenSize.LONG_640, 0, 640, 5, 8, 2, false);
        // The initializer is private, so reflection reaches its GameInterface.
        Field initializer = HangmanGame.class.getDeclaredField("gameInitializer");
        initializer.setAccessible(true);
        HangmanGame.GameInterface gameInterface = ((HangmanGame.GameInitializer) initializer.get(game)).getGameInterface();
        for (int i = 0; i < 10; i++) {
            games.append('-');
            gameInterface.onGameEnded();
        }
        // A marks games 1 and 4, three apart; the cap of 2 leaves games 5 to 10 without an ad.
        assertEquals("A--A------", games.toString());
    }
}
