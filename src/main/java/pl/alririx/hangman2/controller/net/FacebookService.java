/*
 * Holds shared Facebook session state and a time-limited friends cache for platform subclasses,
 * which implement loading, login and permission calls. getFriends returns the cached map while it
 * is unexpired and otherwise delegates to loadFriends. Subclasses store loaded friends through
 * setFriends, which starts a fresh cache window. logout clears the session fields and, when one is
 * set, tells the shared Service.
 */
package pl.alririx.hangman2.controller.net;

import com.badlogic.gdx.Gdx;

import java.util.Date;
import java.util.HashMap;

import pl.alririx.hangman2.model.online.SocialFriend;

public abstract class FacebookService
{
    protected Service service;

    protected String facebookId;
    protected String facebookToken;
    protected String fullName;
    protected String firstName;
    protected HashMap<String, SocialFriend> friends;
    /**
     * Cache lifetime in milliseconds: 600000. For example, setFriends at 12:00:00 expires at
     * 12:10:00; getFriends at 12:05 serves the cache, and at 12:11 it reloads.
     */
    protected int friendsCacheExpirationTime = 10 * 60 * 1000; // 10 minutes
    protected Date friendsCacheExpireDate;

    public void setService(Service service)
    {
        this.service = service;
    }

    public void getFriends(GetFriendsListener getFriendsListener)
    {
        getFriends(getFriendsListener, true);
    }

    public void getFriends(GetFriendsListener getFriendsListener, boolean allowCache)
    {
        boolean cacheExpired = friendsCacheExpireDate == null || friendsCacheExpireDate.before(new Date());
        Gdx.app.log("FacebookService", "getFriends(), cacheExpired: " + cacheExpired);

        // Passing allowCache as false forces a reload even while the cache is fresh.
        if(allowCache && friends != null && !cacheExpired)
        {
            getFriendsListener.onSuccess(friends);
        }
        else
        {
            loadFriends(getFriendsListener);
        }
    }

    abstract protected void loadFriends(GetFriendsListener getFriendsListener);

    abstract public void login(LoginListener loginListener);

    abstract public void checkLogin(LoginListener loginListener);

    abstract public boolean checkFriendsPermission();

    abstract public void askForPermissions(AskForPermissionsListener listener);

    public void logout(LogoutListener logoutListener)
    {
        // Unlike the Google variant, this works without a Service set.
        if(service != null)
            service.logout();

        fullName = null;
        facebookToken = null;
        facebookId = null;
        // Setting friends to null makes the next getFriends reload even though the expiry date may
        // still lie ahead.
        friends = null;
    }

    public boolean isLoggedIn()
    {
        // Requires a non-empty token and a non-empty id other than "0".
        return facebookToken != null && facebookToken.length() > 0 && facebookId != null && facebookId.length() > 0 && !facebookId.equals("0");
    }

    public String getFacebookId()
    {
        return facebookId;
    }

    public String getFullName()
    {
        return fullName;
    }

    public String getFirstName()
    {
        return firstName;
    }


    public String getFacebookToken()
    {
        return facebookToken;
    }

    public void invalidateFriends()
    {
        friends = null;
    }

    /**
     * The expiry is computed from the current time, so each load restarts the full window.
     */
    protected void setFriends(HashMap<String, SocialFriend> friends)
    {
        this.friends = friends;

        Date d = new Date();
        d.setTime(d.getTime() + friendsCacheExpirationTime);
        this.friendsCacheExpireDate = d;
    }

    public interface FacebookServiceListener
    {
        void onFail(String info);
    }

    public interface LoginListener extends FacebookServiceListener
    {
        void onSuccess(String userId, String fullName, String firstName, String facebookToken);
    }

    public interface GetFriendsListener extends FacebookServiceListener
    {
        void onSuccess(HashMap<String, SocialFriend> friends);
    }

    public interface AskForPermissionsListener extends FacebookServiceListener
    {
        public void onSuccess();
    }

    public interface LogoutListener extends FacebookServiceListener
    {
        void onSuccess();
    }
}
