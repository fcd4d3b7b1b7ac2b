/*
 * Serves a picture from a loopback HTTP server and resolves only Play id 7 to its address. The
 * loader is asked for id 8 and then id 7 through one listener. The test polls until a texture
 * arrives, then checks the single failure, the texture width and the cache expiry written to the
 * "imagesCache" preferences.
 */
package pl.alririx.hangman2.controller.net;

import com.badlogic.gdx.graphics.Texture;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import device.Device;
import pl.alririx.hangman2.controller.GameStorage;
import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper.ScreenSize;

import static org.junit.Assert.assertEquals;

/**
 * Google+ pictures in the running game: the address comes from the Play service, the picture from
 * a photo server that sends no Cache-Control.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileImageLoaderTest {

    @Test
    public void aPictureWithoutCacheControlIsKeptTwoWeeksAndAnUnknownAddressLetsTheNextLoadRun() throws Exception {
        final byte[] picture = Files.readAllBytes(Paths.get("stubs/server/gameserver/avatar.png"));
        // Port 0 lets the system pick a free port, which is read back below to build the picture
        // address.
        HttpServer photos = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets status 200 and the file bytes, with no headers added, so the reply
        // carries no Cache-Control.
        photos.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        photos.start();
        final String address = "http://127.0.0.1:" + photos.getAddress().getPort() + "/7";
        // Only getPersonImageURL is given behaviour: id 7 gets the server address and any other id
        // gets onFail. The remaining overrides are empty.
        GooglePlayService playService = new GooglePlayService(true) {
            @Override
            protected void loadFriends(GetFriendsListener getFriendsListener) {
            }

            @Override
            public void login(LoginListener loginListener) {
            }

            @Override
            public void checkLogin(LoginListener loginListener) {
            }

            @Override
            public void getPersonImageURL(String playId, GetProfileImageUrlListener listener) {
                if (playId.equals("7")) {
                    listener.onSuccess(address);
                } else {
                    listener.onFail("Unknown person");
                }
            }
        };
        Device device = Device.start();
        // Both lists are filled from listener callbacks and read after the wait loop.
        final List<String> loaded = new ArrayList<String>();
        final List<String> failed = new ArrayList<String>();
        ProfileImageLoader.ImageLoaderListener listener = new ProfileImageLoader.ImageLoaderListener() {
            @Override
            public void onSuccess(Texture texture, byte[] imageBytes, String idString, String idFile) {
                loaded.add(idString + " " + texture.getWidth());
            }

            @Override
            public void onFailed(Throwable throwable) {
                failed.add(throwable.getMessage());
            }
        };
        // The loader gets a LocalStorageFacade built without initialize(), given only the
        // configuration and screen size.
        ProfileImageLoader loader = new ProfileImageLoader(new LocalStorageFacade(GameStorage.configuration(), ScreenSize.LONG_640), playService);
        // Id 8 is requested first, so its failed lookup comes before the load of id 7. The test
        // checks that id 7 still loads.
        loader.loadImage(null, "8", ScreenSize.LONG_640, true, listener);
        loader.loadImage(null, "7", ScreenSize.LONG_640, true, listener);
        // The loop waits up to 100 times 0.1 through the device and stops as soon as a texture has
        // been reported.
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            device.waitSeconds(0.1f);
        }
        // The server is stopped before the assertions, so a failing assertion does not leave it
        // running.
        photos.stop(0);

        assertEquals("[Unknown person]", failed.toString());
        // Each success is recorded as the id string plus the texture width, so this expects id 7
        // with width 100.
        assertEquals("[7 100]", loaded.toString());
        long expiry = RuntimeEnvironment.getApplication().getSharedPreferences("imagesCache", 0).getLong("50_7", 0);
        // The expected expiry is now in seconds plus 14×24×3600 = 1,209,600 s, with 60 s allowed
        // either way.
        assertEquals(System.currentTimeMillis() / 1000 + 14 * 24 * 3600, expiry, 60);
    }
}
