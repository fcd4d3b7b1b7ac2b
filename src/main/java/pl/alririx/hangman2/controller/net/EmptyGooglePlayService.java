/*
 * Used where Google Play services are absent: it is built with available set to false. login,
 * checkLogin and loadFriends fail at once with the same message. Profile image URLs are still
 * fetched, over HTTP with libGDX's Net from the public Google+ people endpoint, using the API key
 * passed to the constructor.
 */
package pl.alririx.hangman2.controller.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class EmptyGooglePlayService extends GooglePlayService
{
    private final String key;
    private final JsonReader jsonReader;

    public EmptyGooglePlayService(String key)
    {
        super(false);

        this.key = key;
        jsonReader = new JsonReader();
    }

    @Override
    public void login(GooglePlayService.LoginListener loginListener)
    {
        loginListener.onFail("Google service not available");
    }

    @Override
    public void checkLogin(GooglePlayService.LoginListener loginListener)
    {
        loginListener.onFail("Google service not available");
    }

    @Override
    protected void loadFriends(GooglePlayService.GetFriendsListener getFriendsListener)
    {
        getFriendsListener.onFail("Google service not available");
    }

    @Override
    public void getPersonImageURL(final String playId, final GetProfileImageUrlListener listener)
    {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        // fields=image limits the JSON response to the image object, whose url field is read
        // below.
        httpRequest.setUrl("https://www.googleapis.com/plus/v1/people/" + playId + "?fields=image&key=" + key);
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
        {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse)
            {
                Gdx.app.log("EmptyGooglePlayService", "getPersonImageURL().handleHttpResponse(), httpResponse: " + httpResponse);
                // A response body without an image field, such as an error object, is reported in
                // full through onFail.
                if (httpResponse != null)
                {
                    String response = httpResponse.getResultAsString();
                    JsonValue root = jsonReader.parse(response);
                    Gdx.app.log("EmptyGooglePlayService", "getPersonImageURL().handleHttpResponse(), root: " + root);

                    // The listener is called directly from this HTTP callback, not posted to the
                    // render thread.
                    if (root.has("image"))
                    {
                        String imageUrl = root.get("image").getString("url");

                        listener.onSuccess(imageUrl);
                    }
                    else
                    {
                        listener.onFail("Bad response: " + root.toString());
                    }
                }
                else
                {
                    listener.onFail("No response");
                }
            }

            @Override
            public void failed(Throwable t)
            {
                Gdx.app.log("EmptyGooglePlayService", "getPersonImageURL().failed(), error: " + t.getMessage());
                // Transport failure and cancellation both end in onFail, so the listener hears
                // exactly one outcome per request.
                listener.onFail(t.toString());
            }

            @Override
            public void cancelled()
            {
                Gdx.app.log("EmptyGooglePlayService", "getPersonImageURL().cancelled()");
                listener.onFail("Cancelled");
            }
        });
    }
}
