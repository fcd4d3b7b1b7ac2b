/*
 * Plays a second account against the local GameServer over HTTP. The constructor logs in at once
 * and keeps the returned user_id, so every instance is already known to the server before any
 * other call. Each call builds a JSON body holding the action, the "os" key and the given pairs.
 * It wraps that body in a form together with the account id and a token made from that id, posts
 * it to the server's actions endpoint, reads the whole reply and parses it as JSON.
 */
package pl.alririx.hangman2;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import gameserver.GameServer;

/**
 * A second player: another Facebook account that sends the game server stand-in the requests the
 * app would send for it.
 */
public class OtherPlayer {
    private final GameServer server;
    private final String facebookId;
    public final int userId;

    public OtherPlayer(GameServer server, String facebookId, String name) throws Exception {
        this.server = server;
        this.facebookId = facebookId;
        // getInt on libGDX's JsonValue throws when the reply has no user_id, so a failed login
        // fails the constructor.
        userId = call("login", "full_name", name, "won_games", "0").getInt("user_id");
    }

    /**
     * Sends an action with the given body keys and values and returns the reply.
     */
    public JsonValue call(String action, String... keysAndValues) throws Exception {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("action", action);
        body.put("os", "a");
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException, and
        // a repeated key (including "action" or "os") overwrites the earlier value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Only the JSON body is URL-encoded; the id and the token go into the form as they are.
        String form = "facebook_id=" + facebookId + "&facebook_token=fb-token-" + facebookId + "&body="
                + URLEncoder.encode(new Json(JsonWriter.OutputType.json).toJson(body, HashMap.class, String.class), "UTF-8");
        // NO_PROXY keeps the request on the loopback address even when a system proxy is set.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/h2o/es/actions.php")
                .openConnection(Proxy.NO_PROXY);
        // Turning output on makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // Reads byte by byte until end of stream, then decodes the whole reply as UTF-8 before
        // parsing.
        for (int b; (b = in.read()) != -1; ) {
            reply.write(b);
        }
        return new JsonReader().parse(reply.toString("UTF-8"));
    }
}
