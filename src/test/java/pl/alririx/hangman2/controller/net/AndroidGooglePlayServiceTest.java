package pl.alririx.hangman2.controller.net;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Play login through the account chooser; the account comes from the setting
 * "google.account".
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidGooglePlayServiceTest {

    /** Forwards its lifecycle to the service, as the game's activity does. */
    public static class HostActivity extends FragmentActivity {
        AndroidGooglePlayService service;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            service = new AndroidGooglePlayService(this, true, "server-client-id");
            service.onCreate(savedInstanceState);
        }

        @Override
        protected void onStart() {
            super.onStart();
            service.onStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            service.onResume();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            service.onActivityResult(requestCode, resultCode, data);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("google.account");
    }

    private String login() throws InterruptedException {
        ImmediateApplication.install();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        final StringBuilder result = new StringBuilder();
        controller.get().service.login(new GooglePlayService.LoginListener() {
            @Override
            public void onSuccess(String userId, String fullName, String firstName, String accessToken) {
                result.append(userId).append('|').append(fullName).append('|').append(firstName).append('|').append(accessToken);
            }

            @Override
            public void onFail(String info) {
                result.append("fail: ").append(info);
            }
        });
        // The account chooser covers the game until it answers.
        controller.pause();
        shadowOf(getMainLooper()).idle();
        controller.resume();
        // The token is fetched in an AsyncTask.
        for (int i = 0; i < 100 && result.length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return result.toString();
    }

    @Test
    public void loginWithTheChosenAccount() throws InterruptedException {
        System.setProperty("google.account", "7:Ana López:ana@example.com");
        assertEquals("7|Ana López|Ana|gcode-7", login());
    }

    @Test
    public void loginWithoutAnAccountFails() throws InterruptedException {
        assertEquals("fail: Resumed and not connected", login());
    }
}
