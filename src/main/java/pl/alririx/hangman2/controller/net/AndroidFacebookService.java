/*
 * Connects the game to the Facebook Android SDK's Session API for logging in, checking an existing
 * session, asking for friend permission, loading friends and logging out. SDK requests are started
 * on the Android UI thread through activity.runOnUiThread. Login and friend-loading results reach
 * listeners through Gdx.app.postRunnable, so those listeners run on the libGDX thread. An open
 * session goes through getUser, a "me" Graph request, into loginSuccessful, which stores id, names
 * and token in inherited fields. loginFailed clears those fields. askForPermissions, logout and
 * the no-session branch of loadFriends instead call their listeners directly.
 */
package pl.alririx.hangman2.controller.net;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.alririx.hangman2.model.online.SocialFriend;

public class AndroidFacebookService extends FacebookService {


    /**
     * Used both to start SDK work on the UI thread and as the context for session and permission
     * requests.
     */
    private final Activity activity;

    private final UiLifecycleHelper uiLifecycleHelper;

    public AndroidFacebookService(Activity activity){
        this.activity = activity;
        // Session changes reported through the lifecycle helper carry no listener. They update or
        // clear the stored user fields without notifying anyone.
        uiLifecycleHelper = new UiLifecycleHelper(activity, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState sessionState, Exception e) {
                onSessionStateChange(session, sessionState, e, null);
            }
        });
    }


    /**
     * Handles three cases. An opened session leads to a user fetch. Any state other than OPENING
     * counts as a failure. OPENING is only logged, and the method waits for the next callback.
     */
    public void onSessionStateChange(final Session session, final SessionState state, Exception exception, final LoginListener loginListener) {
        Gdx.app.log("AndroidFacebookService.onSessionStateChange()", "session: " + session + ", state: " + state +", exception: " + exception);
        Gdx.app.log("AndroidFacebookService.onSessionStateChange()", "loginListener: " + loginListener);
        if (session != null && state.isOpened()) {
            getUser(session, new GetUserListener() {
                @Override
                public void onSuccess(String fbid, String fullName, String firstName) {
                    // The token is read from the session when the user request completes, not when
                    // the state changed.
                    loginSuccessful(loginListener, fbid, fullName, firstName, session.getAccessToken());
                }

                @Override
                public void onFail(String info) {
                    loginFailed(loginListener, info);
                }
            });
        } else if (state != SessionState.OPENING) {
            loginFailed(loginListener, "No session cached.");
        } else {
            Gdx.app.log("AndroidFacebookService.onSessionStateChange()","state: SessionState.OPENING");
        }
    }

    @Override
    public void login(final LoginListener loginListener) {
        Gdx.app.log("AndroidFacebookService.login()", "");
        // openActiveSession is told it may show the login UI, so it is started on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> loginPermissionsList = new ArrayList<String>();
                loginPermissionsList.add("public_profile");
                loginPermissionsList.add("user_friends");
                // This callback carries the caller's listener, unlike the one given to the
                // lifecycle helper.
                Session.openActiveSession(activity, true, loginPermissionsList, new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState sessionState, Exception e) {
                        onSessionStateChange(session, sessionState, e, loginListener);
                    }
                });
            }
        });
    }

    @Override
    public void askForPermissions(final AskForPermissionsListener listener){
        List<String> loginPermissionsList = new ArrayList<String>();
        loginPermissionsList.add("public_profile");
        loginPermissionsList.add("user_friends");
        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, loginPermissionsList);
        newPermissionsRequest.setCallback(new Session.StatusCallback() {
            @Override
            public void call(final Session session, final SessionState state, Exception exception) {
                Gdx.app.log("AndroidFacebookService", "askForPermissions(), session: " + session + ", state: " + state + ", exception: " + exception);
                Gdx.app.log("AndroidFacebookService", "askForPermissions(), listener: " + listener);
                if (session != null && state.isOpened()) {
                    // An opened session alone is not enough. Success requires that user_friends
                    // was actually granted.
                    if(session.isPermissionGranted("user_friends"))
                        listener.onSuccess();
                    else {
                        Gdx.app.log("AndroidFacebookService", "askForPermissions(), Permission not granted");
                        listener.onFail("Permission not granted");
                    }
                } else if (state != SessionState.OPENING) {
                    Gdx.app.log("AndroidFacebookService", "askForPermissions(), Session is closed");
                    listener.onFail("Session is closed");
                } else {
                    Gdx.app.log("AndroidFacebookService", "onSessionStateChange(), state: SessionState.OPENING");
                }
            }
        });
        // Asks for the permissions on whichever session is currently active.
        Session.getActiveSession().requestNewReadPermissions(newPermissionsRequest);
    }

    @Override
    public void checkLogin(final LoginListener loginListener) {
        final Session session = Session.getActiveSession();
        Gdx.app.log("AndroidFacebookService.checkLogin()", "session: " + session);
        if (session != null && session.isOpened()) {
            // When isLoggedIn() is false, user details are fetched again from the Graph API.
            // Otherwise the stored id, names and token are reported without a request.
            if (!isLoggedIn()) {
                getUser(session, new GetUserListener() {
                    @Override
                    public void onSuccess(String fbid, String fullName, String firstName) {
                        loginSuccessful(loginListener, fbid, fullName, firstName, session.getAccessToken());
                    }

                    @Override
                    public void onFail(String info) {
                        loginFailed(loginListener, info);
                    }
                });
            } else {
                loginSuccessful(loginListener, facebookId, fullName, firstName, facebookToken);
            }
        } else {
            loginFailed(loginListener, "Not logged in.");
        }
    }

    /**
     * Clears all four user fields, so a later checkLogin reports the cached state as logged out. A
     * null listener, as from the lifecycle callback, means only the fields are cleared.
     */
    private void loginFailed(final LoginListener loginListener, final String info) {
        Gdx.app.log("AndroidFacebookService.loginFailed()", "loginListener: " + loginListener + ", info: " + info);
        facebookId = null;
        fullName = null;
        this.firstName = null;
        facebookToken = null;
        if (loginListener != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loginListener.onFail(info);
                }
            });
        }
    }

    /**
     * The parameters shadow the fields, hence the this qualifiers. Fields are set before the
     * listener is queued, so they are in place when it runs.
     */
    private void loginSuccessful(final LoginListener loginListener, final String fbid, final String fullName,final String firstName, final String facebookToken) {
        this.facebookId = fbid;
        this.fullName = fullName;
        this.firstName = firstName;
        this.facebookToken = facebookToken;
        if (loginListener != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loginListener.onSuccess(fbid, fullName, firstName, facebookToken);
                }
            });
        }
    }

    /**
     * The Graph request is started from the UI thread and completes asynchronously. A null
     * GraphUser is turned into the "User not found" failure.
     */
    private void getUser(final Session session, final GetUserListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser graphUser, Response response) {
                        if (graphUser != null) {
                            listener.onSuccess(graphUser.getId(), graphUser.getName(), graphUser.getFirstName());
                        } else {
                            listener.onFail("User not found");
                        }
                    }
                }).executeAsync();
            }
        });
    }

    @SuppressWarnings("UnusedDeclaration")
    public void getPicture() {
        final Session session = Session.getActiveSession();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Request(
                        session,
                        "/me/picture",
                        null,
                        HttpMethod.GET,
                        new Request.Callback(){
                            public void onCompleted(Response response) {
                                Gdx.app.log("AndroidFacebookService", "getPicture(), response: " + response.getGraphObject());
                            }
                        }
                ).executeAsync();
            }
        });
    }

    /**
     * Reads the grant from the active session only. It does not check whether that session is
     * open.
     */
    public boolean checkFriendsPermission(){
        Session session = Session.getActiveSession();
        return session.isPermissionGranted("user_friends");
    }

    /**
     * With an open session, friends are fetched asynchronously. Otherwise the inherited friends
     * value is reported at once on the calling thread.
     */
    public void loadFriends(final GetFriendsListener getFriendsListener){
        final Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
                        @Override
                        public void onCompleted(List<GraphUser> friends, final Response response) {
                            if(response.getError() == null) {
                                // Keyed by Facebook id, so a repeated id keeps only its last
                                // entry. The second SocialFriend argument is always null here.
                                final HashMap<String, SocialFriend> friendsMap = new HashMap<String, SocialFriend>();
                                String fbid;
                                for (GraphUser friend : friends) {
                                    fbid = friend.getId();
                                    friendsMap.put(fbid, new SocialFriend(fbid, null, friend.getName()));
                                }
                                // The map is stored before the listener is queued, so the listener
                                // runs after setFriends has taken effect.
                                setFriends(friendsMap);
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        getFriendsListener.onSuccess(friendsMap);
                                    }
                                });
                            }
                            else{
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The error message comes from the response captured by
                                        // the surrounding callback.
                                        getFriendsListener.onFail("Facebook error: " + response.getError().getErrorMessage());
                                    }
                                });
                            }
                        }
                    }).executeAsync();
                }
            });
        }
        else
            getFriendsListener.onSuccess(friends);
    }

    @Override
    public void logout(final LogoutListener listener){
        // The base logout runs first. Closing the session and clearing the token follow, so a
        // later checkLogin finds no open session and reports "Not logged in.".
        super.logout(listener);
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        listener.onSuccess();
    }

    /**
     * Carries Graph user fields from getUser to the login and check paths, which turn them into
     * loginSuccessful or loginFailed.
     */
    private interface GetUserListener {
        void onSuccess(String fbid, String fullName, String firstName);
        void onFail(String info);
    }

    /**
     * Returns the helper built in the constructor. Its status callback is the listener-less path
     * into onSessionStateChange.
     */
    public UiLifecycleHelper getUiLifecycleHelper() {
        return uiLifecycleHelper;
    }
}
