/*
 * Runs Service against one loopback HTTP server. GET requests get the gateway JSON. Each POST
 * records its Cookie header and takes the next queued reply. Gdx.net forwards to NetJavaImpl while
 * counting unfinished requests, and call() waits until that count reaches zero, then asserts that
 * the listener got exactly one callback. A test queues replies with reply() in the same order it
 * makes the actions.
 */
package pl.alririx.hangman2.controller.net;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.net.NetJavaImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import pl.alririx.hangman2.HangmanGame;
import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.util.Configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server replies' envelope and errors, the gateway and the session cookie, as Service meets
 * them from a scripted HTTP endpoint: the gateway answers GET requests, each action POST gets the
 * next scripted reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private HttpServer http;
    private String gateway;
    /**
     * The queue is concurrent because the server thread takes replies while the test thread adds
     * them.
     */
    private final ConcurrentLinkedQueue<String[]> replies = new ConcurrentLinkedQueue<>();
    /**
     * Written on the server thread and read by the test only after idle() has seen every request
     * finish.
     */
    private final List<String> cookiesSent = new ArrayList<>();
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * Read by the checkInternetConnection proxy at each call, so a test can go offline between
     * calls.
     */
    private boolean online = true;
    private Service service;

    @Before
    public void setUp() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Any request that is not a POST gets the current gateway body, which a test may
            // replace before initialize().
            String body = gateway;
            if (exchange.getRequestMethod().equals("POST")) {
                cookiesSent.add(exchange.getRequestHeaders().getFirst("Cookie"));
                // Each POST consumes exactly one queued reply, so every action needs a reply
                // queued before it is made.
                String[] reply = replies.remove();
                // A null cookie means the reply carries no Set-Cookie header.
                if (reply[0] != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", reply[0]);
                }
                body = reply[1];
            }
            byte[] bytes = body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, while 0 would mean chunked, so an
            // empty reply really arrives empty.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        // Set after start() because it needs the chosen port. It points the gateway's url at
        // actions.php on this same server.
        gateway = "{\"a\":1,\"url\":\"" + url + "/actions.php\"}";

        // Only getPreferences is answered, backed by Robolectric shared preferences of the same
        // name.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getPreferences")
                        ? new AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences((String) args[0], 0)) : null);
        // NetJavaImpl does not implement Net in libGDX 1.9.14; each request counts as pending until
        // its listener has returned.
        NetJavaImpl net = new NetJavaImpl();
        // The counter goes up before the request is sent, so idle() cannot see zero between
        // sending and answering.
        Gdx.net = (Net) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> {
            Net.HttpResponseListener listener = (Net.HttpResponseListener) args[1];
            pending.incrementAndGet();
            net.sendHttpRequest((Net.HttpRequest) args[0], new Net.HttpResponseListener() {
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    listener.handleHttpResponse(httpResponse);
                    // The decrement comes after the real listener returns. A follow-up request
                    // that the listener starts is counted first, so the total never drops to zero
                    // in the middle of a chain.
                    pending.decrementAndGet();
                }

                public void failed(Throwable t) {
                    listener.failed(t);
                    pending.decrementAndGet();
                }

                // Cancellation is not passed on, only counted as done.
                public void cancelled() {
                    pending.decrementAndGet();
                }
            });
            return null;
        });

        // Every other method of the external interface answers null.
        HangmanGame.ExternalGameInterface external = (HangmanGame.ExternalGameInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{HangmanGame.ExternalGameInterface.class},
                (proxy, method, args) -> method.getName().equals("checkInternetConnection") ? online : null);
        Configuration configuration = new Configuration(Configuration.OS.Android, 1, url + "/gateway");
        HangmanGame game = new HangmanGame(external, configuration, null, null, null,
                ScreenSizeHelper.ScreenSize.LONG_640, 0, 640, 5, 8, 2, false);
        // GameInterface is constructed through its HangmanGame-taking constructor, and
        // setAccessible lets the test call it whatever its access.
        Constructor<HangmanGame.GameInterface> gameInterface = HangmanGame.GameInterface.class.getDeclaredConstructor(HangmanGame.class);
        gameInterface.setAccessible(true);
        FacebookService facebook = new FacebookService() {
            protected void loadFriends(GetFriendsListener listener) {
            }

            public void login(LoginListener listener) {
            }

            public void checkLogin(LoginListener listener) {
            }

            public boolean checkFriendsPermission() {
                return false;
            }

            public void askForPermissions(AskForPermissionsListener listener) {
            }
        };
        // The storage facade gets a null configuration, and the message callback ignores
        // everything.
        service = new Service(facebook, new EmptyGooglePlayService("key"),
                new LocalStorageFacade(null, ScreenSizeHelper.ScreenSize.LONG_640),
                gameInterface.newInstance(game), message -> { }, configuration);
        service.setConfiguration(url + "/gateway", Configuration.OS.Android, 1, 2);
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    /**
     * Pairs an optional Set-Cookie value with the body the next POST will receive.
     */
    private void reply(String cookie, String body) {
        replies.add(new String[]{cookie, body});
    }

    /**
     * Makes the call with a listener that records which of its methods was called and with what,
     * and returns that once every request has been answered.
     */
    @SuppressWarnings("unchecked")
    private <T> String call(Class<T> type, Consumer<T> call) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        call.accept((T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)))));
        idle();
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    private void idle() throws InterruptedException {
        // Polls every 5 ms for at most 10 s, then fails if any request is still open.
        for (long end = System.currentTimeMillis() + 10000; pending.get() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        assertEquals("requests still unanswered", 0, pending.get());
    }

    private int storedUserId() {
        // Defaults to 0, so 0 means the id was never written and -1 means it was cleared.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).getInt(LocalStorageFacade.LOGGED_IN_USER_ID, 0);
    }

    @Test
    public void errorRepliesReachTheListenerWithTheirCodes() throws Exception {
        // A reply with e 1 passes its error_code and message to onFail. Without "e" the code still
        // comes through. A missing message gives code 100, an empty body -2, and e 0 gives
        // onSuccess.
        reply(null, "{\"e\":1,\"error_code\":3,\"message\":\"Game already exists\"}");
        assertEquals("onFail[3, Game already exists]", call(Service.SimpleServiceListener.class, service::setDevice));
        reply(null, "{\"error_code\":4,\"message\":\"No e\"}");
        assertEquals("onFail[4, No e]", call(Service.SimpleServiceListener.class, service::setDevice));
        reply(null, "{\"e\":1,\"error_code\":5}");
        assertTrue(call(Service.SimpleServiceListener.class, service::setDevice).startsWith("onFail[100, "));
        reply(null, "");
        assertTrue(call(Service.SimpleServiceListener.class, service::setDevice).startsWith("onFail[-2, "));
        reply(null, "{\"e\":0}");
        assertEquals("onSuccess", call(Service.SimpleServiceListener.class, service::setDevice));
    }

    @Test
    public void errorCodeOneLogsOutAndClearsTheStoredUserId() throws Exception {
        // The user id and data.open_games become the onSuccess arguments, and the user id is
        // stored in settings.
        reply(null, "{\"e\":0,\"user_id\":7,\"data\":{\"open_games\":2,\"won_games\":0}}");
        assertEquals("onSuccess[7, 2]", call(Service.LoginListener.class, service::login));
        assertEquals(7, storedUserId());
        assertTrue(service.isLoggedIn());

        // Error code 1 calls onLoggedOut instead of onFail. It sets the stored id and the active
        // game count to -1.
        reply(null, "{\"e\":1,\"error_code\":1,\"message\":\"Not logged in\"}");
        assertEquals("onLoggedOut", call(Service.GetGamesListener.class, listener -> service.getGames(false, listener)));
        assertEquals(-1, storedUserId());
        assertEquals(-1, service.getNumActiveGames());
        assertTrue(!service.isLoggedIn());
    }

    @Test
    public void theGatewayDecidesWhetherRequestsGoOut() throws Exception {
        // Offline, initialize fails with -1 before any request. A gateway without url gives -1000.
        // A gateway with a 0 gives onMaintenance with its title and info.
        online = false;
        assertEquals("onFail[-1, No internet connection]", call(Service.InitializeServiceListener.class, service::initialize));
        online = true;
        gateway = "{\"a\":1}";
        assertTrue(call(Service.InitializeServiceListener.class, service::initialize).startsWith("onFail[-1000, "));
        gateway = "{\"a\":0,\"url\":\"http://127.0.0.1/\",\"title\":\"Cerrado\",\"info\":\"Volvemos pronto\"}";
        assertEquals("onMaintenance[Cerrado, Volvemos pronto]", call(Service.InitializeServiceListener.class, service::initialize));
        // During maintenance, setDevice fails with 101 locally, and the empty cookie list shows no
        // POST was ever sent.
        assertEquals("onFail[101, Server maintenance.]", call(Service.SimpleServiceListener.class, service::setDevice));
        assertTrue(service.isMaintenance());
        assertTrue(cookiesSent.isEmpty());
    }

    @Test
    public void theSessionCookieIsSentBackUntilLogout() throws Exception {
        // The cookie's path attribute is dropped, and only the name=value pair comes back in later
        // requests.
        reply("PHPSESSID=abc123; path=/", "{\"e\":0,\"user_id\":7,\"data\":{\"open_games\":0,\"won_games\":0}}");
        call(Service.LoginListener.class, service::login);
        reply(null, "{\"e\":0}");
        call(Service.SimpleServiceListener.class, service::setDevice);
        reply(null, "{\"e\":0}");
        // logout() takes no listener, so idle() alone waits for its request.
        service.logout();
        idle();
        reply(null, "{\"e\":0}");
        call(Service.SimpleServiceListener.class, service::setDevice);
        // The expected order is login without a cookie, then setDevice and logout with it, then
        // setDevice without it once the logout has been answered.
        assertEquals(Arrays.asList(null, "PHPSESSID=abc123", "PHPSESSID=abc123", null), cookiesSent);
    }
}
