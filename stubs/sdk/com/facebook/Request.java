// Stand-in for the Facebook SDK 3.x Request: "/me" answers the account of the setting
// "facebook.account", "/me/friends" the friends of "facebook.friends"; a closed session or any
// other path answers an error. Callbacks run on the Android main thread.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /**
     * The parameters and HTTP method are ignored in this stub, unlike the Facebook SDK, which
     * sends them with the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "/me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCompleted(Response response) {
                callback.onCompleted((List<GraphUser>) response.getGraphObject(), response);
            }
        });
    }

    /**
     * Returns nothing in this stub and makes no network call, unlike the SDK, whose executeAsync()
     * returns a RequestAsyncTask.
     */
    public void executeAsync() {
        Session.post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private Response execute() {
        List<GraphUser> account = GraphUser.fromSetting("facebook.account");
        if (session == null || !session.isOpened())
            return new Response(null, "Session is not open");
        if (account.isEmpty())
            return new Response(null, "No Facebook account is set (facebook.account)");
        if (graphPath.equals("/me"))
            return new Response(account.get(0), null);
        if (graphPath.equals("/me/friends"))
            return new Response(GraphUser.fromSetting("facebook.friends"), null);
        return new Response(null, "Not served here: " + graphPath);
    }
}
