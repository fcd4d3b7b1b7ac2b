/*
 * Connects a Google API client with the Plus login scope and fetches an OAuth access token for a
 * server client id on a background task. It keeps that token in the activity's preferences and
 * reports login results to one pending LoginListener. login either fetches the token at once, when
 * the client is already connected, or connects and lets onConnected fetch it. The host activity
 * must forward onCreate, onStart, onResume, onStop, onSaveInstanceState and onActivityResult, so
 * that the resolvingError and starting flags stay consistent across recreation and returned
 * resolution screens. Friends and profile image URLs come from the Plus people API, and friends
 * are cached through the base class.
 */
package pl.alririx.hangman2.controller.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;
import java.util.HashMap;

import pl.alririx.hangman2.model.online.SocialFriend;

public class AndroidGooglePlayService extends GooglePlayService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = "AndroidGooglePlayService";

    /**
     * Preference key for the last obtained access token. getToken uses any non-empty value stored
     * here as is, instead of asking GoogleAuthUtil again.
     */
    private static final String GOOGLE_CODE = "google_code";
    /**
     * Request codes let onActivityResult tell a connection-resolution result apart from a
     * permission-consent result. The host must pass both through.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    private static final String DIALOG_ERROR = "dialog_error";
    private static final int REQUEST_AUTHORIZATION = 1002;

    private final GoogleApiClient googleApiClient;

    private final String serverClientId;
    private final FragmentActivity activity;
    private final SharedPreferences preferences;

    private String accessToken;
    /**
     * True while a resolution screen, consent screen or error dialog is up. It blocks onStart's
     * reconnect and any further onConnectionFailed handling, and onSaveInstanceState saves it.
     */
    private boolean resolvingError = false;
    /**
     * Set by onStart's automatic connect. While it is true, a SIGN_IN_REQUIRED failure is dropped
     * and no consent screen is launched, so the user is not prompted at launch. login clears it.
     */
    private boolean starting = false;
    /**
     * Listener of the login in progress. Most outcomes null it after notifying it, so a later
     * connect does not report to a stale caller.
     */
    private GooglePlayService.LoginListener loginListener;
    private Person currentPerson;

    public AndroidGooglePlayService(final FragmentActivity activity, boolean available, String serverClientId)
    {
        super(available);
        this.activity = activity;
        this.serverClientId = serverClientId;
        // Mode 0 is MODE_PRIVATE, so the token cache is private to this activity's preference
        // file.
        this.preferences = activity.getPreferences(0);
        // The client does not connect until connect() is called, and this instance receives both
        // its connection callbacks and its failure callbacks.
        this.googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    @Override
    public void login(GooglePlayService.LoginListener loginListener)
    {
        // Clears the previous token, including the preference copy, so that getToken fetches a
        // fresh token instead of reusing the cached one.
        if (isLoggedIn())
            invalidateToken();

        // Resets both flags so an explicit login may launch resolution and consent screens even if
        // an earlier attempt left them set.
        starting = false;
        resolvingError = false;

        this.loginListener = loginListener;

        // onConnected does not fire again for a client that is already connected, so the token is
        // requested directly.
        if (googleApiClient.isConnected())
        {
            getToken();
        }
        else
        {
            googleApiClient.connect();
        }
    }

    @Override
    public void logout(GooglePlayService.LogoutListener logoutListener)
    {
        resolvingError = false;

        if (googleApiClient.isConnected())
        {
            // The default account can only be cleared through a connected client, so this must
            // come before disconnect. The base logout then clears the user fields.
            invalidateToken();
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();
            super.logout(logoutListener);

            logoutListener.onSuccess();
        }
        else
        {
            // Local session state is cleared even without a connection, but the caller is told the
            // logout failed.
            super.logout(logoutListener);
            logoutListener.onFail("Not connected");
        }
    }

    @Override
    public void invalidateToken()
    {
        super.invalidateToken();

        invalidateToken(accessToken);
        accessToken = null;
    }

    /**
     * Failures while clearing the token in GoogleAuthUtil are only printed, so the preference copy
     * is always removed afterwards.
     */
    private void invalidateToken(final String accessToken)
    {
        try
        {
            GoogleAuthUtil.clearToken(activity, accessToken);
        }
        catch (GoogleAuthException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (preferences.contains(GOOGLE_CODE))
        {
            SharedPreferences.Editor edit = preferences.edit();
            edit.remove(GOOGLE_CODE);
            edit.apply();
        }
    }

    @Override
    public void deleteAccount(final GooglePlayService.LogoutListener logoutListener)
    {
        // Snapshot of the token taken now, because the callback runs later, after login or
        // invalidateToken may have replaced the field.
        final String tokenToRemove = accessToken;

        // On both server success and server failure, this clears the token and, when connected,
        // revokes Google access. The caller hears onSuccess only when the server succeeded and the
        // client was connected.
        super.deleteAccount(new GooglePlayService.LogoutListener()
        {
            @Override
            public void onSuccess()
            {
                invalidateToken(tokenToRemove);

                if (googleApiClient.isConnected())
                {
                    Plus.AccountApi.clearDefaultAccount(googleApiClient);
                    Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient);
                    googleApiClient.disconnect();

                    logoutListener.onSuccess();
                }
                else
                {
                    logoutListener.onFail("Not connected");
                }
            }

            @Override
            public void onFail(String info)
            {
                invalidateToken(tokenToRemove);

                if (googleApiClient.isConnected())
                {
                    Plus.AccountApi.clearDefaultAccount(googleApiClient);
                    Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient);
                    googleApiClient.disconnect();
                    logoutListener.onFail(info);
                }
                else
                {
                    logoutListener.onFail("Not connected");
                }
            }
        });
    }

    @Override
    public boolean isLoggedIn()
    {
        // Requires the base's non-empty id and token and a live or pending connection, so a token
        // left over after onStop disconnects does not count.
        return super.isLoggedIn() && (googleApiClient.isConnected() || googleApiClient.isConnecting());
    }

    @Override
    public void checkLogin(GooglePlayService.LoginListener loginListener)
    {
        if (googleApiClient != null && googleApiClient.isConnected())
        {
            // Connected but without a token means a token fetch is still running. The listener is
            // parked, and setLogin notifies it when the token arrives.
            if (isLoggedIn())
            {
                loginListener.onSuccess(userId, fullName, null, accessToken);
            }
            else
                this.loginListener = loginListener;
        }
        else
            loginListener.onFail("Not connected");
    }

    @Override
    public void loadFriends(final GooglePlayService.GetFriendsListener getFriendsListener)
    {
        Plus.PeopleApi.loadVisible(googleApiClient, null)
                .setResultCallback(new ResultCallback<People.LoadPeopleResult>()
                {
                    @Override
                    public void onResult(People.LoadPeopleResult peopleData)
                    {
                        // On success the listener is posted to the libGDX thread through
                        // postRunnable, while onFail is called directly in this callback.
                        switch (peopleData.getStatus().getStatusCode())
                        {
                            case CommonStatusCodes.SUCCESS:
                                final HashMap<String, SocialFriend> friends = new HashMap<String, SocialFriend>();
                                PersonBuffer personBuffer = peopleData.getPersonBuffer();

                                // The buffer is closed in finally so its data is released even if
                                // reading a person throws. Each SocialFriend copies the id, name
                                // and URL out first, and a duplicate id overwrites the earlier
                                // entry.
                                try
                                {
                                    int count = personBuffer.getCount();
                                    for (int i = 0; i < count; i++)
                                    {
                                        Person person = personBuffer.get(i);
                                        person.getImage();
                                        SocialFriend socialFriend = new SocialFriend(null, person.getId(), person.getDisplayName());
                                        socialFriend.setGooglePlayImageUrl(person.getImage().getUrl());
                                        friends.put(person.getId(), socialFriend);
                                    }
                                }
                                finally
                                {
                                    personBuffer.close();
                                }

                                // Starts the base class's 10-minute cache window.
                                setFriends(friends);

                                Gdx.app.postRunnable(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        getFriendsListener.onSuccess(friends);
                                    }
                                });

                                break;
                            // Reconnecting leads through onConnected to a new token fetch. The
                            // friends listener is not called on this path.
                            case CommonStatusCodes.SIGN_IN_REQUIRED:
                                googleApiClient.disconnect();
                                googleApiClient.connect();
                                break;
                            default:
                                getFriendsListener.onFail(peopleData.getStatus().getStatusMessage());
                                break;
                        }
                    }
                });
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Runs after login's connect, onStart's automatic connect and reconnects after a
        // resolution, so each of them ends in a token fetch.
        getToken();
    }

    private void getToken()
    {
        // Read here, on the calling thread, and captured so that onPostExecute can hand it to
        // onAccessTokenObtained.
        final Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);

        if (preferences.contains(GOOGLE_CODE))
        {
            String cachedToken = preferences.getString(GOOGLE_CODE, "");
            if (cachedToken != null && cachedToken.length() > 0)
            {
                onAccessTokenObtained(currentPerson, cachedToken);
                return;
            }
        }

        // GoogleAuthUtil.getToken blocks, so it runs in doInBackground while onPostExecute runs on
        // the UI thread. The result is null for an IO or auth failure, an empty string when user
        // consent is needed, and otherwise the token.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String getTokenScope;
                String scopes;
                String accessToken = null;
                Bundle appActivities;

                try
                {
                    // Requests a token tied to serverClientId with the plus.login API scope.
                    getTokenScope = "oauth2:server:client_id:"
                            + serverClientId
                            + ":api_scope:https://www.googleapis.com/auth/plus.login";

                    scopes = "<APP-ACTIVITY1> <APP-ACTIVITY2>";
                    appActivities = new Bundle();
                    appActivities.putString("request_visible_actions", scopes);
                    accessToken = GoogleAuthUtil.getToken(activity, Plus.AccountApi.getAccountName(googleApiClient), getTokenScope);
                }
                catch (IOException transientEx)
                {
                    Gdx.app.log(TAG, transientEx.toString());
                }
                catch (UserRecoverableAuthException e)
                {
                    Gdx.app.log(TAG, e.toString());

                    // The consent screen is only launched outside the automatic start. Its result
                    // returns through onActivityResult with REQUEST_AUTHORIZATION, which retries
                    // getToken.
                    if (!starting)
                    {
                        resolvingError = true;
                        activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    }

                    accessToken = "";
                }
                catch (GoogleAuthException authEx)
                {
                    Gdx.app.log(TAG, authEx.toString());
                }

                return accessToken;
            }

            @Override
            protected void onPostExecute(String accessToken)
            {
                if (accessToken != null)
                {
                    if (accessToken.length() > 0)
                    {
                        onAccessTokenObtained(currentPerson, accessToken);
                    }
                    else
                    {
                        // During the automatic start no consent screen was shown, so a waiting
                        // listener is told permission is missing. Otherwise nothing happens until
                        // the consent result arrives.
                        if (starting && loginListener != null)
                            loginListener.onFail("Need permission");
                    }
                }
                else
                {
                    // A hard failure ends this login attempt. The listener is notified once and
                    // dropped.
                    if (loginListener != null)
                    {
                        loginListener.onFail("Can't get access token");
                        loginListener = null;
                    }
                }
            }
        };

        task.execute();
    }

    private void onAccessTokenObtained(Person currentPerson, String accessToken)
    {
        this.currentPerson = currentPerson;
        // Keeps this class's own token field in step with the base field that setLogin fills.
        this.accessToken = accessToken;

        setLogin(currentPerson, accessToken);
    }

    private void setLogin(Person currentPerson, String accessToken)
    {
        // The base stores the Plus id and display name, while the listener additionally gets the
        // given name as its first name.
        setLogin(currentPerson.getId(), accessToken, currentPerson.getDisplayName());

        if (loginListener != null)
        {
            loginListener.onSuccess(getUserId(), getFullName(), currentPerson.getName().getGivenName(), accessToken);
            loginListener = null;
        }

        // Persisting the token lets the next getToken, for example after onStop and onStart, skip
        // the background request.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(GOOGLE_CODE, accessToken);
        edit.apply();
    }

    @Override
    public void getPersonImageURL(final String playId, final GooglePlayService.GetProfileImageUrlListener listener)
    {
        // Looks up in order: the signed-in user when playId is null or matches their id, then the
        // cached friends with a non-empty URL, and only then a network load through the Plus
        // people API.
        if (currentPerson != null && (playId == null || playId.equals(currentPerson.getId())))
        {
            listener.onSuccess(currentPerson.getImage().getUrl());
        }
        else
        {
            if (friends != null && friends.containsKey(playId))
            {
                SocialFriend friend = friends.get(playId);
                if (friend.getGooglePlayImageUrl() != null && friend.getGooglePlayImageUrl().length() > 0)
                {
                    listener.onSuccess(friend.getGooglePlayImageUrl());
                    return;
                }
            }

            Plus.PeopleApi.load(googleApiClient, playId)
                    .setResultCallback(new ResultCallback<People.LoadPeopleResult>()
                    {
                        @Override
                        public void onResult(People.LoadPeopleResult peopleData)
                        {
                            String imageUrl = null;

                            switch (peopleData.getStatus().getStatusCode())
                            {
                                case CommonStatusCodes.SUCCESS:
                                    PersonBuffer personBuffer = peopleData.getPersonBuffer();
                                    // Only a result with exactly one person gives a URL. Any other
                                    // count, or another status, ends in onFail with the status
                                    // message.
                                    if(personBuffer.getCount() == 1)
                                        imageUrl = personBuffer.get(0).getImage().getUrl();
                                    personBuffer.close();
                                    break;
                                case CommonStatusCodes.SIGN_IN_REQUIRED:
                                    googleApiClient.disconnect();
                                    googleApiClient.connect();
                                    break;
                                default:
                                    break;
                            }

                            if(imageUrl != null && imageUrl.length() > 0)
                                listener.onSuccess(imageUrl);
                            else
                                listener.onFail(peopleData.getStatus().getStatusMessage());
                        }
                    });
        }
    }

    @Override
    public void onConnectionSuspended(int i)
    {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Ignores failures while a resolution is already in progress, so only one screen or dialog
        // is shown at a time.
        if (!resolvingError)
        {
            // On the automatic start, a user who has never signed in is left unprompted. Clearing
            // starting lets a later failure be resolved normally.
            if (starting && connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED)
            {
                starting = false;
            }
            else if (connectionResult.hasResolution())
            {
                try
                {
                    // The flag is set before the resolution starts, so a failure that arrives
                    // meanwhile is ignored. If the intent cannot be sent, connecting again
                    // retries.
                    resolvingError = true;
                    connectionResult.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
                }
                catch (IntentSender.SendIntentException e)
                {
                    googleApiClient.connect();
                }
            }
            else
            {
                // With no resolution, the Play services error dialog is shown. The flag stays set
                // until the dialog is dismissed and calls onDialogDismissed.
                showErrorDialog(connectionResult.getErrorCode());
                resolvingError = true;

                if (loginListener != null)
                    loginListener.onFail("Connection failed. connectionResult: " + connectionResult.toString());
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // Restoring the flag after recreation keeps onStart from connecting again while a
        // resolution screen is still showing.
        resolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The flag is cleared whatever the result. Only RESULT_OK reconnects, and only if no
        // connection is already under way.
        if(requestCode == REQUEST_RESOLVE_ERROR)
        {
            resolvingError = false;
            if (resultCode == Activity.RESULT_OK)
            {
                if (!googleApiClient.isConnecting() && !googleApiClient.isConnected())
                {
                    googleApiClient.connect();
                }
            }
        } else if(requestCode == REQUEST_AUTHORIZATION)
        {
            // Cleared on any result, as above. Granted permission retries the token fetch, or
            // reconnects first if the client dropped.
            resolvingError = false;
            if (resultCode == Activity.RESULT_OK)
            {
                // more permissions granted
                if(googleApiClient.isConnected())
                    getToken();
                else if(!googleApiClient.isConnecting())
                    googleApiClient.connect();
            }
        }
    }

    /**
     * Connects automatically unless a resolution is showing. starting marks the connect as silent
     * for onConnectionFailed and getToken.
     */
    public void onStart()
    {
        if(!resolvingError)
        {
            starting = true;
            googleApiClient.connect();
        }

    }

    public void onResume()
    {
        boolean connecting = googleApiClient.isConnecting();
        boolean connected = googleApiClient.isConnected();

        // Returning to the activity with no connection under way while a login is still pending
        // means that attempt ended, so it fails once and is dropped.
        if(loginListener != null && !connected && !connecting)
        {
            loginListener.onFail("Resumed and not connected");
            loginListener = null;
        }
    }

    public void onStop()
    {
        // After this, isLoggedIn reports false until onStart reconnects.
        googleApiClient.disconnect();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(STATE_RESOLVING_ERROR, resolvingError);
    }

    /**
     * The error code travels in the fragment arguments, and the fragment reports dismissal through
     * onDialogDismissed so the flag is cleared.
     */
    private void showErrorDialog(int errorCode)
    {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        dialogFragment.setAndroidGooglePlayService(this);

        Bundle arguments = new Bundle();
        arguments.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(arguments);

        dialogFragment.show(activity.getSupportFragmentManager(), "errordialog");
    }

    public void onDialogDismissed()
    {
        resolvingError = false;
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment
    {
        /**
         * Held only in memory, not in the arguments, so a recreated fragment has null here and its
         * onDismiss skips the callback.
         */
        private AndroidGooglePlayService androidGooglePlayService;

        public ErrorDialogFragment()
        {
        }

        public void setAndroidGooglePlayService(AndroidGooglePlayService androidGooglePlayService)
        {
            this.androidGooglePlayService = androidGooglePlayService;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            int errorCode = getArguments().getInt(DIALOG_ERROR);
            // Uses REQUEST_RESOLVE_ERROR so that a resolution started from the dialog returns
            // through onActivityResult like the direct resolution.
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
            if(androidGooglePlayService != null)
                androidGooglePlayService.onDialogDismissed();
        }
    }
}
