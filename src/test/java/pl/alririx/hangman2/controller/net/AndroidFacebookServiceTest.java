package pl.alririx.hangman2.controller.net;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook login through the Session, as the activity drives its lifecycle helper; the account
 * comes from the setting "facebook.account".
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFacebookServiceTest {

    @After
    public void tearDown() {
        System.clearProperty("facebook.account");
    }

    private String login() {
        ImmediateApplication.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidFacebookService service = new AndroidFacebookService(activity);
        service.getUiLifecycleHelper().onCreate(null);
        service.getUiLifecycleHelper().onResume();
        final StringBuilder result = new StringBuilder();
        service.login(new FacebookService.LoginListener() {
            @Override
            public void onSuccess(String userId, String fullName, String firstName, String facebookToken) {
                result.append(userId).append('|').append(fullName).append('|').append(firstName).append('|').append(facebookToken);
            }

            @Override
            public void onFail(String info) {
                result.append("fail: ").append(info);
            }
        });
        shadowOf(getMainLooper()).idle();
        return result.toString();
    }

    @Test
    public void loginWithTheConfiguredAccount() {
        System.setProperty("facebook.account", "1001:Ana López");
        assertEquals("1001|Ana López|Ana|fb-token-1001", login());
    }

    @Test
    public void loginWithoutAnAccountFails() {
        assertEquals("fail: No session cached.", login());
    }
}
