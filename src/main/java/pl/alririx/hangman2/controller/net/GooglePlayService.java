/*
 * Base for the Google sign-in variants. It keeps the user id, access token and display name, a
 * 10-minute friends cache, and an availability flag fixed at construction. Subclasses supply
 * login, login check, friend loading and profile image lookup, and fill state through setLogin and
 * setFriends. logout and deleteAccount call the shared Service directly, so setService must come
 * first, then they clear the session fields.
 */
package pl.alririx.hangman2.controller.net;

import com.badlogic.gdx.Gdx;

import java.util.Date;
import java.util.HashMap;

import pl.alririx.hangman2.model.online.SocialFriend;

public abstract class GooglePlayService
{
    protected Service service;

    protected String userId;
    protected String accessToken;
    protected String fullName;
    protected HashMap<String, SocialFriend> friends;
    protected int friendsCacheExpirationTime = 10 * 60 * 1000; // 10 minutes
    protected Date friendsCacheExpireDate;
    protected boolean available;

    public GooglePlayService(boolean available)
    {
        this.available = available;
    }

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
        // An empty or missing map counts as expired, so a load that found no friends is retried on
        // the next call instead of being served for 10 minutes.
        if(!cacheExpired && (friends == null || friends.size() == 0))
            cacheExpired = true;

        Gdx.app.log("FacebookService", "getFriends(), cacheExpired: " + cacheExpired);

        // Passing allowCache as false always goes to loadFriends.
        if(allowCache && friends != null && !cacheExpired)
        {
            getFriendsListener.onSuccess(friends);
        }
        else
        {
            loadFriends(getFriendsListener);
        }
    }

    protected abstract void loadFriends(GetFriendsListener getFriendsListener);

    public abstract void login(LoginListener loginListener);

    public abstract void checkLogin(LoginListener loginListener);

    public abstract void getPersonImageURL(String playId, GetProfileImageUrlListener listener);

    /**
     * Friends and their expiry are left in place here. Only the session fields are cleared.
     */
    public void logout(LogoutListener logoutListener)
    {
        service.logout();

        userId = null;
        accessToken = null;
        fullName = null;
    }

    /**
     * No-op in the base. AndroidGooglePlayService overrides it to clear its platform token.
     */
    public void invalidateToken()
    {
    }

    public void deleteAccount(LogoutListener logoutListener)
    {
        // A Service report of being logged out is passed on as a failure with the message "logged
        // out".
        service.deleteAccount(new Service.SimpleServiceListener()
        {
            @Override
            public void onSuccess()
            {
                logoutListener.onSuccess();
            }

            @Override
            public void onFail(int code, String info)
            {
                logoutListener.onFail(info);
            }

            @Override
            public void onLoggedOut()
            {
                logoutListener.onFail("logged out");
            }
        });

        // Cleared right after the request is sent, before its result arrives, so isLoggedIn is
        // false at once whatever the server answers.
        userId = null;
        accessToken = null;
        fullName = null;
    }

    public boolean isLoggedIn()
    {
        // Both the id and the token must be non-null and non-empty.
        return userId != null && !userId.equals("") && accessToken != null && !accessToken.equals("");
    }

    public String getUserId()
    {
        return userId;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getFullName()
    {
        return fullName;
    }

    protected void setFriends(HashMap<String, SocialFriend> friends)
    {
        this.friends = friends;

        Date d = new Date();
        d.setTime(d.getTime() + friendsCacheExpirationTime);
        this.friendsCacheExpireDate = d;
    }

    /**
     * Sets all three together so that isLoggedIn and the getters agree after a login.
     */
    protected void setLogin(String userId, String accessToken, String fullName)
    {
        this.userId = userId;
        this.accessToken = accessToken;
        this.fullName = fullName;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public interface GooglePlayServiceListener
    {
        void onFail(String info);
    }

    public interface LoginListener extends GooglePlayServiceListener
    {
        void onSuccess(String userId, String fullName, String firstName, String accessToken);
    }

    public interface GetFriendsListener extends GooglePlayServiceListener
    {
        void onSuccess(HashMap<String, SocialFriend> friends);
    }

    public interface GetProfileImageUrlListener extends GooglePlayServiceListener
    {
        void onSuccess(String profileImageUrl);
    }

    public interface LogoutListener extends GooglePlayServiceListener
    {
        void onSuccess();
    }
}
